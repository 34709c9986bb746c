package com.qiyukf.nimlib.invocation;

import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.OnlineClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the SDK's events to the observers registered for them, on the main thread.
 */
public class NotificationCenter {

    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<OnlineClient>>> clientsObservers = new CopyOnWriteArrayList<>();

    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    /**
     * The account's other logged-in clients; an empty list when there are none.
     */
    public static void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        observe(clientsObservers, observer, register);
    }

    public static void notifyOnlineStatus(StatusCode status) {
        notify(statusObservers, status);
    }

    public static void notifyOtherClients(ArrayList<OnlineClientImpl> clients) {
        List<OnlineClient> list = new ArrayList<>();
        if (clients != null) {
            list.addAll(clients);
        }
        notify(clientsObservers, list);
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void notify(final List<Observer<T>> observers, final T event) {
        Handlers.sharedUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : observers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
