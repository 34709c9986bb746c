/*
 * Turns incoming packets into Response objects and runs them on a TaskExecutor thread.
 * dispatchPacket looks up the header's priority in the push or UI ResponseFactory and queues
 * handlePacket. handlePacket builds the response, unpacks its body, handles any nested passthrough
 * packet first and then hands the response to executeResponse. The listener brackets each handler
 * call, and on the push side makeResponse also forwards the raw packet to the UI process through
 * RemoteAgent.
 */
package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.TaskExecutor;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.ipc.RemoteAgent;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

public class ResponseDispatcher {

    /**
     * Stands in on the UI side for headers with no registered class, so listeners still see the
     * packet.
     */
    public static class FakeResponse extends Response {

        @Override
        public Unpack unpackBody(Unpack body) throws Exception {
            return null;
        }
    }

    private boolean push;
    private TaskExecutor executor;
    private ResponseFactory factory;
    private ResponseProcessListener listener;

    public ResponseDispatcher(boolean push, TaskExecutor executor, ResponseProcessListener listener) {
        this.push = push;
        this.executor = executor;
        this.listener = listener;
        factory = ResponseFactory.getInstance(push);
    }

    public void dispatchPacket(Response.Raw raw) {
        dispatchPacket(raw.header, raw.body);
    }

    private void dispatchPacket(final PacketHeader header, final Unpack body) {
        Integer priority = factory.queryResponsePriority(header);
        dispatchPacket(header, body, priority);
    }

    /**
     * A null priority means no "#priority" suffix was registered for this key, so the plain
     * execute overload runs.
     */
    private void dispatchPacket(final PacketHeader header, final Unpack body, final Integer priority) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handlePacket(header, body, priority);
            }
        };

        if (null == priority) {
            // 无优先级
            executor.execute(runnable);
        } else {
            // 有优先级
            executor.execute(runnable, priority);
        }
    }

    /**
     * 在执行线程中处理
     */
    private void handlePacket(PacketHeader header, Unpack body, Integer priority) {
        // 根据接收到的Response信息构造对应的Response对象
        Response response = makeResponse(header, body);

        // Only on the push side: an unregistered header or a failed instantiation gives null here.
        if (response == null) {
            return;
        }
        // 封装报文头
        response.setHeader(header);

        boolean hasPassthroughBody = false;
        boolean error = false;
        Unpack passthroughBody = null;
        PacketHeader passthroughHeader = null;

        // A non-null Unpack from unpackBody marks a passthrough packet whose stream begins with a
        // nested PacketHeader, which is popped here.
        if (response.hasBody() && body != null) {
            try {
                // 将具体的业务数据进行解压封装，得到一个新的Unpack对象
                passthroughBody = response.unpackBody(body);
                hasPassthroughBody = (passthroughBody != null);

                if (hasPassthroughBody) {
                    passthroughHeader = new PacketHeader();
                    passthroughBody.popMarshallable(passthroughHeader);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NimLog.e("ResponseDispatcher", "handlePacket is error", e);
                // An unpack failure drops the packet: neither the nested part nor this response
                // gets executed.
                error = true;
            }
        }
        // A passthrough body is handled first, synchronously and with no priority, so the nested
        // handler finishes before the outer response's handler. On the push side, a nested header
        // with no handler stops the outer response too.
        if (!error) {
            // 接着把透传部分当做正常的包继续往下进行处理
            if (hasPassthroughBody) {
                // push端透传协议没有处理者时，整个包不再处理
                if (push && factory.queryResponseHandler(passthroughHeader) == null) {
                    return;
                }
                // 至此透传的协议进行处理
                handlePacket(passthroughHeader, passthroughBody, null);
            }

            NimLog.v("core", "handle packet: " + header);
            // 执行所有的业务处理
            executeResponse(response);
        }
    }

    private Response makeResponse(PacketHeader header, Unpack body) {
        // 初始化一个Response(例如：LoginResponse)
        Response response = factory.newResponse(header);
        // Forwarding happens before unpacking and does not depend on a response class existing
        // here, only on the service being bound or the header being registered.
        if (push && (SDKState.serviceBound() || factory.registered(header))) {
            // 向UI进程发送消息
            sendToUI(header, body);
        }
        return (response != null || push) ? response : new FakeResponse();
    }

    /*
     * 交给已注册的处理器处理响应
     */
    private void executeResponse(Response response) {
        // Exceptions from the listener or handler are caught and logged; after a handler throws,
        // onProcessed is skipped for that response.
        try {
            if (listener != null) {
                listener.onPreProcess(response);
            }
            // 查询已注册的处理器
            BaseResponseHandler handler = factory.queryResponseHandler(response.getHeader());

            if (handler != null) {
                // 子类进行自己的业务处理逻辑
                handler.processResponse(response);
            }

            if (listener != null) {
                listener.onProcessed(response);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NimLog.e("core", "process response exception: " + e + " on packet: " + response.getHeader());
        }
    }

    private void sendToUI(PacketHeader header, Unpack body) {
        Response.Raw raw = new Response.Raw();
        raw.header = header;
        raw.body = body;
        RemoteAgent.response(raw);
    }

}
