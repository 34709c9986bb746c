/*
 * Carries a marshaled packet header and body across a process boundary as a Parcelable, splitting
 * bodies larger than 128 KiB into several parcels and joining them again on receipt. The sender
 * builds one from a request or a raw response, calls split, and writes each returned piece. Every
 * piece carries the shared id, and only the first also carries the header and the total body
 * length. On the receiving side CREATOR passes each parcel to Transport, which keeps unfinished
 * packets in a static map keyed by id and yields null until every byte has arrived.
 */
package com.qiyukf.nimlib.ipc.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.packet.PacketHeader;
import com.qiyukf.nimlib.push.packet.pack.Pack;
import com.qiyukf.nimlib.push.packet.pack.Unpack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PacketData implements Parcelable {

    /**
     * Marshaled header bytes; null on continuation pieces and when a read parcel had no header.
     */
    private ByteBuffer header;
    private ByteBuffer body;
    /**
     * Total body length, set by split on the first piece and read back from the parcel; it stays
     * zero on continuation pieces, which is how accumulate tells the two kinds apart.
     */
    private int length;
    /**
     * Shared by all pieces of one packet and used as the key for reassembly.
     */
    public int id;

    public PacketData(Request request) {
        id = IdGenerator.getId();

        Pack pack = new Pack();
        request.getPacketHeader().marshal(pack);
        header = pack.getBuffer();

        Pack bodyPack = request.packRequest();
        if (bodyPack != null) {
            body = bodyPack.getBuffer();
        } else {
            // An empty buffer rather than null, because write and integrate use body without a
            // null check.
            body = ByteBuffer.allocate(0);
        }
    }

    public PacketData(Response.Raw rawData) {
        id = IdGenerator.getId();

        Pack pack = new Pack();
        rawData.header.marshal(pack);
        header = pack.getBuffer();

        if (rawData.body != null) {
            body = rawData.body.getBuffer();
        } else {
            body = ByteBuffer.allocate(0);
        }
    }

    private PacketData() {
    }

    private int bodyLength() {
        // Counts bytes from position to limit, so a partly read body is measured from its current
        // position.
        return body.remaining();
    }

    public List<PacketData> split() {
        return Transport.prepareTransport(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Transport.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Decodes a new PacketHeader from the stored bytes on every call; continuation pieces have no
     * header and give null.
     */
    public PacketHeader getHeader() {
        if (header == null) {
            return null;
        }

        PacketHeader packetHeader = new PacketHeader();
        packetHeader.unmarshal(new Unpack(header));

        return packetHeader;
    }

    public ByteBuffer getBody() {
        return body;
    }

    public static final Creator<PacketData> CREATOR = new Creator<PacketData>() {
        @Override
        public PacketData createFromParcel(Parcel source) {
            // Returns null while pieces are still missing. When it returns a packet, flip sets
            // position to 0 and limit to the bytes received, so the body is ready to read.
            PacketData packetData = Transport.accumulate(source);
            if (packetData != null) {
                packetData.body.flip();
            }
            return packetData;
        }

        @Override
        public PacketData[] newArray(int size) {
            return new PacketData[size];
        }
    };

    private static final class IdGenerator {
        /**
         * Starts at 0, so the first id handed out is 1.
         */
        private static AtomicInteger id = new AtomicInteger(0);

        public static int getId() {
            return id.incrementAndGet();
        }
    }

    private static class Transport {

        private static SparseArray<PacketData> accumulation = new SparseArray<>();
        private static final int MAX_PACKET_LENGTH = 128 * 1024;

        static List<PacketData> prepareTransport(PacketData data) {
            //make it remember how large the body has been
            data.length = data.bodyLength();

            // Ceiling division: a length of 300000 gives 299999 / 131072 = 2, plus 1, so 3 pieces;
            // a length of 0 gives -1 / 131072 = 0 in Java, so 1 piece.
            int packetCount = (data.length - 1) / MAX_PACKET_LENGTH + 1;
            List<PacketData> list = new ArrayList<>(packetCount);

            list.add(data);
            for (int i = 1; i < packetCount; i++) {
                PacketData packetData = new PacketData();
                packetData.id = data.id;
                // The duplicate shares the bytes but has its own position, offset by i times
                // 131072; write then takes at most 131072 bytes from there.
                packetData.body = data.body.duplicate();
                packetData.body.position(data.body.position() + i * MAX_PACKET_LENGTH);
                list.add(packetData);
            }

            return list;
        }

        static PacketData accumulate(Parcel parcel) {
            PacketData packetData = read(parcel);

            // The whole body came in one parcel, or the body is empty.
            if (integrate(packetData)) {
                return packetData;
            }

            if (packetData.length > 0) {  //new packet arrived
                accumulation.put(packetData.id, packetData);
            } else { //a packet for accumulation arrived
                PacketData suspended = accumulation.get(packetData.id);
                if (suspended != null) {
                    // Appends at the stored buffer's position, so pieces must arrive in order; a
                    // continuation with no stored packet yields null.
                    suspended.body.put(packetData.body);
                    if (integrate(suspended)) {
                        accumulation.remove(suspended.id);
                        return suspended;
                    }
                }
            }

            return null;
        }

        static void write(Parcel parcel, PacketData packetData) {
            parcel.writeInt(packetData.id);
            //write header length and header if there exists
            if (packetData.header != null && packetData.header.remaining() > 0) {
                parcel.writeInt(packetData.header.limit());
                parcel.writeByteArray(packetData.header.array(), 0, packetData.header.limit());
            } else {
                parcel.writeInt(0);
            }
            //write total body length
            parcel.writeInt(packetData.length);
            //write stuff if there exists
            if (packetData.body.remaining() > 0) {
                // For the third piece of a 300000-byte body, 37856 bytes remain, so len is 37856.
                int len = Math.min(packetData.body.remaining(), MAX_PACKET_LENGTH);
                parcel.writeInt(len);
                writeByteArrayCompat(parcel, packetData.body.array(), packetData.body.position(), len);
            } else {
                parcel.writeInt(0);
            }
        }

        static PacketData read(Parcel parcel) {
            PacketData packetData = new PacketData();
            packetData.id = parcel.readInt();
            if (parcel.readInt() > 0) {
                packetData.header = ByteBuffer.wrap(parcel.createByteArray());
            }
            packetData.length = parcel.readInt();
            int len = parcel.readInt();
            if (len > 0) {
                byte[] body = parcel.createByteArray();
                if (packetData.length > 0) {
                    // The whole body is in this one piece; setting the position to the end marks
                    // it full for integrate.
                    if (packetData.length == len) {
                        packetData.body = ByteBuffer.wrap(body);
                        packetData.body.position(len);
                    } else {
                        // First of several pieces: for 300000 bytes this allocates 300000 and puts
                        // 131072, leaving the position at 131072.
                        packetData.body = ByteBuffer.allocate(packetData.length);
                        packetData.body.put(body);
                    }
                } else {
                    // Position 0 and limit len, so the put in accumulate copies exactly this
                    // chunk.
                    packetData.body = ByteBuffer.wrap(body, 0, len);
                }
            } else {
                packetData.body = ByteBuffer.allocate(0);
            }

            return packetData;
        }

        private static boolean integrate(PacketData packetData) {
            // After the third piece of the example the position reaches 300000, equal to the
            // length, so the packet is complete.
            return packetData.body.capacity() == 0 ||
                    (packetData.length > 0 && packetData.body.position() == packetData.length);
        }

    }

    private static void writeByteArrayCompat(Parcel parcel, byte[] array, int start, int len) {
        // From API level 11 the slice is written in place; otherwise it is first copied into a new
        // array of len bytes.
        if (Build.VERSION.SDK_INT >= 11) {
            parcel.writeByteArray(array, start, len);
        } else {
            byte[] toWrite = new byte[len];
            System.arraycopy(array, start, toWrite, 0, len);
            parcel.writeByteArray(toWrite);
        }

    }

}
