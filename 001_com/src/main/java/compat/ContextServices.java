package compat;

import android.content.Context;

class ContextServices {
    static int getColor(Context context, int i) {
        return context.getColor(i);
    }

    static Object getSystemService(Context context, Class cls) {
        return context.getSystemService(cls);
    }
}
