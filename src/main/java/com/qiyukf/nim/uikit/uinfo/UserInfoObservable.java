package com.qiyukf.nim.uikit.uinfo;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered observers, on the main thread, whose user info (name, avatar) changed.
 */
public class UserInfoObservable {

    public interface UserInfoObserver {
        void onUserInfoChanged(List<String> accounts);
    }

    private final List<UserInfoObserver> observers = new ArrayList<>();

    private final Handler uiHandler;

    public UserInfoObservable(Context context) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread calls
        // notifyObservers.
        uiHandler = new Handler(context.getMainLooper());
    }

    /**
     * An observer registered twice is told once.
     */
    public synchronized void registerObserver(UserInfoObserver observer) {
        // Null is ignored. The duplicate check uses equals.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(UserInfoObserver observer) {
        observers.remove(observer);
    }

    /**
     * Observers registered when this is called are told, later on the main thread.
     */
    public synchronized void notifyObservers(final List<String> accounts) {
        // The copy is taken under the lock, so registering or unregistering later does not change
        // who is told. An observer unregistered after this call is still told.
        for (final UserInfoObserver observer : new ArrayList<>(observers)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Every observer receives the same list instance.
                    observer.onUserInfoChanged(accounts);
                }
            });
        }
    }
}
