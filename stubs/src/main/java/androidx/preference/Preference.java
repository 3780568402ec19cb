// Stand-in: AndroidX Preference (androidx.preference.Preference): one row of a settings screen with a
// key, title, summary and icon, bound to a row view and stored in the default shared preferences.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference implements Comparable<Preference> {
    static final String NS = "http://schemas.android.com/apk/res/android";
    public static final int DEFAULT_ORDER = Integer.MAX_VALUE;

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    private final Context mContext;
    private String mKey;
    private CharSequence mTitle;
    private CharSequence mSummary;
    private Drawable mIcon;
    private int mIconResId;
    private int mOrder = DEFAULT_ORDER;
    private int mLayoutResId;
    private int mWidgetLayoutResId;
    private boolean mEnabled = true;
    private boolean mSelectable = true;
    private boolean mVisible = true;
    private boolean mPersistent = true;
    private Object mDefaultValue;
    private Intent mIntent;
    private String mFragment;
    private String mDependencyKey;
    private OnPreferenceClickListener mClickListener;
    private OnPreferenceChangeListener mChangeListener;
    PreferenceGroup mParent;
    PreferenceManager mPreferenceManager;

    public Preference(Context context) {
        this(context, null);
    }

    public Preference(Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            // Only attributes in the android namespace are read, straight from the set, with no
            // styles or themes applied. AndroidX also accepts the app-namespace forms and styled
            // defaults.
            mKey = attrs.getAttributeValue(NS, "key");
            mTitle = text(attrs, "title");
            mSummary = text(attrs, "summary");
            mLayoutResId = attrs.getAttributeResourceValue(NS, "layout", 0);
            mWidgetLayoutResId = attrs.getAttributeResourceValue(NS, "widgetLayout", 0);
            mIconResId = attrs.getAttributeResourceValue(NS, "icon", 0);
            mEnabled = attrs.getAttributeBooleanValue(NS, "enabled", true);
            mSelectable = attrs.getAttributeBooleanValue(NS, "selectable", true);
            mPersistent = attrs.getAttributeBooleanValue(NS, "persistent", true);
            mOrder = attrs.getAttributeIntValue(NS, "order", DEFAULT_ORDER);
            mFragment = attrs.getAttributeValue(NS, "fragment");
            String def = attrs.getAttributeValue(NS, "defaultValue");
            if (def != null) {
                mDefaultValue = onGetDefaultValue(def);
            }
        }
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private CharSequence text(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(NS, name, 0);
        return id != 0 ? mContext.getText(id) : attrs.getAttributeValue(NS, name);
    }

    /** The XML default value as this preference keeps it. */
    protected Object onGetDefaultValue(String value) {
        return value;
    }

    public Context getContext() {
        return mContext;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public boolean hasKey() {
        return !TextUtils.isEmpty(mKey);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyChanged();
    }

    public void setTitle(int titleResId) {
        setTitle(mContext.getText(titleResId));
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
        notifyChanged();
    }

    public void setSummary(int summaryResId) {
        setSummary(mContext.getText(summaryResId));
    }

    public Drawable getIcon() {
        if (mIcon == null && mIconResId != 0) {
            mIcon = mContext.getDrawable(mIconResId);
        }
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        mIconResId = 0;
        notifyChanged();
    }

    public void setIcon(int iconResId) {
        mIcon = null;
        mIconResId = iconResId;
        notifyChanged();
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
        notifyHierarchyChanged();
    }

    public void setLayoutResource(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public boolean isEnabled() {
        return mEnabled && (mParent == null || mParent.isEnabled()) && !dependencyOff();
    }

    /** The preference is disabled while the two-state preference under the key is off. */
    public void setDependency(String dependencyKey) {
        mDependencyKey = dependencyKey;
        notifyChanged();
    }

    private boolean dependencyOff() {
        if (mDependencyKey == null || mPreferenceManager == null || mPreferenceManager.mFragment == null) {
            return false;
        }
        Preference dependency = mPreferenceManager.mFragment.findPreference(mDependencyKey);
        // A key that names no TwoStatePreference leaves this preference enabled here. AndroidX
        // throws when the key is not found and asks the dependency's shouldDisableDependents,
        // which also honours disableDependentsState.
        return dependency instanceof TwoStatePreference && !((TwoStatePreference) dependency).isChecked();
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        notifyChanged();
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
        notifyChanged();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        notifyHierarchyChanged();
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    public void setDefaultValue(Object defaultValue) {
        mDefaultValue = defaultValue;
    }

    Object getDefaultValue() {
        return mDefaultValue;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public PreferenceGroup getParent() {
        return mParent;
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        mChangeListener = listener;
    }

    public boolean callChangeListener(Object newValue) {
        return mChangeListener == null || mChangeListener.onPreferenceChange(this, newValue);
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferenceManager != null ? mPreferenceManager.getSharedPreferences() : null;
    }

    protected boolean shouldPersist() {
        return mPreferenceManager != null && mPersistent && hasKey();
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putBoolean(mKey, value).apply();
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putString(mKey, value).apply();
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    /** Called once the preference is in a hierarchy with a manager: reads its stored value. */
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
    }

    protected void onClick() {
    }

    /** A tap on the row: the click listener first, then the screen's onPreferenceTreeClick. */
    public void performClick() {
        if (!isEnabled() || !isSelectable()) {
            return;
        }
        onClick();
        if (mClickListener != null && mClickListener.onPreferenceClick(this)) {
            return;
        }
        PreferenceManager manager = getPreferenceManager();
        if (manager != null && manager.mFragment != null && manager.mFragment.onPreferenceTreeClick(this)) {
            return;
        }
        if (mIntent != null) {
            mContext.startActivity(mIntent);
        }
    }

    protected void notifyChanged() {
        if (mPreferenceManager != null) {
            mPreferenceManager.onHierarchyChanged();
        }
    }

    protected void notifyHierarchyChanged() {
        notifyChanged();
    }

    /** The row view: the given layout, or a title, a summary and a widget frame. */
    View createView(ViewGroup parent) {
        View view;
        if (mLayoutResId != 0) {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        } else {
            LinearLayout row = new LinearLayout(mContext);
            ImageView icon = new ImageView(mContext);
            icon.setId(android.R.id.icon);
            row.addView(icon);
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(mContext);
            title.setId(android.R.id.title);
            texts.addView(title);
            TextView summary = new TextView(mContext);
            summary.setId(android.R.id.summary);
            texts.addView(summary);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            FrameLayout widget = new FrameLayout(mContext);
            widget.setId(android.R.id.widget_frame);
            row.addView(widget);
            view = row;
        }
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null && mWidgetLayoutResId != 0) {
            LayoutInflater.from(mContext).inflate(mWidgetLayoutResId, widgetFrame, true);
        }
        return view;
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        View view = holder.itemView;
        view.setOnClickListener(v -> performClick());
        view.setEnabled(isEnabled());
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(mTitle);
            title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setText(getSummary());
            summary.setVisibility(TextUtils.isEmpty(getSummary()) ? View.GONE : View.VISIBLE);
        }
        View icon = view.findViewById(android.R.id.icon);
        // The icon view stays shown even when there is no drawable. AndroidX hides it, or only
        // keeps its space when iconSpaceReserved is set.
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(getIcon());
        }
    }

    @Override
    public int compareTo(Preference another) {
        if (mOrder != another.mOrder) {
            return Integer.compare(mOrder, another.mOrder);
        }
        // Preferences with equal order compare as equal here. AndroidX then compares their titles,
        // ignoring case.
        return 0;
    }

    @Override
    public String toString() {
        return (mTitle == null ? "" : mTitle) + " " + (getSummary() == null ? "" : getSummary());
    }
}
