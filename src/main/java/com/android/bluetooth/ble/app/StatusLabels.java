/*
 * Maps device-type codes 0 to 7 to localized labels, resolved once from the given Context; any
 * other code falls back to the unknown-type label.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class StatusLabels {
   private Map labels = new HashMap();

   static String getLabel(StatusLabels statusLabels, Context context, int status) {
      return statusLabels.lookupLabel(context, status);
   }

   private String lookupLabel(Context context, int status) {
      // getOrDefault evaluates its fallback first, so the unknown string is fetched on every
      // lookup. Example: status 9 returns the same text as status 0.
      return (String)this.labels.getOrDefault(status, context.getString(R.string.easy_tether_device_type_unknown));
   }

   StatusLabels(Context context) {
      this.labels.put(0, context.getString(R.string.easy_tether_device_type_unknown));
      this.labels.put(1, context.getString(R.string.easy_tether_device_type_phone));
      this.labels.put(2, context.getString(R.string.easy_tether_device_type_pad));
      this.labels.put(3, context.getString(R.string.easy_tether_device_type_tv));
      this.labels.put(4, context.getString(R.string.easy_tether_device_type_pc));
      this.labels.put(5, context.getString(R.string.easy_tether_device_type_sound));
      this.labels.put(6, context.getString(R.string.easy_tether_device_type_vela_watch));
      this.labels.put(7, context.getString(R.string.easy_tether_device_type_vela_sound));
   }
}
