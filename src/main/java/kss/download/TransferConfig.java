/*
 * Shared, changeable transfer limits: a 4 MiB buffer, 8 KiB blocks and three retries.
 */
package kss.download;

public class TransferConfig {
    public static int MAX_BUFFER_SIZE = 4194304;
    public static int BLOCK_SIZE = 8192;
    public static int MAX_RETRY_COUNT = 3;
}
