/*
 * Holds one TransferStep in a mutable field, null until it is assigned.
 */
package cn.sybedor.android.kss.download;

import cn.sybedor.android.kss.TransferStep;

class DownloadStepState {
    TransferStep step;
}
