package com.qiyukf.nimlib.invocation;

import com.qiyukf.nimlib.biz.services.SystemMessageServiceRemote;
import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.SystemMessageService;
import com.qiyukf.nimlib.session.MsgServiceObserveImpl;
import com.qiyukf.nimlib.session.MsgServiceRemote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class InvocationManager {

    /**
     * One proxy per service interface, read and written only under getService's lock.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Hands the transaction's answer to its callback: onSuccess with the reply for 200, onFailed
     * with the code otherwise, on the thread the transaction was made on.
     */
    public static void reply(Transaction transaction) {
        transaction.reply();
    }

    /**
     * A proxy of the service's implementation, made once. A call through it runs on the caller's
     * thread under a new transaction; a method returning a future and null gives the future of
     * that transaction.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            // The proxy implements only the interface, so every call on it goes through
            // ServiceHandler.invoke.
            service = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                    new ServiceHandler(implementationOf(clazz)));
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }

    private static Object implementationOf(Class<?> clazz) {
        if (clazz == MsgService.class) {
            return new MsgServiceRemote();
        } else if (clazz == MsgServiceObserve.class) {
            return new MsgServiceObserveImpl();
        } else if (clazz == SystemMessageService.class) {
            return new SystemMessageServiceRemote();
        }
        // Only these three interfaces have implementations. Any other class fails each time it is
        // requested, and nothing is cached for it.
        throw new IllegalArgumentException("no service " + clazz.getName());
    }

    private static class ServiceHandler implements InvocationHandler {

        private final Object implementation;

        ServiceHandler(Object implementation) {
            this.implementation = implementation;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString go to the handler itself, not the service, and get no
            // transaction.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // No callback yet; the caller sets it later through the returned future.
            Transaction transaction = new Transaction(null);
            // Swapping and then restoring keeps the outer transaction intact when a service method
            // calls another proxied service on the same thread.
            Transaction previous = ServiceRemoteImpl.swap(transaction);
            Object result;
            try {
                result = method.invoke(implementation, args);
            } catch (InvocationTargetException e) {
                // Rethrows the service's own exception instead of the reflection wrapper.
                throw e.getCause();
            } finally {
                ServiceRemoteImpl.swap(previous);
            }
            // A method that answers later returns null and replies through the transaction. A
            // non-null result is returned as is, and its transaction is dropped.
            if (result == null && InvocationFuture.class.isAssignableFrom(method.getReturnType())) {
                return new InvocationFutureImpl<>(transaction);
            }
            return result;
        }
    }
}
