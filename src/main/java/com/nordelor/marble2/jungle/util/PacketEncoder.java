package com.nordelor.marble2.jungle.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketEncoder {

	// Writes a type tag of 1 followed by the value; returns { -1 } on failure
	public static byte[] encode(int value) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(buffer);
			// Both ints are big-endian, so encode(5) gives the eight bytes 00 00 00 01 00 00 00
			// 05.
			dos.writeInt(1);
			dos.writeInt(value);
			buffer.flush();
			return buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[] { (byte) -1 };
	}
}
