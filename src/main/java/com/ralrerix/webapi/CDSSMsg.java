/*
 * Builds and parses messages that start with a fixed 68-byte header followed by packed body
 * fields, all held in one message buffer. To send, SetHeaderFields clears the buffer and writes
 * the header ints at fixed offsets, with byte order flipped by intToOppositeEndianBytes; the Pack
 * calls append body fields; SendToChannel rewrites the leading size word and writes the buffer
 * out. To receive, ReadFromChannel either reads the whole message and moves the cursor past the
 * header, or, when a content consumer is set, reads only the header and streams the body to that
 * consumer. In that second case the checkout obtained from addRef is kept until it is replaced or
 * releaseConnection closes it. For command 92 with a nonzero encryption protocol in the user data,
 * strings are encrypted when packed and decrypted when unpacked.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Optional;

class CDSSMsg {
	/**
	 * Holds both header and body; every header getter and setter reads or writes this buffer's
	 * backing array in place.
	 */
	private MSIMsgBuf mMsgBuf = null;
	private IContentConsumer contentConsumer;
	/**
	 * Stays -1 until ReadHeader finds a body length word after the header.
	 */
	private int contentLength = -1;
	/**
	 * Present only after a header with a nonnegative result code was read; the consumer streams
	 * from this connection.
	 */
	private Optional<CDSSXMLClusterNode.CheckoutConnection> mCheckoutConnection = Optional.empty();
	private CDSSXMLClusterNode node;
	/**
	 * Added to the buffer offset when SetHeader writes the size word.
	 */
	private int extraLength;
	private CDSSMsg() {
		super();

		mMsgBuf = MSIMsgBuf.getInstance();
	}

	/**
	 * Copies references, not contents, so both messages share one buffer and one checkout holder;
	 * releaseConnection on one empties only that message's Optional, while the other still refers
	 * to the closed checkout.
	 */
	void Clone(CDSSMsg source) {
		mMsgBuf = source.mMsgBuf;
		contentConsumer = source.contentConsumer;
		contentLength = source.contentLength;
		mCheckoutConnection = source.mCheckoutConnection;
		node = source.node;
		extraLength = source.extraLength;
	}

	/**
	 * Unlike releaseConnection, drops the checkout reference without calling close on it.
	 */
	void reset() {
		mMsgBuf = MSIMsgBuf.getInstance();
		contentConsumer = null;
		contentLength = -1;
		mCheckoutConnection = Optional.empty();
		node = null;
		extraLength = 0;
	}

	private byte[] GetBuf(IntWrapper size) {
		byte[] tmp = mMsgBuf.GetBuf();
		size.setInt(mMsgBuf.GetSize());
		return tmp;
	}

	private byte[] GetBuf(IntWrapper size, IntWrapper offset) {
		byte[] tmp = mMsgBuf.GetBuf();
		size.setInt(mMsgBuf.GetSize());
		offset.setInt(mMsgBuf.GetOffset());
		return tmp;
	}

	int getCookie() {
		return getIntFromBuffer(CookieOffset);
	}

	/**
	 * Reads 16 bytes as four 4-byte groups and emits each group from its last byte to its first,
	 * e.g. bytes 00 01 02 03 are appended as 03 02 01 00.
	 */
	private String getDSSIDFromBuffer(int pos) {
		byte[] buf1 = GetBuf(new IntWrapper());
		StringBuffer sb = new StringBuffer(32);

		for (int i = 0; i < (16 / 4); i++) {
			for (int j = 3; j >= 0; j--)
				sb.append(CDSSXMLServerSessionImpl.hexify(buf1[pos + (i * 4)
				        + j]));
		}
		return sb.toString();
	}

	static CDSSMsg getInstance() {
		return new CDSSMsg();
	}

	/**
	 * Returns 0 when the buffer has no backing array.
	 */
	private int getIntFromBuffer(int pos) {
		byte[] buf = GetBuf(new IntWrapper());
		if (buf != null)
			return EndianLib.toInt(buf, pos);
		else
			return 0;
	}

	int getJobID() {
		return getIntFromBuffer(JobIdOffset);
	}

	int getUserData() {
		return getIntFromBuffer(UserDataOffset);
	}

	int getCommandID() {
		return getIntFromBuffer(CommandIdOffset);
	}

	String getMessageID() {
		String value = getDSSIDFromBuffer(MessageIdOffset);

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "getMessageID",
			        "Property value", value);
		}

		return value;
	}

	int getResultCode() {
		int value = getIntFromBuffer(ResultCodeOffset);

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "getResultCode",
			        "Property value", String.valueOf(value));
		}

		return value;
	}

	String getSessionID() {
		return getDSSIDFromBuffer(SessionIdOffset);
	}

	// Converts in a 2-char for one byte way, not packed together
	private byte[] hexStringToByteArray(String xml) {
		byte[] bytes = new byte[16];
		for (int i = 0; i < (16 / 4); i++)
			for (int j = 0; j < 4; j++)
				bytes[i * 4 + j] = (byte) ((Character.digit(xml.charAt(
				        (i * 4 + j) * 2), 16) << 4) | Character.digit(xml
				        .charAt((i * 4 + j) * 2 + 1), 16));
		return bytes;
	}

	/**
	 * Moves the cursor to the first byte after the header, so body unpacking or packing starts at
	 * the first field.
	 */
	void MsgBegin() {
		mMsgBuf.setPosition(HeaderSize);
	}

	void PackString(String value, String type, int indent)
	        throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "PackString",
			        "ENTRY", value);
		}

		try {
			boolean encrypt = false;
			int userData = getUserData();
			final int dataFormat = UserData.getDataFormat(userData);

			// Encryption depends on the header already set: only command 92 with a nonzero
			// protocol in the user data is encrypted.
			if (getCommandID() == 92) {
				// only do encryption when this is a define window command.
				if (UserData.getEncryptionProtocol(userData) != 0) {
					encrypt = true;
					switch (dataFormat) {
					// The encrypted UTF-16 form is packed as raw bytes, matching the binary read
					// in UnPackString.
					case 1: // UTF-16
						try {
							// write as binary, no encoding issues
							byte[] encryptedBytes = CDSSXMLCommand.converter
							        .encrypt2Bytes(value, EnumCipher.AES);
							mMsgBuf.PackBytes(encryptedBytes);
						} catch (Exception xce) {
							// Any encryption failure becomes one fixed, localized error with the
							// original cause attached.
							MSTRWebAPIException re = new MSTRWebAPIException(
							        ErrorMsgLib
							                .getAndFormatString(-2147209124),
							        -2147209124);
							re.setCause(xce);
							Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
							        "PackString", "EXCEPTION", re);
							throw re;
						}
						break;
					default:
						String expectedNull = "";
						try {
							expectedNull = CDSSXMLCommand.converter.encrypt(
							        value, type, indent);
						} catch (Exception e) {
							MSTRWebAPIException re = new MSTRWebAPIException(
							        ErrorMsgLib
							                .getAndFormatString(-2147209124),
							        -2147209124);
							re.setCause(e);
							Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
							        "PackString", "EXCEPTION", re);
							throw re;
						}
						mMsgBuf.PackString(expectedNull);
						break;
					}
				}
			}
			// Covers every other command, and command 92 with protocol 0.
			if (encrypt == false)
				mMsgBuf.PackString(value);

		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "PackString",
				        "RETURN");
			}
		}

	}

	void putCookie(int cookie) {
		putIntToBuffer(cookie, CookieOffset);
	}

	/**
	 * Overwrites four bytes at pos in place, using the flipped byte order that SetHeaderFields
	 * also uses.
	 */
	private void putIntToBuffer(int val, int pos) {
		byte[] buf = GetBuf(new IntWrapper());
		byte[] tmp = EndianLib.intToOppositeEndianBytes(val);
		System.arraycopy(tmp, 0, buf, pos, 4);
	}

	void putJobID(int jobID) {
		putIntToBuffer(jobID, JobIdOffset);
	}

	/**
	 * Without a consumer the whole message lands in the buffer; with one, only the header does and
	 * the body goes straight to the consumer.
	 */
	void ReadFromChannel(CDSSXMLClusterNode.CheckoutConnection cc) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "ReadFromChannel",
			        "ENTRY", new Object[] { cc.mConnection });

		try {
			if (contentConsumer == null) {
				mMsgBuf.ReadFromChannel(cc.mConnection);
				MsgBegin();
			} else {
				ReadHeader(cc);
				// A negative result code means ReadHeader already read the error body into the
				// buffer, so nothing is streamed.
				if (getResultCode() >= 0) {
					try {
						contentConsumer.consume(contentLength,
							cc.mConnection.getInputStream());
					} catch (Exception e) {
						// Consumer failures are flagged as not to be retried, since part of the
						// stream may already be consumed.
						MSTRWebAPIException m = new MSTRWebAPIException("Consumer error");
						m.setCause(e);
						m.setNoRetry(true);
						throw m;
					}
				}
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME,
				        "ReadFromChannel", "RETURN");
		}
	}

	void ReadHeader(CDSSXMLClusterNode.CheckoutConnection cc) throws MSTRWebAPIException {
		// Reset first, so a header without a length word leaves -1 rather than the previous
		// message's value.
		contentLength = -1;
		mMsgBuf.ReadHeader(cc.mConnection, HeaderSize);
		// The encoding is taken from the user data just read, so later string unpacking decodes
		// with the server's choice.
		mMsgBuf.setEncoding(ServerEncoding.getEncoding(UserData
				.getEncoding(getUserData())));
		if (getResultCode() >= 0) {
			// A body exists only when the message size exceeds the header; its first four bytes
			// give the content length.
			if (mMsgBuf.getMessageSize() > HeaderSize) {
				byte[] buf = new byte[4];

				mMsgBuf.read(buf, cc.mConnection, 0, 4);
				contentLength = EndianLib.toInt(buf, 0);
				if (contentLength < 0) {
					MSTRWebAPIException m = new MSTRWebAPIException("content length < 0");
					Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME, "ReadHeader", "EXCEPTION", m);
					throw m;
				}
			}
			// The previous checkout is closed before the new reference is stored, so at most one
			// is held.
			if (mCheckoutConnection.isPresent())
				mCheckoutConnection.get().close();
			mCheckoutConnection = Optional.of(cc.addRef());
		} else {
			// On an error result the rest is read into the buffer and the cursor is placed after
			// the header so the error fields can be unpacked.
			mMsgBuf.ReadData(cc.mConnection);
			MsgBegin();
		}
	}

	void SendToChannel(Connection connection) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "SendToChannel",
			        "ENTRY", connection);

		try {
			SetHeader();
			mMsgBuf.SendToChannel(connection);
		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME,
				        "SendToChannel", "RETURN");
		}
	}

	/**
	 * The size word at offset 0 becomes the buffer offset plus extraLength, e.g. offset 88 and
	 * extraLength 12 write 100.
	 */
	private void SetHeader() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "SetHeader",
			        "ENTRY");

		IntWrapper size = new IntWrapper();
		IntWrapper offset = new IntWrapper();
		byte[] buf = GetBuf(size, offset);
		byte[] data = EndianLib.intToOppositeEndianBytes(offset.getInt()+extraLength);
		System.arraycopy(data, 0, buf, 0, 4);
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "SetHeader",
			        "RETURN");
	}

	void SetHeaderFields(int commandID, int serverContextID, String sessionID,
	        int cookie, int udata, int lcid) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger
			        .logp(Level.FINER, CDSSMsg.CLASSNAME, "SetHeaderFields",
			                "ENTRY", new Object[] { String.valueOf(commandID),
			                        String.valueOf(serverContextID), sessionID,
			                        String.valueOf(cookie), String.valueOf(udata),
			                        String.valueOf(lcid) });
		}

		try {
			// Clearing first ensures AllocBuf reserves the header at the start of an empty buffer.
			mMsgBuf.Clear();
			OutputStream os = mMsgBuf
			        .AllocBuf(HeaderSize);
			byte[] buf = new byte[HeaderSize];
			// The size word starts as the header size; SetHeader replaces it just before sending.
			byte[] tmp = EndianLib.intToOppositeEndianBytes(HeaderSize);

			System.arraycopy(tmp, 0, buf, 0, 4);
			tmp = EndianLib.intToOppositeEndianBytes(lcid);
			System.arraycopy(tmp, 0, buf, LocaleOffset, 4);
			tmp = EndianLib.intToOppositeEndianBytes(cookie);
			System.arraycopy(tmp, 0, buf, CookieOffset, 4);
			tmp = EndianLib.intToOppositeEndianBytes(udata);
			System.arraycopy(tmp, 0, buf, UserDataOffset, 4);
			tmp = EndianLib.intToOppositeEndianBytes(commandID);
			System.arraycopy(tmp, 0, buf, CommandIdOffset, 4);
			tmp = EndianLib.intToOppositeEndianBytes(serverContextID);
			System.arraycopy(tmp, 0, buf, ServerContextIDOffset, 4);
			// A null or empty session ID leaves the 16 session bytes zero.
			if (sessionID != null && !sessionID.equals("")) {
				tmp = hexStringToByteArray(sessionID);
				System.arraycopy(tmp, 0, buf, SessionIdOffset, 16);
				// Reversing each 4-byte group means getDSSIDFromBuffer, which reads groups back to
				// front, returns the original hex order: "00010203…" is stored as 03 02 01 00 and
				// read back as 00 01 02 03.
				for (int i = 0; i < 16; i += 4)
					EndianLib.swapEndianOfFourBytes(buf, SessionIdOffset + i);
			}

			// update the encoding based on userdata
			setEncoding(ServerEncoding.getEncoding(UserData.getEncoding(udata)));

			// A write failure is logged but not rethrown, so the method still returns normally.
			_io_ : {
				try {
					os.write(buf);
				} catch (IOException e) {
					MSTRWebAPIException mstre = new MSTRWebAPIException(
					        e.getMessage(), 0, e);
					Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
					        "SetHeaderFields",
					        "Error writing header of message buffer", mstre);
				}

			}
		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME,
				        "SetHeaderFields", "RETURN");
		}
	}

	byte[] UnPackBinary(IntWrapper size) throws MSTRWebAPIException {
		byte[] result = null;

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackBinary",
			        "ENTRY", (IntWrapper) null);
		}

		try {
			// A null wrapper is rejected before anything is read, so the buffer cursor stays
			// unmoved.
			if (null == size) {
				MSTRWebAPIException mstre = new MSTRWebAPIException(
				        "null IntWrapper passed as an argument");
				Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
				        "UnPackBinary", "EXCEPTION", mstre);
				throw mstre;
			}

			int s = mMsgBuf.UnPackBinarySize();

			// Only a negative size is rejected here; zero passes through to UnPackBinary.
			if (s < 0) {
				MSTRWebAPIException mstre = new MSTRWebAPIException(
				        "Size of binary object invalid - buffer was <=0. Returning null");
				Log.logger.logp(Level.WARNING, CDSSMsg.CLASSNAME,
				        "UnPackBinary", "EXCEPTION", mstre);
				throw mstre;
			}

			try {
				result = mMsgBuf.UnPackBinary();
			} catch (MSTRWebAPIException mstre) {
				// Any failure from the buffer is reported as one fixed, localized error code.
				MSTRWebAPIException m = new MSTRWebAPIException(
				        ErrorMsgLib
				                .getAndFormatString(-2147208427),
				        -2147208427);

				Log.logger.logp(Level.WARNING, CDSSMsg.CLASSNAME,
				        "UnPackBinary", "EXCEPTION", m);
				throw m;
			}
			// The size is written only after a successful unpack.
			size.setInt(s);
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackBinary",
				        "RETURN", new Object[] { size, result });
		}
	}

	int UnPackBinarySize() throws MSTRWebAPIException {
		int result = Integer.MIN_VALUE;

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME,
			        "UnPackBinarySize", "ENTRY");

		try {
			result = mMsgBuf.UnPackBinarySize();
			// Negative and zero sizes are both reported as 0.
			if (result <= 0)
				result = 0;
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME,
				        "UnPackBinarySize", "RETURN", String.valueOf(result));
		}
	}

	int UnPackInt() throws MSTRWebAPIException {
		int result = Integer.MIN_VALUE;

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackInt",
			        "ENTRY");
		}

		try {
			result = mMsgBuf.UnPackInt();
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackInt",
				        "RETURN", String.valueOf(result));
			}
		}

	}

	String UnPackString() throws MSTRWebAPIException {
		boolean decrypt = false;
		int userData = getUserData();
		final int dataFormat = UserData.getDataFormat(userData);

		// Mirrors PackString: decryption applies only to command 92 with a nonzero protocol.
		if (getCommandID() == 92) {
			if (UserData.getEncryptionProtocol(userData) != 0) {
				decrypt = true;
				// Reject a message encryption level above the supported one
				if (UserData.getEncryptionLevel(userData) > UserData
				        .getEncryptionLevel()) {
					MSTRWebAPIException msi = new MSTRWebAPIException(
					        ErrorMsgLib
					                .getAndFormatString(-2147217356),
					        -2147217356);
					Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
					        "UnPackString", "EXCEPTION", msi);
					throw msi;
				}
			}
		}

		if (decrypt) {
			String expectedNull = "";
			switch (dataFormat) {
			case 1: // UTF-16(LE)

				// With no bytes left to read, the method returns an empty string.
				if (!isThereData())
					break;
				byte[] r = mMsgBuf.UnPackBinary();

				ByteArrayInputStream bais = new ByteArrayInputStream(r);
				if (r.length > 0) {
					BufferedReader br = null;
					try {
						StringBuilder sb = new StringBuilder();
						InputStream isr = CDSSXMLCommand.converter
						        .createDecryptionInputStream(bais, r.length);
						// The decrypted bytes are read as UTF-16LE without a byte order mark, line
						// by line, with "\n" added after each line, so "a\r\nb" becomes "a\nb\n".
						br = new BufferedReader(new InputStreamReader(isr,
						        "UnicodeLittleUnmarked"));
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line).append("\n");
						}
						expectedNull = sb.toString();
					} catch (Exception e) {
						MSTRWebAPIException m = new MSTRWebAPIException(
						        ErrorMsgLib
						                .getAndFormatString(-2147209123),
						        -2147209123);
						m.setCause(e);
						Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
						        "UnPackString", "EXCEPTION", m);
						throw m;
					} finally {
						if (br != null)
							try {
								br.close();
							} catch (Exception ef) {
							}
					}
				}
				break;
			default:

				// A null or empty packed string returns "" without calling the decrypter.
				String strWeb1 = mMsgBuf.UnPackString();
				if ((strWeb1 == null) || (strWeb1.length() == 0)) {
					return "";
				}

				try {
					expectedNull = CDSSXMLCommand.converter.decrypt(strWeb1);
				} catch (Exception xce) {
					MSTRWebAPIException msi = new MSTRWebAPIException(
					        ErrorMsgLib
					                .getAndFormatString(-2147209123),
					        -2147209123);
					msi.setCause(xce);
					Log.logger.logp(Level.SEVERE, CDSSMsg.CLASSNAME,
					        "UnPackString", "EXCEPTION", msi);
					throw msi;
				}

				// A null decryption result is only logged, and null is returned to the caller.
				if (expectedNull == null) {
					// decryption returned a null string
					Log.logger
					        .logp(Level.SEVERE, CDSSMsg.CLASSNAME,
					                "UnPackString",
					                "Decryption of encrypted string returned null result");
				}
				break;
			}
			return expectedNull;
		} else {
			// Unencrypted string

			String strWeb = mMsgBuf.UnPackString();
			return strWeb;
		}
	}

	String UnPackWChar() throws MSTRWebAPIException {
		String result = null;

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackWChar",
			        "ENTRY");

		try {
			result = mMsgBuf.UnPackWChar();
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINER))
				Log.logger.logp(Level.FINER, CDSSMsg.CLASSNAME, "UnPackWChar",
				        "RETURN", result);
		}
	}

	/**
	 * True while the cursor is short of the buffer size, i.e. unread bytes remain.
	 */
	boolean isThereData() {
		return mMsgBuf.GetSize() > mMsgBuf.GetOffset();
	}

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSMsg";

	/**
	 * Header layout: size word at 0, then 4-byte ints, except the session ID at 8 to 23 and the
	 * message ID at 52 to 67.
	 */
	static final int LocaleOffset = 4;

	static final int SessionIdOffset = 8;
	static final int CookieOffset = 24;
	static final int UserDataOffset = 28;
	static final int JobIdOffset = 32;
	static final int ExecutionFlagOffset = 36;
	static final int ResultCodeOffset = 40;
	static final int CommandIdOffset = 44;
	static final int ServerContextIDOffset = 48;
	static final int MessageIdOffset = 52;

	/**
	 * Equals 52 plus the 16 bytes of the message ID.
	 */
	static final int HeaderSize = 68;

	/**
	 * Reads the size word at offset 0, which SetHeader rewrites on send.
	 */
	int getSize() {
		return getIntFromBuffer(0);
	}

	void setConsumer(IContentConsumer consumer) {
		contentConsumer = consumer;
	}

	IContentConsumer getConsumer() {
		return contentConsumer;
	}

	private MSIMsgBuf getBuf() {
		return mMsgBuf;
	}

	/**
	 * 	@returns true if the encoding has been explicitly set false if setEncoding
	 *  hasn't been called.
	*/
	boolean wasEncodingSet() {
		return (getBuf().getEncoding() != null);
	}

	/**
	 * 	@return Returns the encoding use by the message buffer.
	 *
	 */
	String getEncoding() {
		// An encoding set on the buffer wins; otherwise data format 1 means UTF-16LE without a
		// byte order mark, and every other format is mapped from the user data encoding field.
		String encoding = null;
		if (getBuf().getEncoding() != null) {
			encoding = getBuf().getEncoding();
		} else {
			switch (UserData.getDataFormat(getUserData())) {
				case 1: // UTF-16
					encoding = "UnicodeLittleUnmarked";
					break;
				default:
					encoding = ServerEncoding.getEncoding(UserData
					        .getEncoding(getUserData()));
					break;
			}
		}
		return encoding;
	}

	void setEncoding(String encoding) throws MSTRUncheckedException {
		getBuf().setEncoding(encoding);
	}

	int getContentLength() {
		return contentLength;
	}

	/**
	 * Null whenever no checkout is held.
	 */
	Connection getConnection() {
		return mCheckoutConnection.isPresent() ? mCheckoutConnection.get().mConnection : null;
	}

	void setClusterNode(CDSSXMLClusterNode node) {
		this.node = node;
	}

	/**
	 * Does nothing if no checkout is held; otherwise it closes it and clears the node and the
	 * content length.
	 */
	void releaseConnection() {
		if (mCheckoutConnection.isPresent()) {
			mCheckoutConnection.get().close();
			mCheckoutConnection = Optional.empty();
			node = null;
			contentLength = -1;
		}
	}
	void setExtraLength(int length) {
		extraLength = length;	
	}
}
