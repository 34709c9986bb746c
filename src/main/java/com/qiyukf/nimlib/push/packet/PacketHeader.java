/*
 * Holds the header of one protocol packet and writes or reads it in a fixed order: varint packet
 * length, service byte, command byte, two-byte serial, tag byte and, when the tag's result-code
 * bit is set, a two-byte result code. The tag byte also carries a compression bit, and the two
 * flags change only through the set and clear helpers or setResCode. Instances are mutable:
 * duplicate gives an independent copy, and reset clears the per-packet fields for reuse.
 */
package com.qiyukf.nimlib.push.packet;

import com.qiyukf.nimlib.push.packet.marshal.Marshallable;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

public class PacketHeader implements Marshallable {
    /**
     * Counts the service byte, the command byte, two serial bytes and the tag, and leaves out the
     * varint length.
     */
    public static final int MIN_LENGTH = 5;
    /**
     * Tag bit 0 marks a compressed body, and bit 1 marks a result code present on the wire.
     */
    public static final byte COMPRESSED = 1;
    public static final byte RESCODE = 1 << 1;


    private byte serviceId;
    private byte commandId;
    private short serialId;
    /**
     * 200 is kept when the tag has no result-code bit, because nothing is read into it then.
     */
    private short resCode = 200;
    private byte tag;
    private int packetLength;


    public PacketHeader() {

    }

    public PacketHeader(byte serviceId, byte commandId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    public PacketHeader duplicate() {
        PacketHeader newHeader = new PacketHeader();
        newHeader.serviceId = serviceId;
        newHeader.commandId = commandId;
        newHeader.serialId = serialId;
        newHeader.tag = tag;
        newHeader.packetLength = packetLength;
        newHeader.resCode = resCode;
        return newHeader;
    }

    /**
     * Service, command and serial survive. Clearing the tag also drops both flags, so resCode is
     * no longer written.
     */
    public void reset() {
        resCode = 200;
        tag = 0;
        packetLength = 0;
    }

    @Override
    public void marshal(Pack p) {
        p.putVarInt(packetLength);
        p.putByte(serviceId);
        p.putByte(commandId);
        p.putShort(serialId);
        p.putByte(tag);
        if (hasRescode()) {
            p.putShort(resCode);
        }
    }

    @Override
    public void unmarshal(Unpack p) {
        packetLength = p.popVarInt();
        serviceId = p.popByte();
        commandId = p.popByte();
        serialId = p.popShort();
        tag = p.popByte();
        // The tag read just above decides whether two more bytes follow.
        if (hasRescode()) {
            resCode = p.popShort();
        }
    }

    public boolean isCompressed() {
        return (tag & COMPRESSED) != 0;
    }

    public boolean hasRescode() {
        return (tag & RESCODE) != 0;
    }

    public void setCompressed() {
        tag |= COMPRESSED;
    }

    public void setRescodeFlag() {
        tag |= RESCODE;
    }

    public void clearCompressed() {
        tag &= ~COMPRESSED;
    }

    public void clearRescodeFlag() {
        tag &= ~RESCODE;
    }

    /**
     * For example, tag 2 gives 7 bytes and tag 1 gives 5.
     */
    public int size() {
        return hasRescode() ? MIN_LENGTH + 2 : MIN_LENGTH;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public short getSerialId() {
        return serialId;
    }

    public void setSerialId(short serialId) {
        this.serialId = serialId;
    }

    public short getResCode() {
        return resCode;
    }

    public void setResCode(short resCode) {
        // Sets the flag so that marshal writes the code.
        tag |= RESCODE;
        this.resCode = resCode;
    }

    public byte getTag() {
        return tag;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PacketHeader [");
        builder.append("SID ").append(serviceId);
        builder.append(" , CID ").append(commandId);
        builder.append(" , SER ").append(serialId);
        builder.append(" , RES ").append(resCode);
        builder.append(" , TAG ").append(tag);
        builder.append(" , LEN ").append(getPacketLength());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Round-trip demo: the tag stays 0, so no result code is written and h2 keeps 200.
     */
    public static void main(String... args) {

        PacketHeader header = new PacketHeader();
        header.setCommandId((byte) 1);
        header.setPacketLength(1);
        header.setSerialId((short) 100);
        header.setServiceId((byte) 22);
        Pack p = new Pack();
        header.marshal(p);
        Unpack up = new Unpack(p.getBuffer());
        PacketHeader h2 = new PacketHeader();
        h2.unmarshal(up);

        System.out.println(h2.getPacketLength() + "\n" + h2);
    }


}
