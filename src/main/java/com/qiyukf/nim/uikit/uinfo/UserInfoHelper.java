/*
 * Static front for one shared UserInfoObservable, created on the first observer registration using
 * the NimUIKit context; until then, unregister and notify calls do nothing.
 */
package com.qiyukf.nim.uikit.uinfo;

import com.qiyukf.nim.uikit.NimUIKit;

import java.util.List;

public class UserInfoHelper {

    private static UserInfoObservable userInfoObservable;

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        if (userInfoObservable == null) {
            userInfoObservable = new UserInfoObservable(NimUIKit.getContext());
        }

        userInfoObservable.registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        if (userInfoObservable != null) {
            userInfoObservable.unregisterObserver(observer);
        }
    }

    /**
     * The account list goes straight to the observable, so observers receive it as given; with no
     * observer ever registered, it is dropped.
     */
    public static void notifyChanged(List<String> accounts) {
        if (userInfoObservable != null) {
            userInfoObservable.notifyObservers(accounts);
        }
    }
}
