/*
 * A preference category header for the list of found devices, with a refresh control made of two
 * icons and a title. Tapping any of them starts a scan through the fragment, but only while the
 * fragment's offline chat switch is checked, and then requests the refresh animation. Play and
 * stop requests are posted to a main-thread handler with a 100 ms delay, and each new request
 * replaces a pending one of the same kind. The views and drawable are captured in
 * onBindViewHolder, so the animation calls depend on an earlier bind.
 */
package com.android.bluetooth.ble.app.call;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import miuix.animation.Folme;
import miuix.animation.ITouchStyle;
import miuix.animation.base.AnimConfig;
import miuix.core.util.MiuixUIUtils;
import miuix.preference.PreferenceExtraPadding;

public class HyperCallPreferenceCategory extends PreferenceCategory implements View.OnClickListener, PreferenceExtraPadding {
  private View actionView;
  
  private Drawable animatedDrawable;
  
  private boolean expanded = false;
  
  private HyperCallPreferenceFragment fragment;
  
  private Handler handler;
  
  private final Object lock = new Object();
  
  private ImageView primaryIcon;
  
  /**
   * The posted play and stop runnables call back into the private animation methods through the
   * static playAnimationOf and stopAnimationOf.
   */
  private Runnable playTask = new PlayAnimationRunnable(this);
  
  private ImageView secondaryIcon;
  
  /**
   * Nothing in this class sets this to true, so onBindViewHolder hides the divider on every bind.
   */
  private boolean showAction = false;
  
  private Runnable stopTask = new StopAnimationRunnable(this);
  
  private TextView titleView;
  
  private View.OnClickListener clickListener;
  
  HyperCallPreferenceCategory(HyperCallPreferenceFragment fragment, Context context) {
    this(fragment, context, null);
  }
  
  public HyperCallPreferenceCategory(HyperCallPreferenceFragment fragment, Context context, AttributeSet attrs) {
    this(fragment, context, attrs, 0);
  }
  
  public HyperCallPreferenceCategory(HyperCallPreferenceFragment fragment, Context context, AttributeSet attrs, int defStyleAttr) {
    this(fragment, context, attrs, defStyleAttr, 0);
  }
  
  public HyperCallPreferenceCategory(HyperCallPreferenceFragment fragment, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.fragment = fragment;
    setLayoutResource(R.layout.hyper_call_preference_category);
    setKey("available_devices_category");
    // The handler uses the main looper, so posted play and stop tasks run on the UI thread
    // whichever thread requested them.
    this.handler = new Handler(context.getMainLooper());
  }
  
  static void playAnimationOf(HyperCallPreferenceCategory category) {
    category.playAnimationImmediately();
  }
  
  static void stopAnimationOf(HyperCallPreferenceCategory category) {
    category.stopAnimationImmediately();
  }
  
  /**
   * Adds a press effect that drops the view's alpha to 0.6 while it is touched; null views are
   * skipped.
   */
  private void bindTouchAnimation(View view) {
    if (view == null)
      return; 
    Folme.useAt(view).touch().setAlpha(0.6F, ITouchStyle.TouchType.DOWN).handleTouchOf(view, this.clickListener, new AnimConfig[0]);
  }
  
