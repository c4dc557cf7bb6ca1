/*
 * Exposes a server reply body as a character Reader that can be taken once, and manages the
 * connection the reply arrived on. The constructor and setMsg cache the result code and release
 * the connection at once when the body is empty. getReader wraps the connection's input in
 * MyStream, which caps reading at the content length, and decodes it either after decryption or
 * with the message's encoding. releaseConnection resets the socket when body bytes may remain
 * unread, then releases and forgets the message, after which getContentLength returns 0 and
 * getReader returns an empty reader.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

class CResultsAsStream implements IResultsAsStream {
	private static final String CLASSNAME = CResultsAsStream.class.getName();
	private CDSSMsg msg;
	/**
	 * Overwritten from the message by onSetMsg in the constructor before any caller can read it.
	 */
	private int resultCode = -9483;
	private MyStream myStream;

	CResultsAsStream(CDSSMsg msg) {
		this.msg = msg;
		onSetMsg();
	}

	/**
	 * Any connection still held by the previous message is released first; clearing myStream lets
	 * getReader be called again for the new message.
	 */
	void setMsg(CDSSMsg msg) {
		if (this.msg != null)
			if (this.msg.getConnection() != null)
				releaseConnection();
		this.msg = msg;
		this.myStream = null;
		onSetMsg();
	}

	private void onSetMsg() {
		resultCode = msg.getResultCode();
		if (msg.getContentLength() <= 0)
			releaseConnection();
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getContentLength() {
		if (msg == null)
			return 0;
		else
			return msg.getContentLength();
	}

	/**
	 * A second call is refused: the stream in use is released and an IllegalStateException, which
	 * none of the catches below handle, reaches the caller.
	 */
	public Reader getReader() throws MSTRWebAPIException {
		try {
			if (myStream != null) {
				releaseConnection(); // release current stream
				throw new IllegalStateException("Reader already obtained");
			}

			Reader ret;
			// An empty body or a released connection leaves nothing to read.
			if (msg == null)
				return new StringReader("");
			myStream = new MyStream(msg.getConnection().getInputStream(), msg.getContentLength());

			// Format 1 marks an encrypted body: it is decrypted over the capped stream and read as
			// UTF-16 little-endian without a byte-order mark; any other format is decoded with the
			// message's own encoding.
			switch (UserData.getDataFormat(msg.getUserData())) {
			case 1:
				// data encrypted
				InputStream decryptingStream = CDSSXMLCommand.converter.createDecryptionInputStream(myStream, msg
						.getContentLength());
				ret = new InputStreamReader(decryptingStream, "UnicodeLittleUnmarked");
				break;
			default:
				ret = new InputStreamReader(myStream, msg.getEncoding());
			}

			return ret;
		} catch (UnsupportedEncodingException ux) {
			myStream = null;
			MSTRWebAPIException webex = new MSTRWebAPIException("Encoding not supported: " + msg.getEncoding());
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getReader", "EXCEPTION", webex);
			throw webex;
		} catch (IOException ix) {
			myStream = null;
			MSTRWebAPIException webex = new MSTRWebAPIException(ix);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getReader", "EXCEPTION", webex);
			throw webex;
		} catch (GeneralSecurityException gs) {
			myStream = null;
			MSTRWebAPIException webex = new MSTRWebAPIException(gs);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getReader", "EXCEPTION", webex);
			throw webex;
		}
	}

	public void releaseConnection() {
		try {
			// If a reader was taken and body bytes remain, or no reader was taken but a body
			// exists, the socket is reset before release; errors from the reset are ignored so the
			// release in finally still runs.
			if (myStream != null) {
				if (myStream.available > 0)
					msg.getConnection().resetSocket();
				myStream = null;
			} else if (msg != null)
				if (msg.getContentLength() > 0)
					msg.getConnection().resetSocket();
		} catch (MSTRWebAPIException ex) {
			// do nothing
		} finally {
			// Nulling msg makes repeated calls harmless: a second call finds both fields null and
			// does nothing.
			if (msg != null) {
				msg.releaseConnection();
				msg = null;
			}

		}

	}

	/**
	 * InputStream class for getting response as a stream
	 * 
	 */
	private static class MyStream extends InputStream {
		/**
		 * Counts body bytes not yet read; it starts at the content length and drops with each
		 * read, so the wrapper reports end of stream once the body is consumed even if the
		 * connection holds more data.
		 */
		private InputStream delegate;
		private int available;

		MyStream(InputStream orgStream, int available) {
			this.delegate = orgStream;
			this.available = available;
		}

		/**
		 * Closing does nothing, so closing the Reader leaves the connection open for
		 * releaseConnection.
		 */
		public void close() throws IOException {
			;
		}

		public int available() throws IOException {
			return Math.min(available, delegate.available());
		}

		public int read() throws IOException {
			int ret = -1;

			if (this.available > 0) {
				ret = delegate.read();

				if (ret != -1)
					this.available--;
			}

			return ret;
		}

		/**
		 * Reads are capped at the remaining count: with 100 bytes left and len 4096, at most 100
		 * are requested. When the count reaches zero, bytes the delegate still reports as
		 * available are skipped, and a short skip raises IOException.
		 */
		public int read(byte[] byteBuf, int offset, int len) throws IOException {
			int ret = -1;

			if (this.available > 0) {
				int amount = Math.min(this.available, len);

				ret = delegate.read(byteBuf, offset, amount);

				if (ret > 0) {
					this.available -= ret;
					if (this.available <= 0) {
						int len2 = delegate.available();

						if ((len2 > 0) && ((len2 != delegate.skip(len2))))
							throw new IOException("Byte array delegate size did not match available size.");
					}
				}
			}

			return ret;
		}

		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}

		public synchronized void mark(int readlimit) {
			throw new UnsupportedOperationException();
		}

		public boolean markSupported() {
			return false;
		}

		public synchronized void reset() throws IOException {
			throw new UnsupportedOperationException();
		}

		public long skip(long n) throws IOException {
			throw new UnsupportedOperationException();
		}
	}

}
