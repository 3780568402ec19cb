/*
 * Holds only the retry job's constants; nothing here schedules the job.
 */
package com.android.bluetooth.ble;

/**
 * Settings of the job that wakes the BLE service to retry peripherals that failed to connect too
 * often while the screen was off.
 */
final class BleJobConfig {
    private BleJobConfig() {
    }

    /**
     * The job's timing constants; the latency is 15 × 60 × 1000 = 900,000 ms.
     */
    static final class JobTiming {
        /** The one job id, so scheduling again replaces the pending job and cancel finds it. */
        static final int jobId = 0x4d42;
        /** The job runs about this long after the last failed attempt. */
        static final long latency = 15 * 60 * 1000L;

        private JobTiming() {
        }
    }
}
