/*
 * Runs each command on the calling thread at once, and ignores a null command.
 */
package com.xiaomi.continuity.channel;

import java.util.concurrent.Executor;

/**
 * 同步执行线程池，直接在调用线程执行任务。
 */
class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        if(command!=null){
            command.run();
        }
    }
}
