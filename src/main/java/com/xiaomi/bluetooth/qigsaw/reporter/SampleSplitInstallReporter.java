/*
 * It has only a constructor that passes the Context to DefaultSplitInstallReporter; no method is
 * overridden, so every install report comes from the superclass.
 */
package com.xiaomi.bluetooth.qigsaw.reporter;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitInstallReporter;

/**
 * Install reporter that keeps the default behaviour.
 */
public class SampleSplitInstallReporter extends DefaultSplitInstallReporter {

    public SampleSplitInstallReporter(Context context) {
        super(context);
    }
}