  private void playAnimationImmediately() {
    // A drawable has a callback only while a view has it set, so a drawable that is not attached
    // is logged and left alone; a prior bind must have set animatedDrawable.
    if (this.animatedDrawable.getCallback() == null) {
      Log.w("HyperCallPreferenceCategory", "playAnimationImmediately: callback is null");
      return;
    } 
    // The refresh_anim image must hold an AnimatedVectorDrawable, or this cast throws
    // ClassCastException.
    AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable)this.animatedDrawable;
    animatedVectorDrawable.start();
  }
  
  private void schedulePlay() {
    // Removing first makes several startAnimation calls within 100 ms collapse into a single play.
    this.handler.removeCallbacks(this.playTask);
    this.handler.postDelayed(this.playTask, 100L);
  }
  
  private void stopAnimationImmediately() {
    if (this.animatedDrawable.getCallback() == null) {
      Log.w("HyperCallPreferenceCategory", "stopAnimationImmediately: callback is null");
      return;
    } 
    AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable)this.animatedDrawable;
    animatedVectorDrawable.stop();
  }
  
  private void scheduleStop() {
    this.handler.removeCallbacks(this.stopTask);
    this.handler.postDelayed(this.stopTask, 100L);
  }
  
  @Override
  public boolean addPreference(Preference preference) {
    return super.addPreference(preference);
  }
  
  @Override
  public boolean isEnabled() {
    return true;
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    View view = holder.itemView;
    if (view != null) {
      View actionContainer = view.findViewById(R.id.divider);
      if (actionContainer != null)
        if (this.showAction) {
          actionContainer.setVisibility(View.VISIBLE);
        } else {
          // 8 is View.GONE, so the divider takes no space when hidden.
          actionContainer.setVisibility(8);
        }  
      this.primaryIcon = (ImageView)view.findViewById(R.id.refresh_anim);
      this.secondaryIcon = (ImageView)view.findViewById(R.id.refresh_anim_bg);
      this.titleView = (TextView)view.findViewById(R.id.refresh_text);
      this.actionView = view.findViewById(R.id.refresh_frame);
      // The primary icon, the secondary icon and the title all send taps to onClick below.
      ImageView imageView = this.primaryIcon;
      if (imageView != null) {
        this.animatedDrawable = imageView.getDrawable();
        imageView.setOnClickListener(HyperCallPreferenceCategory.this);
      } 
      imageView = this.secondaryIcon;
      if (imageView != null)
        imageView.setOnClickListener(HyperCallPreferenceCategory.this); 
      TextView textView = this.titleView;
      if (textView != null)
        textView.setOnClickListener(HyperCallPreferenceCategory.this); 
      // Only the secondary icon gets the press effect.
      bindTouchAnimation(this.secondaryIcon);
    } 
    super.onBindViewHolder(holder);
  }
  
  @Override
  public void onClick(View view) {
    // A tap does nothing while offlineChatPreference is null or unchecked.
    TwoStatePreference twoStatePreference = this.fragment.offlineChatPreference;
    if (twoStatePreference != null && twoStatePreference.isChecked()) {
      this.fragment.startScan();
      Log.d("HyperCallPreferenceCategory", "onclick startscan");
      startAnimation();
    } 
  }
  
  @Override
  public void onPreferenceExtraPadding(PreferenceViewHolder holder, int extraPadding) {
    float startPadding = holder.itemView.getContext().getResources().getDimension(R.dimen.hyper_call_category_padding_start);
    float endPadding = holder.itemView.getContext().getResources().getDimension(R.dimen.hyper_call_category_padding_end);
    // For example, with a 16 px start, a 40 px end, an extra padding of 10 and a density of 2
    // (14.9 dp is 29.8 px), the row gets a left padding of 26 and a right padding of (int) 20.2,
    // which is 20; top and bottom are set to 0.
    endPadding = extraPadding + endPadding - MiuixUIUtils.dp2px(getContext(), 14.9F);
    holder.itemView.setPadding((int)(startPadding + extraPadding), 0, (int)endPadding, 0);
  }
  
  @Override
  public void removeAll() {
    super.removeAll();
  }
  
  @Override
  public boolean removePreference(Preference preference) {
    return super.removePreference(preference);
  }
  
  public void startAnimation() {
    schedulePlay();
  }
  
  public void stopAnimation() {
    // Cancels a play that is still pending; if start comes at t=0 and stop at t=50, the play due
    // at 100 is removed and the stop runs at 150.
    this.handler.removeCallbacks(this.playTask);
    scheduleStop();
  }
}
