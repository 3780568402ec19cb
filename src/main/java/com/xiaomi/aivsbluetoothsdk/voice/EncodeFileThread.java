/*
 * Runs one file encode on its own thread and reports progress to the CodecManager's SDK listener
 * through CodecState events, all delivered on this worker thread. Empty paths fail before any
 * start event, and a missing input file fails after the start event. Otherwise the encode result
 * and output path are reported once encodeFromThread returns.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import android.text.TextUtils;

import java.io.File;

class EncodeFileThread extends Thread {
    final CodecManager codecManager;
    private String inputPath;
    private String outputPath;

    EncodeFileThread(CodecManager codecmanager, String encodeFilePath, String decodeFilePath) {
        codecManager = codecmanager;
        inputPath = encodeFilePath;
        outputPath = decodeFilePath;
    }

    @Override
    public void run() {
        super.run();

        // 文件路径不存在
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            if (CodecManager.getCodecSdkEventListener(codecManager) != null) {
                CodecState codecState = new CodecState(-1, 1, 60929, "input file or output file not exit");
                CodecManager.getCodecSdkEventListener(codecManager).onEncodeFileStateChange(codecState);
            }
            return;
        }

        // 编码开始
        if (CodecManager.getCodecSdkEventListener(codecManager) != null) {
            CodecState codecState = new CodecState(1, 0, 0, "encode file start");
            CodecManager.getCodecSdkEventListener(codecManager).onEncodeFileStateChange(codecState);
        }

        // 文件不存在
        if (!new File(inputPath).exists()) {
            if (CodecManager.getCodecSdkEventListener(codecManager) != null) {
                CodecState codecState = new CodecState(-1, 1, 60930, "encode file not exit");
                CodecManager.getCodecSdkEventListener(codecManager).onEncodeFileStateChange(codecState);
            }
            return;
        }
        // Blocks this thread until the encode finishes; whatever it returns becomes the result
        // carried by the final event.
        int encodeTaskRet = CodecManager.encodeFromThread(codecManager, inputPath, outputPath);
        if (CodecManager.getCodecSdkEventListener(codecManager) != null) {
            CodecState codecState = new CodecState(2, encodeTaskRet, 0, outputPath);
            CodecManager.getCodecSdkEventListener(codecManager).onEncodeFileStateChange(codecState);
        }
    }
}
