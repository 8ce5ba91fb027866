/*
 * Writes ints and longs as little-endian bytes through a buffer, and output may stay buffered
 * until closeStream flushes it.
 */
package com.prilevel.debug;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataWriter {
	final BufferedOutputStream out;

	public DataWriter(OutputStream stream) {
		out = new BufferedOutputStream(stream);
	}

	public void closeStream() throws IOException {
		out.flush();
		out.close();
	}

	public void writeInt(int v) throws IOException {
		// The low byte goes first, so 0x01020304 is written as 04 03 02 01.
		out.write((v >> 0) & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	public void writeLong(long v) throws IOException {
		// The low word goes first, which matches DataReader.readLong.
		writeInt((int) ((v >> 0) & 0xffffffffL));
		writeInt((int) ((v >> 32) & 0xffffffffL));
	}
}
