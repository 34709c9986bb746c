/*
 * Reads the login status notice for service 2, command 7: a type byte, a var-int count, then that
 * many Properties, each converted to an OnlineClientImpl.
 */
package com.qiyukf.nimlib.push.biz.response;

import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;

@ResponseID(command = "7", service = 2)
public class LoginStatusNotify extends Response {

    private byte type;
    private ArrayList<OnlineClientImpl> clients;

    @Override
    public Unpack unpackBody(Unpack body) throws Exception {
        type = body.popByte();

        int clientCount = body.popVarInt();
        // The list is created before the loop, so after unpacking a count of zero gives an empty
        // list rather than null, while a count of 2 reads two Properties.
        clients = new ArrayList<>();
        for (int i = 0; i < clientCount; i++) {
            Property pres = PackHelper.unpackProperty(body);
            OnlineClientImpl client = OnlineClientImpl.fromProperty(pres);
            clients.add(client);
        }
        return null;
    }

    public byte getType() {
        return type;
    }

    public ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }
}
