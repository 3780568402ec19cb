/*
 * Holds one voice input setup: where audio comes from, where it goes, a file path and the codec,
 * with constants naming the expected values. It is a plain holder with no validation, so each
 * setter accepts any int or string.
 */
package com.xiaomi.aivsbluetoothsdkplugin.voice;

public class InputWay {

    public static final int FUN_VOICE_FILE = 0;
    public static final int FUN_VOICE_STREAM = 1;

    /**
     * These are the same numbers CodecManager switches on when it picks SpeexManager or
     * OpusManager.
     */
    public static final int CODEC_SPEEX = 0;
    public static final int CODEC_OPUS = 1;

    public static final int INPUT_WAY_SCO = 0;
    public static final int INPUT_WAY_RCSP = 1;
    private int inputWay;
    private int outputWay;
    private String filePath;

    /**
     * Defaults to Speex, matching CodecManager's own initial codec type.
     */
    private int codecType = CODEC_SPEEX;

    public int getInputWay() {
        return inputWay;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    @Override
    public String toString() {
        return "InputWay{" +
                "inputWay=" + inputWay +
                ", outputWay=" + outputWay +
                ", filePath='" + filePath + '\'' +
                ", codecType=" + codecType +
                '}';
    }
}
