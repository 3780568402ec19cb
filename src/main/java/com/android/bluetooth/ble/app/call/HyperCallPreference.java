/*
 * A preference row for one contact that can be called offline. It shows the title, looks up a
 * contact photo by the primary number (or by the backup number when the primary is null or empty),
 * and attaches an OfflineCallClickListener to the call button. The static accessors expose the
 * row's fields to that listener.
 */
package com.android.bluetooth.ble.app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import contact.ContactUtil;

public class HyperCallPreference extends Preference {
  private String bleAddress;
  
  private String backupNumber;
  
  private Context context;
  
  private HyperCallPreferenceFragment fragment;
  
  private String number;
  
  private String title;
  
  public HyperCallPreference(HyperCallPreferenceFragment fragment, Context context, String title, String number, String backupNumber, String bleAddress) {
    super(context, null);
    Log.d("HyperCallPreference", "HyperCallPreference()+");
    this.fragment = fragment;
    this.context = context;
    this.title = title;
    this.number = number;
    this.backupNumber = backupNumber;
    this.bleAddress = bleAddress;
    // The layout set here must contain the title, icon and make_call_image views that
    // onBindViewHolder looks up by id.
    setLayoutResource(R.layout.hyper_call_preference);
    Log.d("HyperCallPreference", "HyperCallPreference()-");
  }
  
  static Context contextOf(HyperCallPreference preference) {
    return preference.context;
  }
  
  static String bleAddressOf(HyperCallPreference preference) {
    return preference.bleAddress;
  }
  
  static String numberOf(HyperCallPreference preference) {
    return preference.number;
  }
  
  static String backupNumberOf(HyperCallPreference preference) {
    return preference.backupNumber;
  }
  
  static HyperCallPreferenceFragment fragmentOf(HyperCallPreference preference) {
    return preference.fragment;
  }
  
  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    Bitmap bitmap;
    super.onBindViewHolder(holder);
    Log.d("HyperCallPreference", "onBindViewHolder()+");
    View view = holder.itemView;
    ((TextView)view.findViewById(R.id.title)).setText(this.title);
    // Uses the same fallback rule as OfflineCallClickListener, so the photo and the dialled number
    // come from the same field; with number "" and backupNumber "123", the lookup uses "123".
    String str = this.number;
    if (str != null && str.length() > 0) {
      bitmap = ContactUtil.getContactPhoto(this.context, this.number);
    } else {
      bitmap = ContactUtil.getContactPhoto(this.context, this.backupNumber);
    } 
    ImageView imageView = (ImageView)view.findViewById(R.id.icon);
    // When no photo is found, the icon falls back to the default drawable.
    if (bitmap == null) {
      imageView.setImageResource(R.drawable.icon);
    } else {
      Log.d("HyperCallPreference", "contactBitmap is null");
    } 
    imageView = (ImageView)view.findViewById(R.id.make_call_image);
    // Each bind attaches a new listener, replacing the one set by the previous bind.
    imageView.setOnClickListener(new OfflineCallClickListener(this));
    Log.d("HyperCallPreference", "onBindViewHolder()-");
  }
}
