/*
 * Uninstall reporter built on the library's default reporter, with the override delegating
 * straight to the superclass so reporting behaves exactly as the default does.
 */
package com.xiaomi.bluetooth.qigsaw.reporter;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUninstallReporter;

import java.util.List;

public class SampleSplitUninstallReporter extends DefaultSplitUninstallReporter {

    public SampleSplitUninstallReporter(Context context) {
        super(context);
    }

    @Override
    public void onSplitUninstallOK(List list, long time){
        super.onSplitUninstallOK(list, time);
    }
}
