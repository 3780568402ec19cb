/*
 * Text button preference using the bluetooth device layout. Its image view is shown or hidden by a
 * flag given at construction, and its toString joins title and summary.
 */
package com.android.bluetooth.ble;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.TextButtonPreference;

public class MiuixPreference extends TextButtonPreference {
    private boolean iconVisible;

    public MiuixPreference(Context context, boolean visible) {
        this(context, null);
        this.iconVisible = visible;
    }

    /**
     * This constructor leaves iconVisible false, so preferences inflated from XML hide the image.
     */
    public MiuixPreference(Context context, AttributeSet attr) {
        super(context, attr);
        setLayoutResource(R.layout.bluetooth_device_preference);
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView img = holder.a.findViewById(R.id.preference_img);
        // Layouts without the image view are tolerated.
        if (img != null) {
            img.setVisibility(this.iconVisible ? View.VISIBLE : View.GONE);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        CharSequence title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            sb.append(title).append(' ');
        }
        CharSequence summary = getSummary();
        if (!TextUtils.isEmpty(summary)) {
            sb.append(summary).append(' ');
        }
        // Drops the trailing space; for example, title Buds and summary Connected give "Buds
        // Connected", and both empty give an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
