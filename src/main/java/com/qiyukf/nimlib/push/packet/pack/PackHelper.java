/*
 * Writes and reads structured values through Pack and Unpack: collections and maps become a varint
 * count followed by each element written by its runtime type, and string lists are read back the
 * same way. It also encodes, decodes and sizes base-128 varints, with seven data bits per byte,
 * the lowest group first, and the high bit set while more bytes follow.
 */
package com.qiyukf.nimlib.push.packet.pack;

import com.qiyukf.nimlib.push.packet.marshal.Marshallable;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PackHelper {

	public static void packCollection(Pack pack, Collection<?> collection) {
		// A null collection is written as count 0, the same as an empty one, so the reader cannot
		// tell them apart.
		if (null == collection) {
			pack.putVarInt(0);
			return;
		}
		pack.putVarInt(collection.size());
		for (Object object : collection) {
			packObjectInternal(pack, object);
		}
	}
	
	public static void packMap(Pack pack, Map<?, ?> map) {
		if (null == map) {
			pack.putVarInt(0);
			return;
		}
		pack.putVarInt(map.size());
		// Each entry is written as its key and then its value, in the map's own key iteration
		// order.
		for (Object key : map.keySet()) {
			Object v = map.get(key);
			packObjectInternal(pack, key);
			packObjectInternal(pack, v);
		}
	}
	
	private static void packObjectInternal(Pack pack, Object object) {
		if (object instanceof Integer) {
			pack.putInt((Integer) object);
		} else if (object instanceof Short) {
			pack.putShort((Short) object);
		} else if (object instanceof Long) {
			pack.putLong((Long)object);
		} else if (object instanceof String) {
			pack.putString((String) object);
		} else if (object instanceof Marshallable) {
			pack.putMarshallable((Marshallable) object);
		} else if (object instanceof Collection) {
			packCollection(pack, (Collection<?>)object);
		} else if (object instanceof byte[]) {
			pack.putVarbin((byte[])object);
		} else if (object instanceof Byte) {
			pack.putByte((Byte)object);
		} else {
			// Any other type, including a nested Map, is rejected here; a null element fails on
			// getClass with a NullPointerException.
			throw new IllegalArgumentException("unmarshallable type: " + object.getClass());
		}
	}
	
	public static void packObject(Pack pack, byte b) {
		pack.putByte(b);
	}
	
	public static void packObject(Pack pack, int i) {
		pack.putInt(i);
	}
	
	public static void packObject(Pack pack, long l) {
		pack.putLong(l);
	}
	
	public static Property unpackProperty(Unpack unpack) {
		Property property = new Property();
		unpack.popMarshallable(property);
		return property;
	}

	public static List<String> unpackStrings(Unpack unpack) {
		int len = unpack.popVarInt();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < len; ++i) {
			list.add(unpack.popString());
		}
		return list;
	}
	
	// 变长编码：每字节低7位为数据，最高位表示后面还有字节
	public static int bytesToLength(byte[] data) {
		int length = 0;
		int index = 0;
		int multiplier = 1;
		byte encoded;
		do {
			encoded = data[index];
			length += ((encoded & 127) * multiplier); 
			multiplier *= 128;
			index++;
		} while ((encoded & 0x80) != 0);
		return length;
	}

	/**
	 * Example: 300 gives 300 % 128 = 44 with 0x80 set (0xAC), then 2, so the bytes are AC 02; the
	 * 4-byte scratch array holds values up to 2^28-1.
	 */
	public static byte[] lengthToBytes(int length) {
		byte[] bytes = new byte[4];
		int pos = 0;
		do {
			byte b = (byte) (length % 128);
			length = length / 128;
			if (length > 0)
				b |= 0x80;
			bytes[pos++] = b;
		} while (length > 0);
		
		byte[] result = new byte[pos];
		System.arraycopy(bytes, 0, result, 0, pos);
		
		return result;
	}

	/**
	 * Counts the bytes lengthToBytes would emit, so 127 gives 1 and 128 gives 2.
	 */
	public static int getByteCount(int length) {
		int count = 0;
		do {
			length /= 128;
			count++;
		} while (length > 0);

		return count;
	}
	
	/**
	 * Decodes the same way as bytesToLength, but pulls the bytes from the Unpack one at a time.
	 */
	public static int popVarInt(Unpack unpack) {
		int length = 0;
		int multiplier = 1;
		byte encoded;
		do {
			encoded = unpack.popByte();
			length += ((encoded & 127) * multiplier); 
			multiplier *= 128;
		} while ((encoded & 0x80) != 0);
		return length;
	}
}
