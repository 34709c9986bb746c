/*
 * Decodes the body of the service 2, command 8 reply as a list of strings using
 * PackHelper.unpackStrings. The list is returned from getKickedList and is null until unpackBody
 * runs.
 */
package com.qiyukf.nimlib.biz.response.sys;

import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.List;

@ResponseID(service = 2, command = "8")
public class KickSelfResponse extends Response {

    private List<String> kickedList;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        kickedList = PackHelper.unpackStrings(unpack);
        return null;
    }

    public List<String> getKickedList() {
        return kickedList;
    }
}
