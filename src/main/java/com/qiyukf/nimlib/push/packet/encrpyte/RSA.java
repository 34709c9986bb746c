/*
 * Encrypts a byte range with RSA and PKCS#1 padding, splitting it into 117-byte blocks. Each
 * block's 128-byte ciphertext goes into its own slot in one buffer. An invalid range or any cipher
 * exception yields null.
 */
package com.qiyukf.nimlib.push.packet.encrpyte;

import java.security.PublicKey;

import javax.crypto.Cipher;

public class RSA {
	public static byte[] encrypt(PublicKey key, byte[] data, int start, int len) {
		if(data == null || start < 0 || len < 0 || (start + len > data.length)) {
			return null;
		}
		/* RSA 传输包协议格式规定
		**   最大加密字节数，超出最大字节数需要分组加密
		**   加密数据长度 <= 模长(128) - 11, PKCS1-padding分组填充字段占11个字节
		** */
		try {  
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blocksize = 117;
			int multiBlockDataLen = 128; // 分块加密之后需要的最小字节数
			// The buffer has one 128-byte slot per block, ceil(len/117). For example, len 200
			// gives 2 slots, or 256 bytes.
			byte[] buf = new byte[multiBlockDataLen * (((len - 1) / blocksize) + 1)]; // [Waring]数组长度需要最少需要分块加密分组的倍数
			for (int index = start, block = 0; index < start + len; index += blocksize, block++) {
				// The last block takes the remainder. For len 200, block 1 gets 83 bytes.
				int blockLen = Math.min(len - block * blocksize, blocksize);
				byte[] tmp = cipher.doFinal(data, index, blockLen);
				System.arraycopy(tmp, 0, buf, block * multiBlockDataLen, tmp.length);
			} 
			return buf;  
		} catch(Exception e) {  
		}  
			 return null;  
	}

}
