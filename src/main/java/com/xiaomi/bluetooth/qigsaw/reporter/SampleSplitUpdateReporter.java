/*
 * Update reporter built on the library's default reporter. Each override delegates to the
 * superclass with its arguments unchanged, so loading a new split-info version, a failed update
 * and a successful update are all reported exactly as the default does.
 */
package com.xiaomi.bluetooth.qigsaw.reporter;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUpdateReporter;

import java.util.List;

public class SampleSplitUpdateReporter extends DefaultSplitUpdateReporter {

    public SampleSplitUpdateReporter(Context context) {
        super(context);
    }

    @Override
    public void onNewSplitInfoVersionLoaded(String newSplitInfoVersion){
        super.onNewSplitInfoVersionLoaded(newSplitInfoVersion);
    }

    @Override
    public void onUpdateFailed(String oldSplitInfoVersion, String newSplitInfoVersion, int errorCode){
        super.onUpdateFailed(oldSplitInfoVersion, newSplitInfoVersion, errorCode);
    }

    @Override
    public void onUpdateOK(String oldSplitInfoVersion, String newSplitInfoVersion, List list){
        super.onUpdateOK(oldSplitInfoVersion, newSplitInfoVersion, list);
    }
}
