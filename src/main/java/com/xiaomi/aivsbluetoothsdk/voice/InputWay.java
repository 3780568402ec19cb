/*
 * Holds the current voice session's routing: where audio comes from and whether it is saved to a
 * file or decoded as a stream, plus a codec choice and a file path.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

public class InputWay {
    /**
     * The three constant pairs reuse 0 and 1, so a value means something only next to the getter
     * it is compared with.
     */
    public static final int INPUT_WAY_SCO = 0;
    public static final int INPUT_WAY_RCSP = 1;
    public static final int FUN_VOICE_FILE = 0;
    public static final int FUN_VOICE_STREAM = 1;
    public static final int CODEC_SPEEX = 0;
    public static final int CODEC_OPUS = 1;
    /**
     * Both default to 0, that is SCO input and file output, until set.
     */
    private int inputWay;
    private int outputWay;
    private String filePath;
    private int codecType = CODEC_SPEEX;

    public int getCodecType() {
        return codecType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getInputWay() {
        return inputWay;
    }

    public int getOutputWay() {
        return outputWay;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    public void setOutputWay(int outputWay) {
        this.outputWay = outputWay;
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
