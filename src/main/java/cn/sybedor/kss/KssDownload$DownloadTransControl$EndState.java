/*
 * RangeManager.download returns one of these and also passes it to onTransferEnd.
 */
package cn.sybedor.kss;

/** How a download transfer ended. */
public enum KssDownload$DownloadTransControl$EndState {
    Finished, Stopped, Failed
}
