/*
 * Supplies the refresh logger and a per-run log that gathers XML-like tags into one message. The
 * factory returns a working log when the logger accepts the given level, and otherwise one whose
 * methods do nothing. Either way callers can call begin, testLogGetState, addTag and log without
 * checking. Callers must keep tags balanced: begin opens the Refresh element, and the caller adds
 * its closing tag before log.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;
import com.ralrerix.webapi.acm.ACMLogHelper;

import java.util.Calendar;
import java.util.Map;

public class ACMRefreshThreadLog extends LoggerConfigurator {
	public static final Logger logger = (new ACMRefreshThreadLog()).createLogger();

	public interface IRefreshThreadLog
	{
        void begin(final Calendar now, final Calendar nextTime, final Calendar nextNextTime, IDSSXMLSessionId.IMasterSessionId masterSessionId);
        void testLogGetState();
        void addTag(final String tag);
        void log();
	}

	static class RefreshThreadLog
	{
		/**
		 * The level check is made once, at creation; the log's type is then fixed for the whole
		 * run.
		 */
		static IRefreshThreadLog createRefreshThreadLog(final Level level) {
			if (logger.isLoggable(level)) {
				return new CRefreshThreadLog();
			}
			else {
				return new NullRefreshThreadLog();
			}
		}
	}

	private static class NullRefreshThreadLog implements IRefreshThreadLog
	{
        @Override
        public void begin(Calendar now, Calendar nextTime, Calendar nextNextTime, IDSSXMLSessionId.IMasterSessionId masterSessionId) {

        }

        @Override
        public void testLogGetState() {

        }

        @Override
        public void addTag(String tag) {

        }

        @Override
        public void log() {

        }
    }

	private static class CRefreshThreadLog implements IRefreshThreadLog
	{
		/**
		 * One builder per run; everything is sent together by log.
		 */
		StringBuilder mLog = new StringBuilder();
		@Override
		public void begin(Calendar now, Calendar nextTime, Calendar nextNextTime, IDSSXMLSessionId.IMasterSessionId masterSessionId) {
			// Times appear as seconds since midnight. Scheduled is "true" when no master session
			// id was given and "false" for a run aimed at one master session.
			mLog.append("<")
				.append("Refresh")
					.append(" Now=\"")
						.append(ACMLogHelper.getSecondsSinceMidnight(now))
					.append("\" Next=\"")
						.append(ACMLogHelper.getSecondsSinceMidnight(nextTime))
					.append("\" NextNext=\"")
						.append(ACMLogHelper.getSecondsSinceMidnight(nextNextTime))
					.append("\" Scheduled=\"")
						.append(masterSessionId == null ? "true" : "false")
					.append("\">");
		}

		@Override
		public void testLogGetState() {
			mLog.append("<State>");
			for (final Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMSessionIdResolver.MasterSessionInfo> entry : ACMSessionIdResolver
				.getInstance().enumSids().mMasterSessionInfo
					.entrySet()) {
				IDSSXMLSessionId.IMasterSessionId masterSessionId = entry.getKey();
				ACMSessionIdResolver.MasterSessionInfo masterInfo = entry.getValue();

				mLog.append("<").append("Msid").append(" Sid=\"")
					.append(masterSessionId.getObscuredAugmentedSessionId())
					.append("\" IServerTTL=\"")
						.append(masterInfo.mSessionBundle.mTtl.getSecsSinceMidnight())
					.append("\">");

					for (final Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionIdResolver.ConfigSessionInfo> entry1 : masterInfo.mCSidInfo
					.entrySet()) {
						IDSSXMLSessionId.IConfigSessionId configSessionId = entry1.getKey();
						ACMSessionIdResolver.ConfigSessionInfo configSessionInfo = entry1.getValue();

						mLog.append("<").append("Csid").append(" Sid=\"")
							.append(configSessionId.getObscuredAugmentedSessionId())
							.append("\" IServerTTL=\"")
								.append(configSessionInfo.mSidBundle.mTtl.getSecsSinceMidnight())
							.append("\"/>");
					}

					for (final Map.Entry<IDSSXMLSessionId.IProjectSessionId, ACMSessionIdResolver.ProjectSessionInfo> entry1 : masterInfo.mPSidInfo
					.entrySet()) {
						IDSSXMLSessionId.IProjectSessionId projectSessionId = entry1.getKey();
						ACMSessionIdResolver.ProjectSessionInfo pidSessionInfo = entry1.getValue();

						mLog.append("<").append("Psid").append(" Sid=\"")
							.append(projectSessionId.getObscuredAugmentedSessionId())
							.append("\" IServerTTL=\"")
								.append(pidSessionInfo.mSidBundle.mTtl.getSecsSinceMidnight())
							.append("\">");
							mLog.append("<Pid>")
								.append(pidSessionInfo.mProjectId)
							.append("</Pid>");
						mLog.append("</").append("Psid").append(">");
					}

					mLog.append("</").append("Msid").append(">");

			}
			mLog.append("</State>");
		}

		@Override
		public void addTag(String tag) {
			mLog.append(tag);
		}

		@Override
		public void log() {
			// Always writes at INFO, whatever level was given when the log was created.
			logger.logp(Level.INFO, "ACMRefreshThread", "run", mLog.toString());
		}
	}
}
