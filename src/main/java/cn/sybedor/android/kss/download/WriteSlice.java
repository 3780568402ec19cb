/*
 * In RangeManager all three calls delegate to the ChunkRange being fetched.
 */
package cn.sybedor.android.kss.download;

/** The part of the target file that one writer still has to fill: where it is and how much is left. */
public interface WriteSlice {
    long position();

    long remaining();

    void advance(int length);
}
