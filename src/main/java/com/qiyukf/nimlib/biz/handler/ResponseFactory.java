/*
 * Maps packet headers to response classes, optional dispatch priorities and handlers, each keyed
 * by an int built from the header's service and command ids. One lazily created instance serves
 * the push side and one the UI side. Subclasses fill the tables in registerHandlers and
 * registerResponses, which ensureRegistered keeps running until one attempt finishes without
 * throwing. The dispatcher queries these tables for each packet, and newResponse instantiates the
 * matched class by reflection.
 */
package com.qiyukf.nimlib.biz.handler;

import android.util.SparseArray;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.unicorn.analytics.Analytics;

/**
 * Response消息工厂类:通过协议类型标识注册对应的消息处理器
 */
public abstract class ResponseFactory {

    /**
     * Created under the class lock by getInstance; the push flag picks ResponseFactoryPush or
     * ResponseFactoryUI.
     */
    private static ResponseFactory pushIns = null;
    private static ResponseFactory uiIns = null;

    /**
     * Set only after both registration steps finish without throwing, so a failed attempt is
     * retried on the next getInstance call.
     */
    private boolean registered = false;

    private SparseArray<Class<? extends Response>> mResponses = new SparseArray<>();
    private SparseArray<Integer> mPriorities = new SparseArray<>();
    private SparseArray<BaseResponseHandler> mHandlers = new SparseArray<>();

    protected ResponseFactory() {
        ensureRegistered();
    }

    public static ResponseFactory getInstance(boolean push) {
        if ((push ? pushIns : uiIns) == null) {
            synchronized (ResponseFactory.class) {
                if ((push ? pushIns : uiIns) == null) {
                    if (push) {
                        // ResponseFactoryPush.class -> 具体注册协议与类型标识(key)
                        pushIns = new ResponseFactoryPush();
                    } else {
                        // ResponseFactoryUI.class -> 具体注册协议与类型标识(key)
                        uiIns = new ResponseFactoryUI();
                    }
                }
            }
        }
        ResponseFactory instance = push ? pushIns : uiIns;
        // Runs again on an existing instance, which retries registration if the constructor's
        // attempt threw. Entries left from that partial attempt are overwritten, because
        // SparseArray.append behaves like put for a key that already exists.
        instance.ensureRegistered();
        return instance;
    }

    /**
     * 功能:以类型标识(协议组合)为key注册响应类型及处理者
     *
     * @param clazz   具体注册协议与类型标识(key)
     * @param handler 标识(key)装配相应的实现类Response(标识 - 处理者)
     */
    protected void registerHandler(Class<? extends Response> clazz, BaseResponseHandler handler) {
        // 获取注解
        ResponseID anno = clazz.getAnnotation(ResponseID.class);
        if (null == anno) {
            return;
        }
        byte serviceId = anno.service();
        // ResponseID持有多个协议组合类型标识(key)
        String[] commands = anno.command();
        if (null == commands || commands.length == 0) {
            return;
        }
        // Each command string is "commandId" or "commandId#priority", e.g. "2#1" registers command
        // 2 with priority 1. A bare "#" splits into an empty array and is skipped, while a
        // non-numeric or out-of-byte-range id throws NumberFormatException up to ensureRegistered.
        for (String str : commands) {
            String[] split = str.split("#");
            if (null == split || split.length == 0) {
                continue;
            }
            // 获取单个协议
            byte commandId = Byte.parseByte(split[0]);
            // 将service与commandId组合成key
            int key = key(serviceId, commandId);
            if (split.length >= 2) {
                // "#"后为优先级
                int priority = Integer.parseInt(split[1]);
                mPriorities.append(key, priority);
            }
            // 注册不同的协议组合(标识)
            mResponses.append(key, clazz);
            // The response class is stored as well as the handler, so a class registered here
            // counts for registered() and newResponse without a separate registerResponse call.
            if (handler != null) {
                mHandlers.append(key, handler);
            }
        }
    }

    /**
     * 功能:以类型标识(协议组合)为key注册响应类型
     *
     * @param clazz 具体注册协议与类型标识(key)
     */
    protected void registerResponse(Class<? extends Response> clazz) {
        ResponseID anno = clazz.getAnnotation(ResponseID.class);
        if (null == anno) {
            return;
        }
        byte serviceId = anno.service();
        String[] commands = anno.command();
        if (null == commands || commands.length == 0) {
            return;
        }
        for (String str : commands) {
            String[] split = str.split("#");
            if (null == split || split.length == 0) {
                continue;
            }
            byte commandId = Byte.parseByte(split[0]);
            if (split.length >= 2) {
                int priority = Integer.parseInt(split[1]);
                mPriorities.put(key(serviceId, commandId), priority);
            }
            // put replaces an entry that registerHandler made under the same key, changing the
            // class and priority but not the handler.
            mResponses.put(key(serviceId, commandId), clazz);
        }
    }

    /**
     * Checks only the response-class table, which both registration paths fill.
     */
    public boolean registered(PacketHeader header) {
        return header != null && mResponses.indexOfKey(key(header)) >= 0;
    }

    public Class<? extends Response> queryResponseClass(PacketHeader header) {
        return (header != null && mResponses != null) ? mResponses.get(key(header)) : null;
    }

    public Integer queryResponsePriority(PacketHeader header) {
        return (header != null && mPriorities != null) ? mPriorities.get(key(header)) : null;
    }

    public BaseResponseHandler queryResponseHandler(PacketHeader header) {
        return (header != null && mHandlers != null) ? mHandlers.get(key(header)) : null;
    }

    /**
     * Needs an accessible no-argument constructor; a missing class or a failed instantiation
     * returns null.
     */
    public Response newResponse(PacketHeader header) {
        Class<? extends Response> responseClass = queryResponseClass(header);
        if (null == responseClass) {
            return null;
        }
        try {
            // 反射:创建实例对象(LoginResponse)
            return responseClass.newInstance();
        } catch (InstantiationException e) {
            NimLog.e("ResponseFactory", "newResponse is error", e);
        } catch (IllegalAccessException e) {
            NimLog.e("ResponseFactory", "newResponse is error", e);
        }
        return null;
    }

    private void ensureRegistered() {
        if (registered) {
            return;
        }
        // Handlers are registered before plain responses, so registerResponses can override a
        // class or priority under the same key.
        try {
            // a.注册处理者
            registerHandlers();
            // b.注册响应类型
            registerResponses();
            registered = true;
        } catch (Throwable e) {
            NimLog.i("RF", "register handlers error");
            Analytics.exception(e);
            e.printStackTrace();
        }
    }

    private static int key(PacketHeader header) {
        return key(header.getServiceId(), header.getCommandId());
    }

    /**
     * Example: service 2 and command 3 give (2 << 16) | 3 = 131075; both bytes are widened to int
     * with sign extension before the shift and or.
     */
    private static int key(byte serviceId, byte commandId) {
        // 第一位：service编号位移
        // 第二位：组合commandId
        return (serviceId << 16) | commandId;
    }

    // 注册不同service组合协议-处理者
    protected abstract void registerHandlers();

    // 注册不同service组合匹配-响应者
    protected abstract void registerResponses();
}
