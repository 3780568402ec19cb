/*
 * Converts between byte arrays and ints, floats, doubles and their arrays for payloads exchanged
 * over the calibration link. Two byte orders coexist: the "1"-suffixed methods, byteArrayToInt,
 * byteArrayToFloat and the ByteBuffer readers are big-endian, while intToByteArray,
 * floatToByteArray, doubleToByteArray and byteArrayTodouble are little-endian, so each encoder
 * must be paired with a decoder of the same order. Array decoders cut the input into fixed 4- or
 * 8-byte slots and return null when the length is not a multiple of the slot size; many methods
 * log their inputs and results.
 */
package com.android.bluetooth.ble.app.mitvcalibrate;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TvUtils {

    private static final String TAG = "TvUtils_plugin";


    /**
     * Result holds bt1 followed by bt2 in a new array of their combined length.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Copies len bytes from index start; arraycopy throws if start + len runs past the end of b3.
     */
    public static byte[] subByte(byte[] b3, int start, int len) {
        byte[] b = new byte[len];
        System.arraycopy(b3, start, b, 0, len);
        return b;
    }

    /**
     * Builds a type-length-value record, e.g. type 3 with {0xAA, 0xBB} gives {3, 2, 0xAA, 0xBB};
     * type and length are each cast to one byte, so lengths above 255 wrap modulo 256.
     */
    public static byte[] getTlvData(byte[] byteData, int type) {
        byte[] data = new byte[] { (byte) type, (byte) byteData.length };
        return byteMerger(data, byteData);
    }

    /**
     * Reads the first four bytes big-endian: {0, 0, 1, 2} gives 258; bytes after the fourth are
     * ignored and shorter arrays throw. The 0xFF masks stop sign extension from filling the high
     * bits.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8;
        return (b[3] & 0xFF) | value;
    }

    public static int byteArrayToInt1(byte[] b) {
        Log.d(TAG, "byteArrayToInt1: " + Arrays.toString(b));
        Log.d(TAG, "buffer: " + ByteBuffer.wrap(b).toString());
        // ByteBuffer defaults to big-endian, matching byteArrayToInt; fewer than four bytes throw
        // BufferUnderflowException.
        int value = ByteBuffer.wrap(b).getInt();
        Log.d(TAG, "buffer: " + value);
        return value;
    }

    public static float byteArrayToFloat1(byte[] b) {
        Log.d(TAG, "buffer: " + ByteBuffer.wrap(b).toString());
        return ByteBuffer.wrap(b).getFloat();
    }

    public static int[] byteArrayToIntArray(byte[] b) {
        Log.d(TAG, "byteArrayToIntArray: " + Arrays.toString(b));
        int position = 0;
        // An empty array passes this check and yields an empty result.
        if (b.length % 4 != 0) {
            return null;
        }
        int arrayLen = b.length /4;
        int[] result = new int[arrayLen];
        for (int i = 0; i < arrayLen; i++, position += 4) {
            // wrap(b, position, 4) starts the buffer at the slot, so getInt reads bytes position
            // to position + 3.
            result[i] = ByteBuffer.wrap(b, position, 4).getInt();
            Log.d(TAG, "byteArrayToIntArray result: " + Arrays.toString(ByteBuffer.wrap(b, position, 4).array()));
        }
        Log.d(TAG, "byteArrayToIntArray: " + Arrays.toString(result));
        return result;
    }

    public static float[] byteArrayToFloatArray1(byte[] b) {
        Log.d(TAG, "byteArrayToFloatArray: " + Arrays.toString(b));
        if (b.length % 4 != 0) {
            return null;
        }
        int arrayLen = b.length /4;
        float[] result = new float[arrayLen];
        int position = 0;
        for (int i = 0; i < arrayLen; i++, position += 4) {
            result[i] = ByteBuffer.wrap(b, position, 4).getFloat();
            Log.d(TAG, "byteArrayToFloatArray result: " + Arrays.toString(ByteBuffer.wrap(b, position, 4).array()));
        }
        Log.d(TAG, "byteArrayToFloatArray: " + Arrays.toString(result));
        return result;
    }

    /**
     * Each float's big-endian bytes land in slot i * 4, the layout byteArrayToFloatArray1 reads
     * back.
     */
    public static byte[] floatArrayToByteArray1(float[] floats) {
        byte[] data = new byte[floats.length * 4];
        for (int i = 0; i < floats.length; i++) {
            byte[] temp = floatToByteArray1(floats[i]);
            data[i * 4 + 0] = temp[0];
            data[i * 4 + 1] = temp[1];
            data[i * 4 + 2] = temp[2];
            data[i * 4 + 3] = temp[3];
        }
        Log.d(TAG, "floatArrayToByteArray1: " + Arrays.toString(data));
        return data;
    }

    public static byte[] floatToByteArray1(float value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putFloat(value);
        byte[] array = buffer.array();
        Log.d(TAG, "floatToByteArray1: " + Arrays.toString(array));
        return array;
    }

    /**
     * Big-endian: 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToByteArray1(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(value);
        byte[] array = buffer.array();
        Log.d(TAG, "floatToByteArray1: " + Arrays.toString(array));
        return array;
    }

    public static float byteArrayToFloat(byte[] b) {
        // Assembles the IEEE 754 bit pattern most significant byte first, so {0x3F, 0x80, 0, 0}
        // gives 1.0f.
        int l = (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8;
        return Float.intBitsToFloat((b[3] & 0xff) | l);
    }

    public static double byteArrayTodouble(byte[] b) {
        long l = 0;
        // Byte 0 is the least significant; any length other than eight leaves l at zero, so the
        // result is 0.0.
        if(b.length == 8){
            for (int i = 0; i < 8; i++) {
                l |= ((long) (b[i] & 0xff)) << (8 * i);
            }
        }
        return Double.longBitsToDouble(l);
    }



//    把int类型数据转化为byte[]类型
    public static byte[] intToByteArray(int num){
        // Byte i holds bits 8*i to 8*i+7, so 258 becomes {2, 1, 0, 0}, the reverse of
        // intToByteArray1.
        byte[] byteNum = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset= 8 * i;
            byteNum[i] = (byte) ((num >> offset) & 0xff);
        }
        Log.d(TAG, "intToByteArray result: " + Arrays.toString(byteNum));
        return byteNum;
    }

    // 使用 floatToIntBits 方法将 float 转换为 int 类型的二进制数
    public static byte[] floatToByteArray(float num) {
        // floatToIntBits maps every NaN to one canonical pattern, while doubleToByteArray keeps
        // raw bits.
        int intNum = Float.floatToIntBits(num);
        byte[] byteNum = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset= 8 * i;
            byteNum[i] = (byte) ((intNum >> offset) & 0xff);
        }
        return byteNum;
    }

    public static byte[] doubleToByteArray(double num) {
        long longNum = Double.doubleToRawLongBits(num);
        byte[] byteNum = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = 8 * i;
            byteNum[i] = (byte) ((longNum >> offset) & 0xff);
        }
        return byteNum;
    }

    public static byte[] stringToByteArray(String name) {
        // getBytes() uses the platform default charset, so non-ASCII names can produce more bytes
        // than characters.
        byte[] data = name.getBytes();
        Log.d(TAG, "stringToByteArray result: " + Arrays.toString(data));
        return data;
    }

    public static byte[] intArrayToByteArray(int[] input) {
        Log.d(TAG, "intArrayToByteArray: " + Arrays.toString(input));
        // 计算字节数组长度
        int byteArrayLength = input.length * 4;

        // 创建字节数组
        byte[] output = new byte[byteArrayLength];
        // Each int fills its own 4-byte big-endian slot at offset i * 4.
        for (int i = 0; i < input.length; i++) {
            byte[] temp = intToByteArray1(input[i]);
            Log.d(TAG, "intArrayToByteArray: " + Arrays.toString(temp));
            System.arraycopy(temp, 0, output, i * temp.length, temp.length);
        }
        Log.d(TAG, "intArrayToByteArray: " + Arrays.toString(output));
        return output;
    }

    public static byte[] floatArrayToByteArray(float[] input) {
        // 计算字节数组长度
        int byteArrayLength = input.length * 4;

        // 创建字节数组
        byte[] output = new byte[byteArrayLength];

        // Slots here are little-endian, the opposite of floatArrayToByteArray1.
        for (int i = 0; i < input.length; i++) {
            byte[] temp = floatToByteArray(input[i]);
            System.arraycopy(temp, 0, output, i * temp.length, temp.length);
        }
        Log.d(TAG, "floatArrayToByteArray: " + Arrays.toString(output));
        return output;
    }

    public static byte[] doubleArrayToByteArray(double[] input) {
        // 计算字节数组长度
        int byteArrayLength = input.length * 8;

        // 创建字节数组
        byte[] output = new byte[byteArrayLength];

        // Eight little-endian bytes per double, the layout byteArrayToDoubleArray reads back.
        for (int i = 0; i < input.length; i++) {
            byte[] temp = doubleToByteArray(input[i]);
            System.arraycopy(temp, 0, output, i * temp.length, temp.length);
        }
        Log.d(TAG, "doubleArrayToByteArray: " + Arrays.toString(output));
        return output;
    }

    public static float[] byteArrayToFloatArray(byte[] input) {
        if (input.length % 4 != 0) {
            return null;
        }
        // 创建 float 数组
        float[] output = new float[input.length / 4];
        // Each slot goes through byteArrayToFloat, so floats are read big-endian.
        for (int i = 0; i < output.length; i++) {
            output[i] =  byteArrayToFloat(subByte(input, i * 4, 4));
        }
        Log.d(TAG, "byteArrayToFloatArray: " + Arrays.toString(output));
        return output;
    }

    public static double[] byteArrayToDoubleArray(byte[] input) {
        if (input.length % 8 != 0) {
            return null;
        }
        // 创建 double 数组
        double[] output = new double[input.length / 8];
        for (int i = 0; i < output.length; i++) {
            output[i] =  byteArrayTodouble(subByte(input, i * 8, 8));
        }
        Log.d(TAG, "byteArrayToDoubleArray: " + Arrays.toString(output));
        return output;
    }

    /**
     * Groups bytes into 4-byte rows and decodes each row as a big-endian float; the floats are
     * only logged.
     */
    private static void setMatrixData(byte[] bytes, int dataWidth) {
        byte[][] matrix = new byte[bytes.length / 4][4];
        float[] floats = new float[bytes.length / 4];
        for (int i = 0; i < bytes.length; i++) {
            int row = i / 4; // 计算行索引
            int col = i % 4; // 计算列索引

            matrix[row][col] = bytes[i];
        }
        for (int i = 0; i < matrix.length; i++) {
            Log.d(TAG, "floatArrayToString matrix[i]: " + matrix[i]);
            floats[i] = byteArrayToFloat(matrix[i]);
        }
        Log.d(TAG, "floatArrayToString: " + Arrays.toString(floats));
    }

    /**
     * Appends each row's Arrays.toString followed by ", ", including after the last row; an empty
     * matrix gives "".
     */
    public static String printArrays(float[][] matrix) {
        String result = "";
        for (int i = 0; i < matrix.length; i++) {
            result += Arrays.toString(matrix[i]) + ", ";
        }
        return result;
    }

    public static String printArrays(double[][] matrix) {
        String result = "";
        for (int i = 0; i < matrix.length; i++) {
            result += Arrays.toString(matrix[i]) + ", ";
        }
        return result;
    }
}
