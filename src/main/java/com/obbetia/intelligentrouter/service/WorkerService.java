/*
 * Runs HTTP commands on one background thread, started the first time getInstance is called.
 * Callers push a WorkerMessage onto a stack and notify the thread. The thread pops the newest
 * message, sets the client's token and mode from DataCache, and executes the command. At most six
 * messages are kept; the oldest ones are answered with a null response and discarded.
 */
package com.obbetia.intelligentrouter.service;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

import java.util.Stack;

/**
 * 工作服务（用于分担主线程的工作）、单线程处理
 */
public class WorkerService implements Runnable {
    private static WorkerService mService;
    /**
     * Used as a LIFO stack: the most recently pushed message is executed first.
     */
    private Stack<WorkerMessage> mTaskQueue;
    /**
     * Guards the stack and is also what the worker thread waits on.
     */
    private Object mSyncObject;
    /**
     * Maximum number of pending messages before the oldest are discarded.
     */
    private int MAX_MESSAGE_COUNT = 6;


    /**
     * 默认构造函数
     */
    private WorkerService() {
        mTaskQueue = new Stack<WorkerMessage>();
        mSyncObject = new Object();
    }

    /**
     * 获取单实例对象
     *
     * @return 返回单实例对象
     */
    public static WorkerService getInstance(){
        // The worker thread is started here on first use, which makes start() a no-op.
        if(mService == null) {
            mService = new WorkerService();
            new Thread(mService).start();
        }
        return mService;
    }

    public void start(){
    }

    /**
     * 推送任务
     *
     * @param command 命令（该命令必须好设置请求的参数了）
     * @param listener 用于返回结果的回调接口
     * @param httpClient HTTP处理类
     */
    public void pushTask(FmsHttpCommand<?> command, HttpResponse listener, FmsHttpClient<?> httpClient) {
        WorkerMessage msg = new WorkerMessage();
        msg.setCommand(command);
        msg.setResListener(listener);
        msg.setHttpClient(httpClient);
        pushTask(msg);
    }

    /**
     * 推送任务到任务队列中去
     * @param msg 消息对象
     */
    public void pushTask(WorkerMessage msg) {
        // firstElement is the bottom of the stack, i.e. the oldest message. Pushing a seventh
        // message removes the oldest one after calling its listener with null.
        synchronized (mSyncObject) {
            mTaskQueue.push(msg);
            while (mTaskQueue.size() > MAX_MESSAGE_COUNT) {
                WorkerMessage tmpObj = mTaskQueue.firstElement();
                tmpObj.getResListener().OnResponse(null);
                mTaskQueue.remove(tmpObj);
            }
        }
        notifyRun();
    }

    /**
     * 事件激活
     */
    public void notifyRun() {
        synchronized (mSyncObject) {
            mSyncObject.notify();
        }
    }

    @Override
    public void run() {
        // The lock is held while a command executes, so pushTask and notifyRun block until the
        // current execution returns.
        while(true) {
            synchronized (mSyncObject) {
                try {
                    // Waits only while nothing is queued, so a push whose notify came while the
                    // thread was busy still runs on the next pass.
                    if (mTaskQueue.isEmpty()) {
                        mSyncObject.wait();
                    }
                    // 检测队列中是否有任务需要执行
                    if(!mTaskQueue.isEmpty()) {
                        WorkerMessage msg = mTaskQueue.pop();
                        if(msg != null) {
                            // Before each run the client gets the current token, the remote flag
                            // and the user's secret key from DataCache; an exception from any step
                            // is printed and the loop continues.
                            msg.getResListener().startTimer();
                            msg.getHttpClient().setToken(DataCache.getInstance().getToken());
                            boolean isRemote = DataCache.getInstance().isRemote();
                            String key = DataCache.getInstance().getUserInfo().getSecret_key();
                            msg.getHttpClient().init(isRemote, key);
                            msg.getHttpClient().execute(msg.getCommand());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
