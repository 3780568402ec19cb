/*
 * Controls one transfer stream: reports its state, reads data into a buffer and signals the end
 * state.
 */
package kss.download;

import cn.sybedor.kss.KssDownload$DownloadTransControl$EndState;

import java.io.IOException;

public interface TransferControl {
    int getState();

    int readData(byte[] buffer, int length) throws IOException;

    void onTransferEnd(KssDownload$DownloadTransControl$EndState endState);
}
