/*
 * It has only a constructor that passes the Context to DefaultSplitLoadReporter; with no
 * overrides, every load report comes from the superclass.
 */
package com.xiaomi.bluetooth.qigsaw.reporter;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitLoadReporter;

/**
 * Load reporter that keeps the default behaviour.
 */
public class SampleSplitLoadReporter extends DefaultSplitLoadReporter {

    public SampleSplitLoadReporter(Context context) {
        super(context);
    }
}
