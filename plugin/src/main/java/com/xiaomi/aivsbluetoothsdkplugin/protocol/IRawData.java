package com.xiaomi.aivsbluetoothsdkplugin.protocol;

/**
 *
 * 用于序列化、反序列化原始数据接口
 */

public interface IRawData{

    /**
     * 把数据打包成二进制数据
     *
     * @return
     */
    byte[] getRawData();

    /**
     * 把接收到的二进制流转成对象
     *
     * @param raw
     */
    void parseData(byte[] raw);

    /**
     * 解析了数据长度
     *
     * @return
     */
    int getParseLength();

    /**
     * 数组数据解析接口
     * @param <T>
     */
    interface Parser<T> {

        /**
         * 解析实现
         *
         * @param rawData
         * @return
         */
        T[] parseDataArray(byte[] rawData);

        /**
         * 单个数据组包大小
         *
         * @return
         */
        int getItemLength();

        /**
         * 数组转二进制
         *
         * @param items
         * @return
         */
        byte[] getRawDataArray(T[] items);
    }
}
