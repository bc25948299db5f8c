/*
 * Holds one piece of queued work for WorkerService: the command to execute, the client that
 * executes it and the listener that receives the result, including a null response when the
 * message is dropped.
 */
package com.obbetia.intelligentrouter.service;

import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.client.FmsHttpCommand;
import com.obbetia.intelligentrouter.http.message.HttpResponse;

/**
 * 任务消息
 */
public class WorkerMessage {
    /** 执行命令 */
    private FmsHttpCommand command;
    /** 命令结果返回 */
    private HttpResponse resListener;
    /** 命令执行对象 */
    private FmsHttpClient httpClient;

    /**
     * WorkerService calls startTimer on this listener before execution and OnResponse(null) if the
     * message is discarded.
     */
    public HttpResponse getResListener() {
        return resListener;
    }

    public void setResListener(HttpResponse resListener) {
        this.resListener = resListener;
    }

    public FmsHttpCommand getCommand() {
        return command;
    }

    public void setCommand(FmsHttpCommand command) {
        this.command = command;
    }

    public FmsHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(FmsHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
