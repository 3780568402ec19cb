/*
 * Moves byte chunks from any producer thread into the CodecManager's current backend on one worker
 * thread. run holds the queue's monitor for its whole loop and gives it up only inside wait(), so
 * an enqueue that must notify blocks until the worker is parked. When the loop ends, by
 * stopRunning or by a backend exception, leftover chunks are discarded and the manager's feeder
 * reference is cleared.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import java.util.concurrent.LinkedBlockingQueue;

class AddAudioStreamThread extends Thread {

    final CodecManager manager;

    private volatile boolean running;
    /**
     * Set before the worker parks and cleared only when it takes a chunk, so enqueue notifies only
     * while it is set.
     */
    private volatile boolean waiting;
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue();


    AddAudioStreamThread(CodecManager irMananger) {
        super("AddAudioStreamThread");
        this.manager = irMananger;
    }

    static boolean isRunning(AddAudioStreamThread AddAudioStreamThread) {
        return AddAudioStreamThread.running;
    }

    public void enqueue(byte[] mAudioQueue) {
        try {
            queue.put(mAudioQueue);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (waiting) synchronized (queue) {
            queue.notify();
        }
    }

    /**
     * Clears the flag and wakes a thread parked in wait() so that it can exit.
     */
    public synchronized void stopRunning() {
        running = false;
        synchronized (queue) {
            queue.notify();
        }
    }


    @Override
    public void run() {
        synchronized (queue) {
            while (running) {
                if (queue.isEmpty()) {
                    try {
                        waiting = true;
                        if (queue.isEmpty()) queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    waiting = false;
                    byte[] data = (byte[]) queue.poll();
                    if (data == null) continue;
                    try {
                        CodecManager.saveStreamFromThread(manager, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // One failing chunk ends this thread for good; a later
                        // decodeVoiceStream(1) sees isRunning false and creates a new one.
                        running = false;
                        break;
                    }
                }
            }
        }
        queue.clear();
        CodecManager.setAddAudioStreamThread(manager, null);
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so isRunning is already true when start returns.
        running = true;
        super.start();
    }
}
