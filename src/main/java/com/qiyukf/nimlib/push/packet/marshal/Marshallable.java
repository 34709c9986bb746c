/*
 * Contract for types that serialize into a Pack and deserialize from an Unpack.
 */
package com.qiyukf.nimlib.push.packet.marshal;

import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

public interface Marshallable {
    void marshal(Pack pack);

    void unmarshal(Unpack unpack);
}
