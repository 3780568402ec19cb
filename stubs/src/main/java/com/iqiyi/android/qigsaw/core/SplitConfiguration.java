/* Stand-in for Qigsaw's configuration: what the app sets when it installs the split framework. */
package com.iqiyi.android.qigsaw.core;

import com.iqiyi.android.qigsaw.core.common.SplitLog;
import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitInstallReporter;
import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitLoadReporter;
import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUninstallReporter;
import com.iqiyi.android.qigsaw.core.splitreport.DefaultSplitUpdateReporter;

public class SplitConfiguration {
    final int splitLoadMode;
    final String[] workProcesses;
    final boolean verifySignature;
    final DefaultSplitLoadReporter loadReporter;
    final DefaultSplitInstallReporter installReporter;
    final DefaultSplitUninstallReporter uninstallReporter;
    final DefaultSplitUpdateReporter updateReporter;
    final Class<?> obtainUserConfirmationDialogClass;

    private SplitConfiguration(Builder b) {
        splitLoadMode = b.splitLoadMode;
        workProcesses = b.workProcesses;
        verifySignature = b.verifySignature;
        loadReporter = b.loadReporter;
        installReporter = b.installReporter;
        uninstallReporter = b.uninstallReporter;
        updateReporter = b.updateReporter;
        obtainUserConfirmationDialogClass = b.dialogClass;
    }

    public DefaultSplitInstallReporter getInstallReporter() {
        return installReporter;
    }

    public Class<?> getObtainUserConfirmationDialogClass() {
        return obtainUserConfirmationDialogClass;
    }

    public DefaultSplitUninstallReporter getUninstallReporter() {
        return uninstallReporter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int splitLoadMode;
        private String[] workProcesses;
        private boolean verifySignature;
        private DefaultSplitLoadReporter loadReporter;
        private DefaultSplitInstallReporter installReporter;
        private DefaultSplitUninstallReporter uninstallReporter;
        private DefaultSplitUpdateReporter updateReporter;
        private Class<?> dialogClass;

        /**
         * The load mode is kept but read nowhere in this stub, since no split class loader exists;
         * in Qigsaw it picks single or multiple class loaders.
         */
        public Builder splitLoadMode(int mode) {
            splitLoadMode = mode;
            return this;
        }

        /**
         * Kept but read nowhere in this stub, so the listed processes change nothing.
         */
        public Builder workProcesses(String[] processes) {
            workProcesses = processes;
            return this;
        }

        public Builder logger(SplitLog.Logger logger) {
            SplitLog.setSplitLogImp(logger);
            return this;
        }

        /**
         * Kept but read nowhere in this stub; Qigsaw checks split APK signatures when this is set.
         */
        public Builder verifySignature(boolean verify) {
            verifySignature = verify;
            return this;
        }

        public Builder loadReporter(DefaultSplitLoadReporter reporter) {
            loadReporter = reporter;
            return this;
        }

        public Builder installReporter(DefaultSplitInstallReporter reporter) {
            installReporter = reporter;
            return this;
        }

        public Builder uninstallReporter(DefaultSplitUninstallReporter reporter) {
            uninstallReporter = reporter;
            return this;
        }

        public Builder updateReporter(DefaultSplitUpdateReporter reporter) {
            updateReporter = reporter;
            return this;
        }

        public Builder obtainUserConfirmationDialogClass(Class<?> dialogClass) {
            this.dialogClass = dialogClass;
            return this;
        }

        public SplitConfiguration build() {
            return new SplitConfiguration(this);
        }
    }
}
