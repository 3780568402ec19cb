package com.xiaomi.aivsbluetoothsdk.voice;

/**
 * Runs decodeStream(1) on its own thread. When that call returns, it reports finish (state 2) and
 * the manager forgets this thread unless a newer one has taken its place.
 */
class DecodeStreamThread extends Thread {

    final CodecManager manager;

    DecodeStreamThread(CodecManager CodecManager) {
        super("DecodeStreamThread");
        this.manager = CodecManager;
    }

    /**
     * Called from another thread. It passes 0 to the codec and does not wait for run() to end.
     */
    public synchronized void requestStop() {
        CodecManager.decodeStreamFromThread(manager, 0);
    }

    @Override
    public void run() {
        super.run();

        if (CodecManager.getCodecSdkEventListener(manager) != null) {
            CodecState codecState = new CodecState(
                    1
                    , 0,
                    0,
                    "start stream decode");
            CodecManager.getCodecSdkEventListener(manager).onDecodeStreamStateChange(codecState);
        }
        CodecManager.decodeStreamFromThread(manager, 1);

        if (CodecManager.getCodecSdkEventListener(manager) != null) {
            CodecState codecState = new CodecState(
                    2
                    , 0,
                    0,
                    "finish stream decode");
            CodecManager.getCodecSdkEventListener(manager).onDecodeStreamStateChange(codecState);
        }

        // A stream started again meanwhile has its own thread in the field already.
        if (CodecManager.getDecodeStreamThread(manager) == this) {
            CodecManager.setDecodeStreamThread(manager, null);
        }

    }

    @Override
    public synchronized void start() {
        super.start();
    }
}
