/*
 * Wraps a String-to-Long HashMap. On the wire it is a varint count followed by that many
 * string/long pairs. Null values are stored as 0, and missing keys read back as 0.
 */
package com.qiyukf.nimlib.push.packet.marshal;

import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StrLongMap implements Marshallable {
    public Map<String, Long> strLongMap;

    {
        strLongMap = new HashMap<>();
    }

    public static StrLongMap unpack(Unpack unpack) {
        StrLongMap map = new StrLongMap();
        map.unmarshal(unpack);
        return map;
    }

    @Override
    public void marshal(Pack pack) {
        pack.putVarInt(strLongMap.size());
        // Pairs are written in HashMap iteration order, so their order on the wire is unspecified.
        for (Iterator<String> ite = this.iterator(); ite.hasNext(); ) {
            String key = ite.next();
            pack.putString(key);
            pack.putLong(this.get(key));
        }
    }

    @Override
    public void unmarshal(Unpack unpack) {
        // Entries are added to whatever the map already holds. If the stream repeats a key, the
        // last value wins.
        int mapSize = unpack.popVarInt();
        for (int index = 0; index < mapSize; ++index)
            put(unpack.popString(), unpack.popLong());
    }

    public boolean equals(StrLongMap strLongMap_) {
        return strLongMap.equals(strLongMap_.strLongMap);
    }

    public Iterator<String> iterator() {
        return strLongMap.keySet().iterator();
    }

    public long get(String key) {
        Long v = strLongMap.get(key);
        if (v == null) {
            return 0L;
        }
        return v;
    }

    public void put(String key, Long value) {
        strLongMap.put(key, (value == null) ? 0L : value.longValue());
    }

    public int size() {
        return strLongMap.size();
    }
}
