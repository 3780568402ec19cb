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
      return (String)this.labels.getOrDefault(status, context.getString(2131820804));
   }

   StatusLabels(Context context) {
      this.labels.put(0, context.getString(2131820804));
      this.labels.put(1, context.getString(2131820801));
      this.labels.put(2, context.getString(2131820799));
      this.labels.put(3, context.getString(2131820803));
      this.labels.put(4, context.getString(2131820800));
      this.labels.put(5, context.getString(2131820802));
      this.labels.put(6, context.getString(2131820806));
      this.labels.put(7, context.getString(2131820805));
   }
}
