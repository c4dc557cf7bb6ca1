// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// Wire framing as the client's Connection, CDSSMsg, MSIMsgBuf, UserData and EndianLib write and read it.
package com.ralrerix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * One frame: a 68-byte little-endian header followed by the body. The same layout is used for
 * requests and replies.
 */
final class Frame {
	static final int HEADER_SIZE = 68;
	static final int SESSION_ID = 8;
	static final int COOKIE = 24;
	static final int USER_DATA = 28;
	static final int JOB_ID = 32;
	static final int RESULT = 40;
	static final int COMMAND_ID = 44;
	static final int CONTEXT_ID = 48;
	static final int MESSAGE_ID = 52;

	static final String NO_ID = "00000000000000000000000000000000";

	final byte[] header;
	final byte[] body;
	private int pos;

	Frame(byte[] header, byte[] body) {
		this.header = header;
		this.body = body;
	}

	/** Reads one whole frame, or returns null at a clean end of stream. */
	static Frame read(InputStream in) throws IOException {
		byte[] h = new byte[HEADER_SIZE];
		int n = in.readNBytes(h, 0, HEADER_SIZE);
		if (n == 0)
			return null;
		if (n < HEADER_SIZE)
			throw new IOException("short header: " + n + " bytes");
		int size = getInt(h, 0);
		if (size < HEADER_SIZE)
			throw new IOException("bad frame size " + size);
		byte[] b = new byte[size - HEADER_SIZE];
		new DataInputStream(in).readFully(b);
		return new Frame(h, b);
	}

	int command() { return getInt(header, COMMAND_ID); }
	int cookie() { return getInt(header, COOKIE); }
	int userData() { return getInt(header, USER_DATA); }
	String sessionId() { return getId(header, SESSION_ID); }

	/** Byte 3 of the user data: 0 is UTF-16LE, 1 is UTF-8 (the client's ServerEncoding codes). */
	int encodingCode() { return (userData() >>> 24) & 0xFF; }

	/** Byte 2 of the user data: non-zero when the body is link-encrypted. */
	int encryptionProtocol() { return (userData() >>> 16) & 0xFF; }

	static Charset charset(int encodingCode) {
		return encodingCode == 1 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16LE;
	}

	/** Reads the next length-prefixed string and skips its terminator; "" past the end. */
	String nextString(Charset cs) {
		if (pos + 4 > body.length)
			return "";
		int len = getInt(body, pos);
		pos += 4;
		if (len < 0 || len > body.length - pos)
			throw new IllegalArgumentException("string length " + len + " exceeds the frame");
		String s = new String(body, pos, len, cs);
		pos += len + (cs == StandardCharsets.UTF_8 ? 1 : 2);
		return s;
	}

	static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}

	/** A 16-byte id as four little-endian groups, read back as 32 upper-case hex digits. */
	static String getId(byte[] b, int off) {
		StringBuilder sb = new StringBuilder(32);
		for (int g = 0; g < 4; g++)
			for (int j = 3; j >= 0; j--)
				sb.append(String.format("%02X", b[off + g * 4 + j] & 0xFF));
		return sb.toString();
	}

	static void putId(byte[] b, int off, String id) {
		if (id == null || id.length() < 32)
			return;
		for (int g = 0; g < 4; g++)
			for (int j = 0; j < 4; j++)
				b[off + g * 4 + 3 - j] = (byte) Integer.parseInt(id.substring((g * 4 + j) * 2, (g * 4 + j) * 2 + 2), 16);
	}

	/** Builds a reply frame; the cookie and command id of the request are echoed. */
	static final class Reply {
		final byte[] header = new byte[HEADER_SIZE];
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private final Charset cs;
		private byte[] pendingTerminator = new byte[0];

		Reply(Frame request, int result, int userData) {
			cs = charset((userData >>> 24) & 0xFF);
			Frame.putInt(header, COOKIE, request.cookie());
			Frame.putInt(header, USER_DATA, userData);
			Frame.putInt(header, RESULT, result);
			Frame.putInt(header, COMMAND_ID, request.command());
			Frame.putInt(header, CONTEXT_ID, -1);
		}

		Reply sessionId(String id) { putId(header, SESSION_ID, id); return this; }
		Reply messageId(String id) { putId(header, MESSAGE_ID, id); return this; }
		Reply jobId(int id) { Frame.putInt(header, JOB_ID, id); return this; }

		Reply putInt(int v) {
			flushTerminator();
			byte[] b = new byte[4];
			Frame.putInt(b, 0, v);
			body.writeBytes(b);
			return this;
		}

		/**
		 * Length + bytes; the terminator is written only when something follows, so the last
		 * string suits both the buffered reader and the streamed reader (length + content).
		 */
		Reply putString(String s) {
			flushTerminator();
			byte[] b = s.getBytes(cs);
			byte[] len = new byte[4];
			Frame.putInt(len, 0, b.length);
			body.writeBytes(len);
			body.writeBytes(b);
			pendingTerminator = new byte[cs == StandardCharsets.UTF_8 ? 1 : 2];
			return this;
		}

		private void flushTerminator() {
			body.writeBytes(pendingTerminator);
			pendingTerminator = new byte[0];
		}

		void writeTo(OutputStream out) throws IOException {
			byte[] b = body.toByteArray();
			Frame.putInt(header, 0, HEADER_SIZE + b.length);
			out.write(header);
			out.write(b);
			out.flush();
		}
	}
}
