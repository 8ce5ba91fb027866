/*
 * Reads little-endian 32- and 64-bit integers from a buffered stream, using the same byte order
 * that DataWriter writes.
 */
package com.prilevel.debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataReader {
	final BufferedInputStream input;

	public DataReader(InputStream stream) {
		input = new BufferedInputStream(stream);
	}

	public void close() throws IOException {
		input.close();
	}

	public int readInt() throws IOException {
		int b1 = input.read() & 0xFF;
		int b2 = input.read() & 0xFF;
		int b3 = input.read() & 0xFF;
		int b4 = input.read() & 0xFF;
		// The first byte read is the least significant, so bytes 04 03 02 01 give 0x01020304.
		return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
	}

	public long readLong() throws IOException {
		// The mask drops sign extension, so a negative low word cannot set any of the high 32
		// bits.
		long b1 = readInt() & 0xFFFFFFFFL;
		long b2 = readInt();
		return b1 | (b2 << 32);
	}
}
