package bluetooth.mma;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Background thread that forwards packets to the data thread, so callers of sendPacket and
 * receivePacket never block on its queue monitor.
 */
public class WorkHandlerThread extends HandlerThread implements Handler.Callback {

    // 引用MmaDataHandler类中的成员变量
    final MmaDataHandler manager;
    private Handler handler;

    /**
     * 创建一个HandlerThread的构造方法
     *
     * @param manager 引用上层类中的成员变量
     * @param name    线程名称
     */
    public WorkHandlerThread(MmaDataHandler manager, String name) {
        // 优先级为10，即 Process.THREAD_PRIORITY_BACKGROUND
        super(name, 10);
        // 引用父类
        this.manager = manager;
    }

    // 添加发来的数据包到发送队列等待发送
    public void postPacket(DataPacket packet) {
        // getLooper waits until the looper is prepared, so an early post still gets a valid
        // handler.
        if (handler == null) {
            // 使用当前HandlerThread的Looper创建Handler
            handler = new Handler(this.getLooper(), this);
        }
        //  Returns a new Message from the global message pool
        Message message;
        // 获取一个消息对象
        message = handler.obtainMessage();
        // 设置消息对象what值，便于后面handleMessage方法根据what值处理对应消息
        message.what = 2;
        // 添加数据包
        message.obj = packet;
        // 发送消息到消息队列中
        handler.sendMessage(message);
    }

    // 添加发来的数据包到接收队列等待处理
    public void postResponse(DataPacket packet) {
        if (handler == null) {
            // 使用当前HandlerThread的Looper创建Handler
            handler = new Handler(this.getLooper(), this);
        }
        //  Returns a new Message from the global message pool
        Message message;
        // 获取一个消息对象
        message = handler.obtainMessage();
        // 设置消息对象what值，便于后面handleMessage方法根据what值处理对应消息
        message.what = 1;
        // 添加数据包
        message.obj = packet;
        // 发送消息到消息队列中
        handler.sendMessage(message);
    }

    // Callback interface for you to handle messages posted to a Handler.
    @Override
    public boolean handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case 1:
                    DataPacket packet1 = (DataPacket) message.obj;
                    // Messages arriving after release find no data thread and are dropped.
                    if (MmaDataHandler.getDataThread(manager) != null) {
                        MmaDataHandler.getDataThread(manager).postDataNoWait(packet1);
                    }
                    break;
                case 2:
                    DataPacket packet2 = (DataPacket) message.obj;
                    // Null outgoing packets are filtered here; null incoming ones are ignored
                    // later by addData.
                    if (MmaDataHandler.getDataThread(manager) != null && packet2 != null) {
                        MmaDataHandler.getDataThread(manager).postData(packet2);
                    }
                    break;
            }
        }
        // Returning false lets Handler.handleMessage run too, which does nothing for a plain
        // Handler.
        return false;
    }

    // Looper开始循环前创建handler
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler(getLooper(), this);
    }
}
