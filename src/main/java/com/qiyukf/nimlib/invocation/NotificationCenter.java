/*
 * Keeps one static observer list per event type. The observe methods add or remove an observer,
 * and each notify method posts one task to the shared UI handler. That task calls the observers
 * registered when it runs, not those registered when notify was called. The lists are
 * CopyOnWriteArrayList, so registering from any thread while a task iterates is allowed.
 */
package com.qiyukf.nimlib.invocation;

import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.sdk.auth.OnlineClient;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.nimlib.session.RecentContactImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the SDK's events to the observers registered for them, on the main thread.
 */
public class NotificationCenter {

    /**
     * Each add or remove copies the backing array, and iteration walks a snapshot. An observer
     * that unregisters itself inside onEvent therefore does not disturb the loop or throw
     * ConcurrentModificationException.
     */
    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<OnlineClient>>> clientsObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<AttachmentProgress>> progressObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<CustomNotification>> customNotificationObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<RecentContactImpl>> recentContactObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<Integer>> sysMsgUnreadObservers = new CopyOnWriteArrayList<>();

    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    /**
     * The account's other logged-in clients; an empty list when there are none.
     */
    public static void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        observe(clientsObservers, observer, register);
    }

    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    public static void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    public static void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        observe(progressObservers, observer, register);
    }

    public static void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(customNotificationObservers, observer, register);
    }

    /**
     * A session's recent contact after a message changed it.
     */
    public static void observeRecentContact(Observer<RecentContactImpl> observer, boolean register) {
        observe(recentContactObservers, observer, register);
    }

    public static void observeSystemMsgUnreadCount(Observer<Integer> observer, boolean register) {
        observe(sysMsgUnreadObservers, observer, register);
    }

    public static void notifyOnlineStatus(StatusCode status) {
        notify(statusObservers, status);
    }

    /**
     * Copies into a List of OnlineClient because an ArrayList of OnlineClientImpl is not one. A
     * null argument becomes an empty list, so observers are never passed null.
     */
    public static void notifyOtherClients(ArrayList<OnlineClientImpl> clients) {
        List<OnlineClient> list = new ArrayList<>();
        if (clients != null) {
            list.addAll(clients);
        }
        notify(clientsObservers, list);
    }

    public static void notifyReceiveMessage(ArrayList<IMMessageImpl> messages) {
        // The copy widens the element type and takes the elements present at this moment, so later
        // changes to the caller's list do not reach observers.
        notify(receiveObservers, new ArrayList<IMMessage>(messages));
    }

    public static void notifyMsgStatus(IMMessageImpl message) {
        notify(msgStatusObservers, message);
    }

    public static void notifyAttachmentProgress(String uuid, long transferred, long total) {
        // Bundles the three values into one event. For example, (uuid, 512, 2048) reaches
        // observers as 512 of 2048 transferred.
        notify(progressObservers, new AttachmentProgress(uuid, transferred, total));
    }

    public static void notifyCustomNotification(CustomNotification notification) {
        notify(customNotificationObservers, notification);
    }

    public static void notifyRecentContact(RecentContactImpl recentContact) {
        notify(recentContactObservers, recentContact);
    }

    public static void notifySystemMsgUnreadCount(int count) {
        // The int is autoboxed to an Integer for the generic observer list.
        notify(sysMsgUnreadObservers, count);
    }

    /**
     * There is no duplicate check. Registering the same observer twice adds two entries, so each
     * event reaches it twice. Each unregister removes one entry, and removing an observer not in
     * the list does nothing.
     */
    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void notify(final List<Observer<T>> observers, final T event) {
        // Posting makes notify return at once. The observers run later on the main thread, and
        // tasks posted from one thread run in posting order.
        Handlers.sharedUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Iterates the list as it stands when the task runs, so an observer registered
                // between notify and the run still gets the event.
                for (Observer<T> observer : observers) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
