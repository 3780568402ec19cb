/*
 * Collects audio chunks in memory while recording. Once saving stops, it writes them to filePath
 * and asks the VoiceManager to decode that file into targetPath. Callers use the static helpers:
 * start first, which creates the queue, then addData for each chunk, and finally stopSaving to
 * finish or cancel to drop everything. The run loop only polls the two volatile flags, so nothing
 * is written to disk until one of them changes. Failures and an empty recording are reported as
 * 6666 messages on the VoiceManager's handler.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdkplugin.utils.FileUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

class SaveFileThread extends Thread {
    private String filePath;

    private String targetPath;

    // 写文件队列
    private LinkedBlockingQueue queue;

    private volatile boolean saving;

    private volatile boolean cancelled;

    /**
     * Total bytes accepted into the queue; after the wait it decides whether anything is written,
     * and a cancel resets it to 0.
     */
    private long bytesWritten;
    final VoiceManager voiceManager;

    SaveFileThread(VoiceManager voiceManager, String file, String targetFile) {
        super("SaveFile");
        this.voiceManager = voiceManager;
        filePath = file;
        targetPath = targetFile;
    }

    static boolean isCancelled(SaveFileThread thread) {
        return thread.cancelled;
    }

    static boolean isSaving(SaveFileThread thread) {
        return thread.saving;
    }

    static void cancel(SaveFileThread thread) {
        thread.setCancelled();
    }

    static void addData(SaveFileThread thread, byte[] data) {
        thread.enqueueBytes(data);
    }

    static void stopSaving(SaveFileThread thread) {
        thread.finishSaving();
    }

    private synchronized void setCancelled() {
        cancelled = true;
    }

    private void resetQueue() {
        if (queue != null) {
            queue.clear();
        }
        bytesWritten = 0;
    }

    /**
     * Needs start to have run, since the queue is created there. The count grows only after put
     * succeeds, and the queue has no bound, so put never waits for space.
     */
    private void enqueueBytes(byte[] data) {
        if (data != null) {
            try {
                queue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
                XLog.e(VoiceManager.getTag(voiceManager), "SaveFile mQueue error", e);
                return;
            }
            bytesWritten += data.length;
        }
    }

    private synchronized void finishSaving() {
        saving = false;
    }

    /**
     * Sets up the queue, flags and count before super.start, so they are in place when run begins
     * and when addData is called.
     */
    @Override
    public synchronized void start() {
        queue = new LinkedBlockingQueue();
        saving = true;
        cancelled = false;
        bytesWritten = 0;
        super.start();
    }

    @Override
    public void run() {
        super.run();
        XLog.w(VoiceManager.getTag(voiceManager), "saveFile Thread start");

        // Removes any old file at filePath so the written contents come only from this session's
        // chunks.
        if (FileUtil.checkFileExist(filePath)) {
            FileUtil.deleteFile(new File(filePath));
        }
        // wait until saving is finished or cancelled
        while (true) {
            // Cancel is checked before stop; it empties the queue and sets the count to 0, so
            // neither a file nor an error message follows.
            if (cancelled) {
                resetQueue();
                break;
            }

            // 保存完成
            if (!saving) {
                // Clears any existing file at the target path before the decode of the new
                // recording is requested.
                if (FileUtil.checkFileExist(targetPath)) {
                    FileUtil.deleteFile(new File(targetPath));
                }
                break;
            }
        }

        XLog.i(VoiceManager.getTag(voiceManager), "save file end, file size = " + bytesWritten);
        if (bytesWritten > 0) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(filePath);
                // Chunks are written in arrival order; for example, three 320-byte chunks give
                // bytesWritten 960 and a 960-byte file.
                while (!queue.isEmpty()) {
                    byte[] buffer = (byte[]) queue.poll();
                    if (buffer != null) {
                        outputStream.write(buffer);
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                XLog.e(VoiceManager.getTag(voiceManager), "SaveFile Failed File:" + filePath + " NotFound ", e1);
            } catch (IOException e2) {
                e2.printStackTrace();
                XLog.e(VoiceManager.getTag(voiceManager), "SaveFile IOException", e2);
            } finally {
                // A null stream means the FileOutputStream could not be opened. If a write failed
                // instead, the stream is still flushed and closed, and the decode is still
                // requested.
                if (outputStream == null) {
                    if (VoiceManager.getHandler(voiceManager) != null) {
                        VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6666, 60929, 0, "outputStream is null."));
                    }
                } else {
                    try {
                        outputStream.flush();
                        outputStream.close();
                        VoiceManager.requestDecodeFile(voiceManager, filePath, targetPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (VoiceManager.getHandler(voiceManager) != null) {
                            VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6666, e.hashCode(), 0, e.getMessage()));
                        }
                        XLog.e(VoiceManager.getTag(voiceManager), "SaveFile IOException", e);
                    }
                }
            }
        } else if (!cancelled && !saving && VoiceManager.getHandler(voiceManager) != null) {
            VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6666, 61167, 0, "save file is null."));
        }
        resetQueue();
        XLog.w(VoiceManager.getTag(voiceManager), "saveFile Thread exit");
    }
}
