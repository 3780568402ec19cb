/*
 * Runs one file decode as a job on CodecManager's executor and reports its course through the
 * listener's file callback. It checks both paths, announces start, checks that the input file
 * exists, runs the backend decode and reports finish with the backend's result and the output
 * path.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import android.text.TextUtils;

import java.io.File;

class DecodeFileThread extends Thread {

    private String inputPath;
    private String outputPath;
    final CodecManager manager;

    DecodeFileThread(CodecManager manager, String inputPath, String outputPath) {
        super();
        this.manager = manager;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        // Thread.run does nothing here since no target Runnable was given; the object is submitted
        // as a Runnable, so this code runs on the executor's thread, not a new one.
        super.run();
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            if (CodecManager.getCodecSdkEventListener(manager) != null) {
                CodecState codecState = new CodecState(-1, 1, 60929, "input or output file not exit");
                CodecManager.getCodecSdkEventListener(manager).onDecodeFileStateChange(codecState);
            }
        } else {
            // Start is reported before the existence check, so a missing input yields a start
            // state followed by a failure with 60930.
            if (CodecManager.getCodecSdkEventListener(manager) != null) {
                CodecState codecState = new CodecState(1, 0, 0, "decode file start");
                CodecManager.getCodecSdkEventListener(manager).onDecodeFileStateChange(codecState);
            }

            File speexFile = new File(inputPath);
            if (speexFile.exists()) {
                int result = CodecManager.decodeFromThread(manager, inputPath, outputPath);
                if (CodecManager.getCodecSdkEventListener(manager) != null) {
                    CodecState codecState = new CodecState(2, result, 0, outputPath);
                    CodecManager.getCodecSdkEventListener(manager).onDecodeFileStateChange(codecState);
                }
            } else {
                if (CodecManager.getCodecSdkEventListener(manager) != null) {
                    CodecState codecState = new CodecState(-1, 1, 60930, "file not exit");
                    CodecManager.getCodecSdkEventListener(manager).onDecodeFileStateChange(codecState);
                }
            }
        }
    }

}
