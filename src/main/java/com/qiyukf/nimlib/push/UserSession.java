/*
 * Holds a process-wide list of the user's online clients and lets it be replaced, extended, pruned
 * or dropped. Every path that changes it reports through RemoteAgent.onOnlineClientsChange. The
 * list is kept as null rather than empty when there are no clients. The methods that change it
 * synchronize on the class, but getClients reads without the lock.
 */
package com.qiyukf.nimlib.push;

import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.ipc.RemoteAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSession {

    // 当前在线用户数据
    private static ArrayList<OnlineClientImpl> clients;

    public static synchronized void clearClients() {
        // Only dropping a non-empty list sends a notification, so clearing an already empty state
        // stays silent.
        boolean needNotify = UserSession.clients != null && UserSession.clients.size() > 0;
        UserSession.clients = null;
        if (needNotify) {
            notifyChanged();
        }
    }

    public static ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }

    public static synchronized void setClients(ArrayList<OnlineClientImpl> clients) {
        UserSession.clients = clients;
        notifyChanged();
    }

    public static synchronized void removeClients(List<OnlineClientImpl> clients) {
        removeInner(clients);
        notifyChanged();
    }

    public static synchronized void addClients(List<OnlineClientImpl> clients) {
        // Removing before adding stops a re-reported client appearing twice: [A,B] plus [B,C]
        // first becomes [A], then [A,B,C].
        removeInner(clients);
        //add new
        if (getClients() == null) {
            UserSession.clients = new ArrayList<>();
        }
        for (OnlineClientImpl client : clients) {
            getClients().add(client);
        }
        notifyChanged();
    }

    private static synchronized void removeInner(List<OnlineClientImpl> clients) {
        if (getClients() == null) {
            return;
        }
        // List.remove matches by equals, so which clients go depends on OnlineClientImpl's
        // equality.
        for (OnlineClientImpl client : clients) {
            UserSession.getClients().remove(client);
        }
        // An emptied list goes back to null, the "no clients" state that clearClients and
        // addClients test for.
        if (getClients().size() == 0) {
            UserSession.clients = null;
        }
    }

    private static void notifyChanged() {
        RemoteAgent.onOnlineClientsChange();
    }
}
