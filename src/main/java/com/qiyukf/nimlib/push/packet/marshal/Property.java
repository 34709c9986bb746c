/*
 * Holds a record of string values keyed by int tags, stored in a SparseArray that keeps keys in
 * ascending order. Integer and long values are kept as decimal text and parsed back on read,
 * giving 0 for missing or unparseable entries. marshal and unmarshal write and read the record as
 * a count followed by tag/value pairs.
 */
package com.qiyukf.nimlib.push.packet.marshal;

import android.util.SparseArray;

import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

public class Property implements Marshallable {
    /**
     * Public, and read directly by merge on other instances; writing to it directly skips the null
     * check in put(int, String).
     */
    public SparseArray<String> props;

    {
        props = new SparseArray<>();
    }

    @Override
    public void marshal(Pack pack) {
        // Wire layout: a varint count, then for each entry a varint tag followed by its string, in
        // ascending tag order.
        pack.putVarInt(props.size());
        for (int i = 0; i < props.size(); i++) {
            pack.putVarInt(props.keyAt(i));
            pack.putString(props.valueAt(i));
        }
    }

    @Override
    public void unmarshal(Unpack unpack) {
        int pcount = unpack.popVarInt();
        for (int i = 0; i < pcount; ++i) {
            // Entries go through put, so the record is not cleared first: reading into a non-empty
            // Property overwrites matching tags and keeps the rest.
            put(unpack.popVarInt(), unpack.popString());
        }
    }

    public boolean equals(Property property) {
        if (this.size() != property.size()) {
            return false;
        }
        // Comparing by index works because both arrays are sorted by key, so equal contents sit at
        // equal indexes.
        for (int i = 0; i < this.size(); i++) {
            if (this.keyAt(i) != property.keyAt(i) ||
                    !this.valueAt(i).equals(property.valueAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int keyAt(int idx) {
        return props.keyAt(idx);
    }

    public String valueAt(int idx) {
        return props.valueAt(idx);
    }

    public String get(int ptag) {
        return props.get(ptag);
    }

    public void put(int ptag, String pval) {
        if (pval != null) {
            props.put(ptag, pval);
        }
    }

    public int getInteger(int ptag) {
        String p = props.get(ptag);
        // Missing, empty and non-numeric text all read as 0, so a stored 0 cannot be told apart
        // from an absent tag; contains answers that.
        if (p == null || p.equals("")) {
            return 0;
        }
        try {
            return Integer.parseInt(p);
        } catch (Exception e) {
            return 0;
        }
    }

    public void put(int ptag, int pval) {
        props.put(ptag, "" + pval);
    }

    public long getLong(int ptag) {
        String p = props.get(ptag);
        if (p == null || p.equals("")) {
            return 0L;
        }
        try {
            return Long.parseLong(p);
        } catch (Exception e) {
            return 0L;
        }
    }

    public void put(int ptag, long pval) {
        props.put(ptag, "" + pval);
    }

    public int size() {
        return props.size();
    }

    public void clear() {
        props.clear();
    }

    public Property duplicate() {
        Property property = new Property();
        for (int i = 0; i < props.size(); i++) {
            property.put(props.keyAt(i), props.valueAt(i));
        }
        return property;
    }

    public void remove(int ptag) {
        props.remove(ptag);
    }

    public void merge(Property property) {
        for (int i = 0; i < property.size(); i++) {
            // Tags present in both take the argument's value.
            props.put(property.props.keyAt(i), property.props.valueAt(i));
        }
    }

    public String toString() {
        return props.toString();
    }

    public boolean contains(int ptag) {
        return props.indexOfKey(ptag) >= 0;
    }

}
