/*
 * Reads the login reply for service 2, command 2: a Property of login info, then, when bytes
 * remain, a var-int count and that many Properties, each converted to an OnlineClientImpl.
 */
package com.qiyukf.nimlib.push.biz.response;

import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;

@ResponseID(command = "2", service = 2)
public class LoginResponse extends Response {

    private Property info;
    /**
     * Stays null when the body ends after the info or the count is zero or less.
     */
    private ArrayList<OnlineClientImpl> clients;

    @Override
    public Unpack unpackBody(Unpack body) throws Exception {
        info = PackHelper.unpackProperty(body);
        // The client block is optional, so a body holding only the info Property skips it.
        if (body.length() > 0) {
            int clientCount = body.popVarInt();
            if (clientCount > 0) {
                clients = new ArrayList<>();
                for (int i = 0; i < clientCount; i++) {
                    Property pres = PackHelper.unpackProperty(body);
                    OnlineClientImpl client = OnlineClientImpl.fromProperty(pres);
                    clients.add(client);
                }
            }
        }
        return null;
    }

    public Property getInfo() {
        return info;
    }

    public ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }
}
