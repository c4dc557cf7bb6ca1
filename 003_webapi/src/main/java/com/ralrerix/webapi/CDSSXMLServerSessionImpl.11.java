package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.utils.AutoCloseableDismissableImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(
			"com.ralrerix.webapi.CDSSXMLServerSessionImpl");

	/**
	 * IServer server name, in case the session has been created specifically
	 * to one machine
	 */
	private String mServerName = null;

	/**
	 * IServer port, in case the session has been created specifically to one
	 * machine
	 */
	private int mPort = 0;

	/**
	 * @param cmd
	 *            the command to be filled with the outputstream into which the
	 *            contents of "binary"
	 * @param binary
	 *            the data to be written, as an input stream
	 * @param length
	 *            the length of the data to be written
	 */
	static void attachBinaryToCommand(final CDSSXMLCommand cmd, final InputStream binary, final long length) {
		CDSSXMLCommand.Callback callback = null;

		// Without a stream or with a non-positive length no callback is built, and the command is
		// left unchanged.
		if (binary != null && length > 0) {
			callback = new CDSSXMLCommand.Callback() {
				@Override
				public void beforeSend(CDSSXMLCommand command, Connection conn, CDSSMsg xMsg)
						throws MSTRWebAPIException {
					// The 7 is the 3 zero bytes plus the 4-byte length prefix written in
					// afterSend, so a 100-byte payload announces 107. The long is narrowed to int
					// in both places, so the header and the prefix carry the same value.
					xMsg.setExtraLength((int) length + 7);
				}

				@Override
				public void afterSend(CDSSXMLCommand command, Connection conn) throws MSTRWebAPIException {
					// TO DO: Change the signature to accept a long to handle
					// large payload
					validateDataLength((int) length);

					BufferedInputStream bufferedInput = new BufferedInputStream(binary);
					try {
						OutputStream socketOutputStream = conn.getSocket().getOutputStream();
						BufferedOutputStream bufferedOut = new BufferedOutputStream(socketOutputStream);

						attachExtraBytes(bufferedOut);
						bufferedOut.write(EndianLib.intToOppositeEndianBytes((int) length));

						int bytesRead;
						byte[] mybytearray = new byte[1000];
						// The copy runs to the end of the stream, not to length, so the stream
						// must hold exactly length bytes to match the announced size.
						while ((bytesRead = bufferedInput.read(mybytearray)) > 0) {
							bufferedOut.write(mybytearray, 0, bytesRead);
						}

						// The buffer is flushed rather than closed, because closing a
						// BufferedOutputStream also closes the socket's output stream it wraps.
						bufferedOut.flush();
					} catch (IOException e) {
						throw new MSTRWebAPIException(e);
					} finally {
						// The input stream is closed whether or not the write failed, and an error
						// while closing it is ignored.
						try {
							bufferedInput.close();
						} catch (IOException e2) {

						}
					}
				}
			};
		}

		if (callback != null) {
			cmd.setCallback(callback);
		}
	}

	/**
	 * 
	 * <b>Description:</b> Attach wallet information
	 * 
	 * @param command
	 * @param profileWallet
	 * @param binaries
	 * @param sizeEncryptedData
	 */
	static void attachWalletToCommand(final CDSSXMLCommand command, final byte[] profileWallet,
			final List<byte[]> binaries, final int sizeEncryptedData) {
		// send wallet information in the buffer
		if (profileWallet != null && binaries != null) {
			CDSSXMLCommand.Callback setMsgSizeCallback = new CDSSXMLCommand.Callback() {
				@Override
				public void beforeSend(CDSSXMLCommand command, Connection connection, CDSSMsg msg)
						throws MSTRWebAPIException {
					// The announced extra length covers every byte afterSend writes: 3 zero bytes,
					// a 4-byte wallet length, the wallet bytes, a 4-byte encrypted length, and
					// then the encrypted chunks. For a 20-byte wallet and 100 encrypted bytes,
					// that is 100 + 7 + 24 = 131.
					msg.setExtraLength(sizeEncryptedData + 7 + (profileWallet.length + 4));
				}

				@Override
				public void afterSend(CDSSXMLCommand command, Connection connection) throws MSTRWebAPIException {
					validateDataLength(sizeEncryptedData);

					// write to a buffered stream over the socket output
					try {
						OutputStream outputStream = connection.getSocket().getOutputStream();
						BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);

						attachExtraBytes(bufferedOut);
						// Write profileWallet info into stream
						bufferedOut.write(EndianLib.intToOppositeEndianBytes(profileWallet.length));
						new ByteArrayInputStream(profileWallet).transferTo(bufferedOut);

						// Invoke attachWalletBinary directly
						attachWalletBinary(bufferedOut, binaries, sizeEncryptedData);
					} catch (IOException e) {
						throw new MSTRWebAPIException(e);
					}
				}
			};

			command.setCallback(setMsgSizeCallback);
		}
	}

	/**
	 * 
	 * @param command
	 * @param binaries
	 * @param sizeEncryptedData
	 */
	static void attachWalletBinaryToCommand(final CDSSXMLCommand command, final List<byte[]> binaries,
			final int sizeEncryptedData) {
		// send wallet information in the buffer
		if (binaries == null) {
			// A null list attaches no callback. A non-null list is used even when it is empty, and
			// then only the 3 zero bytes and the size prefix follow the message.
			return;
		}

		CDSSXMLCommand.Callback attachBinaryCallback = new CDSSXMLCommand.Callback() {
			@Override
			public void beforeSend(CDSSXMLCommand command, Connection connection, CDSSMsg msg)
					throws MSTRWebAPIException {
				// The 3 zero bytes and the 4-byte length prefix account for the 7 on top of the
				// encrypted data size.
				msg.setExtraLength(sizeEncryptedData + 7);
			}

			@Override
			public void afterSend(CDSSXMLCommand command, Connection connection) throws MSTRWebAPIException {
				validateDataLength(sizeEncryptedData);

				// write to a buffered stream over the socket output
				try {
					OutputStream outputStream = connection.getSocket().getOutputStream();
					BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);

					attachExtraBytes(bufferedOut);

					attachWalletBinary(bufferedOut, binaries, sizeEncryptedData);
				} catch (IOException e) {
					throw new MSTRWebAPIException(e);
				}

			}
		};
		command.setCallback(attachBinaryCallback);
	}

	private static void validateDataLength(int sizeEncryptedData) {
		if (sizeEncryptedData > Integer.MAX_VALUE) {
			throw new RuntimeException(
					"Data size is limited to " + Integer.MAX_VALUE + ". Unable to process data of length + "
							+ sizeEncryptedData);
		}
	}

	private static void attachExtraBytes(BufferedOutputStream bufferedOut) throws IOException {
		// These 3 bytes are counted in the +7 announced by every beforeSend here and must stay in
		// step with it.
		final byte[] extraBytes = new byte[] { 0, 0, 0 };
		bufferedOut.write(extraBytes);
	}

	/**
	 * The chunks are written back to back after the prefix, and null or empty chunks are skipped.
	 * The caller must make the non-empty chunks add up to sizeEncryptedData, because that number
	 * was already announced in beforeSend; nothing here checks the sum.
	 */
	private static void attachWalletBinary(BufferedOutputStream bufferedOut, final List<byte[]> binaries,
			final int sizeEncryptedData) throws IOException {
		// Write encrypted data sent by ACM
		bufferedOut.write(EndianLib.intToOppositeEndianBytes(sizeEncryptedData));
		for (byte[] currentByte : binaries) {
			if (currentByte != null && currentByte.length > 0) {
				try (InputStream inputStream = new ByteArrayInputStream(currentByte);) {
					inputStream.transferTo(bufferedOut);
				}
			}
		}

		bufferedOut.flush();
	}

	/**
	 * 
	 * @param masterSessionId
	 * @param nodesIn
	 * @return
	 * @throws MSTRWebAPIException
	 */
	static SessionCloser createArbitraryEphemeralSession(final IDSSXMLSessionId.IMasterSessionId masterSessionId,
			final Collection<CDSSXMLClusterNode> nodesIn) throws MSTRWebAPIException {
		// A master session id that does not resolve to a bundle fails before any node is tried.
		ACMMasterSessionBundle acmBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);

		if (acmBundle == null) {
			throw new MSTRWebAPIException("Cannot create session because the Master Session is not valid.");
		}

		ACMCreateSessionParams acmCSParams = acmBundle.mCSParams;

		MSTRWebAPIException lastExceptionEncountered = null;
		// Nodes are tried in iteration order, each with a fresh server session instance, and the
		// first success is returned. Only MSTRWebAPIException moves on to the next node; any other
		// exception ends the loop.
		for (CDSSXMLClusterNode currentNode : nodesIn) {
			try {
				CDSSXMLServerSessionImpl xml = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
				xml.putServerName(currentNode.getNodeName());
				xml.putPort(currentNode.getPort());
				xml.putApplicationType(acmCSParams.mApplicationType);
				return createEphemeralSession(xml, acmCSParams, acmBundle.mJwt);
			} catch (MSTRWebAPIException e) {
				lastExceptionEncountered = e;
			}
		}

		// If we reached here, we failed to create an ephemeral session on any
		// of the nodes.
		// We'll go ahead and throw the last MSTRWebAPIException encountered,
		// or a gentle message if the nodesIn were empty.
		if (lastExceptionEncountered != null) {
			// Only the last failure is reported; the exceptions from the earlier nodes are lost.
			throw lastExceptionEncountered;
		} else {
			throw new MSTRWebAPIException("Cannot create session because the list of available IServers is empty.");
		}
	}

	private static SessionCloser createEphemeralSession(CDSSXMLServerSessionImpl xml, ACMCreateSessionParams acmCSP, final String projectName, final String userName)
			throws MSTRWebAPIException {
		// A null project or user name reaches hCreateSession as an empty string.
		return hCreateEphemeralSession(xml, acmCSP, Optional.ofNullable(projectName), Optional.ofNullable(userName),
				Optional.empty());
	}

	private static SessionCloser createEphemeralSession(CDSSXMLServerSessionImpl xml, 
			ACMCreateSessionParams acmCSP, ACMJwt acmJwt) throws MSTRWebAPIException {
		return hCreateEphemeralSession(xml, acmCSP, Optional.empty(), Optional.empty(), Optional.of(acmJwt));
	}

	private static SessionCloser hCreateEphemeralSession(CDSSXMLServerSessionImpl xml, ACMCreateSessionParams acmCSP,
			final Optional<String> projectNameOpt, final Optional<String> userNameOpt, Optional<ACMJwt> acmJwtOpt) throws MSTRWebAPIException {
		// When no JWT is supplied, an ACMJwt built from an empty string is used, so hCreateSession
		// always receives an instance.
		final ACMJwt acmJwt = acmJwtOpt.orElse(new ACMJwt(""));

		SessionInfo si = xml.hCreateSession(
				Optional.empty(), // no encryption needed here
				acmCSP.mClientVersion,
				acmCSP.mUsherEmail, acmCSP.mUseExt, acmCSP.mL, acmCSP.mUid,
				projectNameOpt.orElse(""), // projectName
				userNameOpt.orElse(""), // userName
				Optional.empty(), // sessionPassword,
				Optional.empty(), // This MUST be empty in order to convert to
									// project session during hCreateSession
				acmCSP.mRegionalOptions, acmCSP.mResolveRegionalOptionsOnly, acmCSP.mLocale, acmCSP.mClientID,
				acmCSP.mAuthMode, acmCSP.mSessionFlags, acmCSP.mExtraParams, acmCSP.mAccessToken,
				null, // appPassword, this does not need to be encrypted any
						// longer.
				null, acmJwt,
				REQUEST_JWT.REQUEST_JWT_NO, CONNECT_SPECIFICALLY.NO);

		// SessionCloser is an inner class, so it closes the session through this same xml
		// instance, using the server name and port set on it.
		return xml.new SessionCloser(si.mConfigSessionId, acmCSP.mSessionFlags, acmCSP.mApplicationType);
	}

	/**
	 * 
	 * <b>Description:</b> Should be called to write to the log of the
	 * ServerSession instance being created
	 * 
	 * @return a newly created Decision log instance.
	 */
	ACMDecisionLog.DecisionForCreateSession.Log createDecisionForCreateSession() {
		return new ACMDecisionLog.DecisionForCreateSession.Log(ACMDecisionLog.logger, Level.INFO);
	}

	private static MSTRWebAPIException apiException(String className, CDSSMsg argMsg, int code, String exceptionMessage) {
		return EXCEPTION_HELPER.apiException(className, argMsg, code, exceptionMessage);
	}

	private static class GetServerVersionHandler extends AbstractHandler {
		private String serverVersion = "";

		GetServerVersionHandler() throws SAXSupportException {
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws Exception {
			// The "vr" attribute of the last "version" element wins. When there is none, the
			// version stays an empty string.
			if ("version".equals(localName))
				serverVersion = attributes.getStrValue("vr");
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName) throws Exception {
		}

		public String getServerVersion() {
			return serverVersion;
		}
	}

	private static class SessionIdCloseConsolidator {
		final IDSSXMLSessionId mSessionId;
		final HashSet<String> mProjectIds;
		boolean mHasConfig;

		// Hide the constructor so that only the getOrCreateConsolidator()
		// method gets to create this instance.
		private SessionIdCloseConsolidator(final IDSSXMLSessionId sessionId_) {
			mSessionId = sessionId_;
			mProjectIds = new HashSet<>();
			mHasConfig = false;
		}

		private void addConfig() {
			mHasConfig = true;
		}

		private void addProjectId(final String projectId_) {
			mProjectIds.add(projectId_);
		}

		private static SessionIdCloseConsolidator getOrCreateConsolidator(
				HashMap<SessionIdCloseConsolidator, SessionIdCloseConsolidator> consolidationMap,
				IDSSXMLSessionId sessionId) {
			// We need to create a consolidator so that we can do a hash search.
			// If the consolidator is already in the map, then we go ahead and
			// return it.
			// Otherwise, we will add the "transient" consolidator that was
			// created here.
			SessionIdCloseConsolidator temp = new SessionIdCloseConsolidator(sessionId);
			// The lookup relies on equals and hashCode, both of which go through
			// mSessionId.getSessionId(). The temporary instance serves only as a search key unless
			// nothing matches.
			SessionIdCloseConsolidator consolidator = consolidationMap.get(temp);

			if (consolidator != null) {
				return consolidator;
			}

			// The same instance is stored as both key and value, so later ids with the same
			// session id add to this one.
			consolidationMap.put(temp, temp);
			return temp;
		}

		/**
		 * If there is no project id, or reading it throws, the id is treated as a config session
		 * by the caller.
		 */
		private static Optional<String> getProjectId(IDSSXMLSessionId sessionId) {
			try {
				if (sessionId.hasProjectId()) {
					return Optional.of(sessionId.getProjectId());
				}
			} catch (MSTRWebAPIException e) {
				// could never happen, it has a project id since we originated
				// from
				// it
			}
			return Optional.empty();
		}

		/**
		 * Given a SessionIdCloseConsolidator that has been appropriately
		 * loaded (May have 1 config and many project sessions), generate a list
		 * of IDSSXMLSessionIds that are applicable to closing.
		 * 
		 * @param sessionIdCloseConsolidator
		 * @return
		 */
		private static List<IDSSXMLSessionId> getSessionIds(SessionIdCloseConsolidator sessionIdCloseConsolidator) {
			try {
				List<IDSSXMLSessionId> sessionIds = new ArrayList<>();

				// If any id in the group was a config session, only the single config id is
				// returned and the collected project ids are not listed.
				if (sessionIdCloseConsolidator.mHasConfig) {
					sessionIds.add(IDSSXMLSessionIdParser
							.convertToConfigSessionId(sessionIdCloseConsolidator.mSessionId));
				} else {
					// Otherwise one project session id is returned per distinct project id, with
					// duplicates already removed by the HashSet.
					for (String projectId : sessionIdCloseConsolidator.mProjectIds) {
						sessionIds.add(IDSSXMLSessionIdParser
								.convertToProjectSessionId(sessionIdCloseConsolidator.mSessionId, projectId));
					}
				}

				return sessionIds;
			} catch (MSTRWebAPIException e) {
				// This should never happen as long as the sessionId passed in
				// is appropriate and
				// valid semantically.
				// At any rate, we will return an empty list as we do not have
				// enough information
				// to successfully fill in a list, anyway.
				return new ArrayList<>();
			}
		}

		/**
		 * This groups the ids by session id and returns one list to close. For example, A
		 * (config), A/p1, A/p2 and B/p1 give the config id of A and B/p1. The order follows
		 * HashMap iteration, and an empty input gives an empty list.
		 */
		static List<IDSSXMLSessionId> consolidateSessions(Collection<IDSSXMLSessionId> sessionIds) {
			final HashMap<SessionIdCloseConsolidator, SessionIdCloseConsolidator> consolidationMap = new HashMap<>();

			for (IDSSXMLSessionId currentSessionId : sessionIds) {
				SessionIdCloseConsolidator sessionIdCloseConsolidator = getOrCreateConsolidator(consolidationMap,
						currentSessionId);
				Optional<String> projectIdOpt = getProjectId(currentSessionId);

				if (projectIdOpt.isPresent()) {
					sessionIdCloseConsolidator.addProjectId(projectIdOpt.get());
				} else {
					sessionIdCloseConsolidator.addConfig();
				}
			}

			List<IDSSXMLSessionId> retList = new ArrayList<>();

			for (SessionIdCloseConsolidator currentConsolidator : consolidationMap.values()) {
				for (IDSSXMLSessionId currentId : getSessionIds(currentConsolidator)) {
					retList.add(currentId);
				}
			}

			return retList;
		}

		@Override
		public boolean equals(Object other) {
			return compareTo(other) == 0;
		}

		@Override
		public int hashCode() {
			// This is necessary because our equals method is overridden.
			// Honestly, this hashCode method isn't going to be hit too often,
			// so as long as we do something reasonable, we're going to be all right.
			return mSessionId.getSessionId().hashCode();
		}

		/**
		 * This is not Comparable's compareTo. A null or a non-consolidator argument returns -1, so
		 * equals is false for them.
		 */
		public int compareTo(Object other) {
			if (other == null) {
				return -1;
			}

			if (this == other) {
				return 0;
			}

			if (other instanceof SessionIdCloseConsolidator) {
				SessionIdCloseConsolidator otherSi = (SessionIdCloseConsolidator) other;
				return this.mSessionId.getSessionId().compareToIgnoreCase(otherSi.mSessionId.getSessionId());
			}

			return -1;
		}
	}

	static class ClosedSession {
		IDSSXMLSessionId mSessionId;
		Optional<MSTRWebAPIException> mEx;

		ClosedSession(IDSSXMLSessionId sessionId, Optional<MSTRWebAPIException> e) {
			mSessionId = sessionId;
			mEx = e;
		}
	}

	enum REQUEST_JWT {
		REQUEST_JWT_YES, REQUEST_JWT_NO
	}

	static class SimplifiedSessionBundle {
		public final IDSSXMLSessionId mSessionId;
		public final ACMMasterSessionBundle mMasterSessionBundle;
		public final ACMSessionBundle mSessionBundle;
		public final int mIdleTimeout;

		SimplifiedSessionBundle(final IDSSXMLSessionId sessionId, ACMMasterSessionBundle masterSessionBundle,
				ACMSessionBundle sessionBundle, final int idleTimeout) {
			mSessionId = sessionId;
			mMasterSessionBundle = masterSessionBundle;
			mSessionBundle = sessionBundle;
			mIdleTimeout = idleTimeout;
		}
	}

	private static class NodeToLogin {
		final Optional<String> mServerName;
		final Optional<Integer> mPort;
		final CONNECT_SPECIFICALLY mConnectSpecific;
		final REQUEST_JWT mRequestJwt;

		NodeToLogin(final Optional<String> serverName, final Optional<Integer> port,
				final CONNECT_SPECIFICALLY connectSpecific, final REQUEST_JWT requestJwt) {
			mServerName = serverName;
			mPort = port;
			mConnectSpecific = connectSpecific;
			mRequestJwt = requestJwt;
		}
	}

	/**
	 * <b>Class:</b> SessionInfo
	 * <p>
	 * <b>Description:</b> A bean type (basically a struct) that holds
	 * information about a Session that we would like to hold on to
	 * 
	 * @custom.do-not-edit
	 */
	public static class SessionInfo {
		/**
		 * The associated ConfigSessionId.
		 */
		public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;

		/**
		 * If "Navigation to Project" was made
		 */
		public final Optional<IDSSXMLSessionId.IProjectSessionId> mProjectSessionIdOpt;

		/**
		 * The JWT associated with the Config Session.
		 */
		public final ACMJwt mJwt;

		/**
		 * Session timeout information
		 */
		public final int mIServerSessionIdleTimeout;

		public SessionInfo(IDSSXMLSessionId sessionId, ACMJwt jwt, final int iServerSessionIdleTimeout,
				final Optional<String> nodeNamePortNumberOpt) throws MSTRWebAPIException {
			mJwt = jwt;

			// The IServerSession timeout (contained in the session info) is
			// what we really need to know: the Session should be "alive" for
			// at least as long as the IServerSession timeout.
			mIServerSessionIdleTimeout = iServerSessionIdleTimeout;

			ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator mcpsc = new ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator(
					sessionId, nodeNamePortNumberOpt);

			mConfigSessionId = mcpsc.mConfigSessionId;
			mProjectSessionIdOpt = mcpsc.mProjectSessionIdOpt;
		}

		public SessionInfo(IDSSXMLSessionId sessionId, ACMJwt jwt, final Optional<String> nodeNamePortNumberOpt)
				throws MSTRWebAPIException {
			// This overload reads the idle timeout from the session itself before delegating.
			this(sessionId, jwt, ACMSDKHelpers.IServerSessionIdleTimeout.getIServerSessionIdleTimeout(sessionId),
					nodeNamePortNumberOpt);
		}
	}

	/**
	 * <b>Class:</b> SessionCloser
	 * <p>
	 * <b>File:</b> CDSSXMLServerSessionImpl.java
	 * <p>
	 * <b>Description:</b> An AutoClosable/Dismissable instance of a session
	 * closer that can be called within the context of a ProcessStyle block
	 * <p>
	 * 
	 * @custom.do-not-edit
	 */
	class SessionCloser extends AutoCloseableDismissableImpl {
		private final IDSSXMLSessionId mSessionId;
		private final int mSessionFlags;
		private final int mApplicationType;

		public SessionCloser(final IDSSXMLSessionId sessionId, final int sessionFlags, final int applicationType) {
			mSessionId = sessionId;
			mSessionFlags = sessionFlags;
			mApplicationType = applicationType;
		}

		IDSSXMLSessionId getSessionId() {
			return mSessionId;
		}

		/**
		 * Should only be called internally. This is the action of closing a
		 * session once the ServerSession instance has been "dismissed" with
		 * regards to purposes
		 */
		@Override
		public void Close() {
			try {
				// Failures are logged and not rethrown, so Close never throws MSTRWebAPIException.
				hCloseSession(mSessionId, mSessionFlags, Optional.of(mApplicationType));
			} catch (MSTRWebAPIException e) {
				com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(), "EXCEPTION", e);
			}
		}
	}

	/**
	 * Are we going to try to connect to the preferred node specifically?
	 */
	public enum CONNECT_SPECIFICALLY {
		YES, NO
	}

	public class GetJwtReturn {
		public final ACMJwt mACMJwt;
		public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
		public final int mIServerSessionIdleTimeout;

		public GetJwtReturn(final ACMJwt acmJwt, final IDSSXMLSessionId.IConfigSessionId configSessionId,
				final int iserverSessionIdleTimeout) {
			mACMJwt = acmJwt;
			mConfigSessionId = configSessionId;
			mIServerSessionIdleTimeout = iserverSessionIdleTimeout;
		}
	}

	/**
	 * This enum is the internal regrouping of when a DSSXML Project status is
	 * mapped to OFFLINE.
	 */
	private static enum EnumDSSXMLProjectStatusBitWise {
		/**
		 * The project status 0.
		 */
		DssProjectStatusReservedBitWise(0), DssProjectStatusExecIdleBitWise(1), DssProjectStatusRequestIdleBitWise(
				2), DssProjectStatusWHExecIdleBitWise(4), DssProjectStatusFullIdleBitWise(
						7), DssProjectStatusActiveBitWise(8), DssProjectStatusOfflineBitWise(
								256), DssProjectStatusOfflinePendingBitWise(512), DssProjectStatusErrorStateBitWise(
										256), DssProjectStatusOnlinePendingBitWise(2048);

		/**
		 * The resultant value associated to the name of the status.
		 */
		private final int _flagValue;

		/**
		 * Constructor that sets the value of the project status.
		 * 
		 * @param aFlag the value of the relevant project status name.
		 */
		EnumDSSXMLProjectStatusBitWise(int aFlag) {
			_flagValue = aFlag;
		}

		/**
		 * This method returns the resultant value.
		 * 
		 * @return the value.
		 */
		int getFlagValue() {
			return _flagValue;
		}

		/**
		 * This method maps the project status flag to the corresponding DSSXML
		 * project status bitwise value.
		 * 
		 * @param ia_arrayOfFlag the project status flag (in list format) from
		 *                       the web V2 response.
		 * @return the DSSXML project status bitwise value.
		 */
		static int getStatusFlag(int[] ia_arrayOfFlag) {
			// For example, flags {0, -1} give 0 | 8 | 256 = 264. A null or empty array gives 0,
			// and any other value, including other negatives, is ORed in unchanged.
			int lvi_ProjectStatusValue = DssProjectStatusReservedBitWise.getFlagValue();
			if (ia_arrayOfFlag == null) {
				return lvi_ProjectStatusValue;
			}

			// Change project status value depending on the received flag.
			// 0 maps to the Active status (8).
			// -1 to -4 map to Offline, Offline Pending, Error state and
			// Online Pending respectively.
			// Any other flag is combined as is.
			for (int lvi_flag : ia_arrayOfFlag) {
				switch (lvi_flag) {
				case 0:
					// Active status
					lvi_ProjectStatusValue |= DssProjectStatusActiveBitWise.getFlagValue();
					break;
				case -1:
					// Offline status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOfflineBitWise.getFlagValue();
					break;
				case -2:
					// Offline Pending status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOfflinePendingBitWise.getFlagValue();
					break;
				case -3:
					// Error state status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusErrorStateBitWise.getFlagValue();
					break;
				case -4:
					// Online Pending from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOnlinePendingBitWise.getFlagValue();
					break;
				default:
					lvi_ProjectStatusValue |= lvi_flag;
					break;
				}
			}

			return lvi_ProjectStatusValue;
		}
	}

	private static class GetRestApiUrlHandler extends AbstractHandler {
		private String restApiUrl = "";

		GetRestApiUrlHandler() throws SAXSupportException {
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws Exception {
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			// The text of the last "rest_url" element wins. When there is none, the URL stays an
			// empty string.
			if (localName.equals("rest_url")) {
				restApiUrl = this.getText();
			}
		}

		public String getRestApiUrl() {
			return restApiUrl;
		}
	}

	/*
	 * A wrapper class for internal use only to store the last action result
	 * returned from server.
	 */
	private static class LastActionResult {
		public String mSessionId;
		public Calendar mLastActionTime;
	}

	/**
	 * Parses a last action result XML with elements in the format of, e.g.
	 * <last_action sid='DCC3873545309C1ACF002783F0F0AB3B' ti='2010-6-1 17:12:6.199' />
	 */
	private static class GetLastActionParser {

		Map<String, LastActionResult> mLastActionResults = new HashMap<>();
		
		public GetLastActionParser (String getLastActionResultXML) throws XMLSupportException, ParseException, MSTRWebAPIException {
	        // Parsing ignores the number of pattern letters here, so single-digit fields such as
	        // "6-1" and ":6." are accepted. A SimpleDateFormat must not be shared between threads,
	        // so each parser keeps its own.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			NodeList nodes = DOMSupport.newInstance().parse(getLastActionResultXML).getDocumentElement()
					.getElementsByTagName("last_action");
			
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("last_action")) {

					LastActionResult actionResult = new LastActionResult();
					NamedNodeMap lboNamedNodeMap = node.getAttributes();

					// Each last_action element must carry both "sid" and "ti". A missing attribute
					// makes getNamedItem return null, which then fails with a
					// NullPointerException.
					Node nSID = lboNamedNodeMap.getNamedItem("sid");
					actionResult.mSessionId = nSID.getNodeValue();

					Node nTI = lboNamedNodeMap.getNamedItem("ti");
					String timeString = nTI.getNodeValue();
					actionResult.mLastActionTime = Calendar.getInstance();

					Date date;
					
					date = sdf.parse(timeString);
					
		            // then add time zone offset
					actionResult.mLastActionTime.setTime(date);
					// SimpleDateFormat parses in the default time zone, and adding that zone's
					// offset turns the wall-clock text into the same numbers read as UTC. At
					// +02:00, "2010-6-1 17:12:6.199" parses to 15:12:06.199 UTC, and the added two
					// hours give 17:12:06.199 UTC.
					actionResult.mLastActionTime.add(Calendar.MILLISECOND,
					    actionResult.mLastActionTime.getTimeZone().getOffset(actionResult.mLastActionTime.getTimeInMillis()));
					
					// When a session id repeats, the later element replaces the earlier entry.
					mLastActionResults.put(actionResult.mSessionId, actionResult);
				}
			}
			
		}

	}
	
	/*
	 * This class helps simply grouping a IDSSXMLSessionId and its corresponding
	 * ActionTime So that later client callees could easily get all the "original" 
	 * IDSSXMLSessionIds and an ActionTime object from one collection
	 */
	private static class SessionIdActionTime {
		public final List<IDSSXMLSessionId> mOriginalSessionIds;
		public IDSSXMLServerSession.ActionTime mActionTime;
		
		public SessionIdActionTime () {
			mOriginalSessionIds = new ArrayList<IDSSXMLSessionId>();
			mActionTime = null;
		}
	}
	
	
	private static class GetUserAllPrivilegeMainHandler extends AbstractHandler {

		GetUserAllPrivilegeMainHandler(CDSSUserProjectPrivilege privilege)throws SAXSupportException
		{
			this.projectPrivilege = privilege;
		}
		
		CDSSUserProjectPrivilege projectPrivilege;		
		
		String projectId = "";
		
		List<Integer> privilegeMasks;
		
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception 
		{
			// A "pris" element at depth 2 starts a fresh mask list for one project. When "pgd" is
			// absent, the project id is "0".
			if(this.depth == 2 && "pris".equals(localName))
			{
				projectId = attributes.getStrValue("pgd", "0");
				privilegeMasks = new ArrayList<Integer>();
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception 
		{
			if(this.depth == 2 && "pris".equals(localName))
			{
				int maskSize = privilegeMasks.size();
				// Each mask is packed low byte first into 4 bytes. The mask 0x01020304 becomes 04
				// 03 02 01, and n masks give 4n bytes.
				byte[] arrayPrivilege = new byte[maskSize * 4];
				int i = 0;
				while( i < maskSize * 4)
				{
					int temp = privilegeMasks.get(i / 4);
					arrayPrivilege[i] = (byte)temp;
					arrayPrivilege[i + 1] = (byte)(temp >>> 8);
					arrayPrivilege[i + 2] = (byte)(temp >>> 16);
					arrayPrivilege[i + 3] = (byte)(temp >>> 24);
					
					i += 4;
				}
				
				projectPrivilege.SetPrivilegeMask(projectId, arrayPrivilege, maskSize * 4);	
			}
			else if(this.depth == 3 && "pri".equals(localName) && this.getText().length() > 0)
			{
				try
				{
					Integer mask = Integer.valueOf(this.getText());
					this.privilegeMasks.add(mask);
				}
				catch(NumberFormatException e)
				{
				}
			}
		}
		
	}

}
