package com.xiaomi.bluetooth.qigsaw;

/**
 * Receives installed module names. registerCallback may call it immediately with "fc".
 */
public interface MultiFeatureManager$OnModuleInstalled {
    public abstract void onModuleInstalled(String moduleName);
}
