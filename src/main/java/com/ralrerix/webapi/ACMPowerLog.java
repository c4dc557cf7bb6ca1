/*
 * Wraps a Logger and a Level so callers can build a log message lazily and write it once, when the
 * object is closed, for example from a try-with-resources block. Whether logging is on is decided
 * once, in the constructor. The add helpers and close skip all work when it is off. A subclass
 * supplies generate() for the message text, and a throwable recorded through exception() is
 * attached to that single record.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.webapi.acm.Log;

import java.util.Optional;

class ACMPowerLog {
    interface IAdd {
        void add();
    }

    interface IAddStringBuilder {
        void add(StringBuilder sb);
    }

    interface IPowerLog extends AutoCloseable {
        void exception(Throwable e);

        String generate();
    }

    abstract static class PowerLog implements IPowerLog {
        private final Logger mLogger;
        protected boolean mLoggingIsOn;
        protected Level mLevel;
        protected Optional<Throwable> mThrowable = Optional.empty();

        PowerLog(Logger logger, Level level) {
            this.mLogger = logger;
            this.mLevel = level;
            // Checked only once, so changing the logger's level after construction does not affect
            // this instance.
            this.mLoggingIsOn = this.mLogger.isLoggable(level);
        }

        @Override
        public void exception(Throwable throwable) {
            this.mThrowable = Optional.of(throwable);
        }

        @Override
        public void close() {
            if (!this.mLoggingIsOn) {
                return;
            }

            if (this.mThrowable.isPresent()) {
                Log.log(this.mLogger, 2, this.mLevel, this.generate(), this.mThrowable.get());
            } else {
                Log.log(this.mLogger, 2, this.mLevel, this.generate());
            }
        }

        protected void addStringBuilder(StringBuilder sb, IAddStringBuilder iAddStringBuilder) {
            // A null builder is also ignored, so callers may pass one they never created.
            if (!this.mLoggingIsOn || sb == null) {
                return;
            }

            iAddStringBuilder.add(sb);
        }

        protected void add(IAdd iAdd) {
            if (!this.mLoggingIsOn) {
                return;
            }

            iAdd.add();
        }

        protected String getFullNodeName(CDSSXMLClusterNode clusterNode) {
            return getFullNodeName(clusterNode.getNodeName(), clusterNode.getPort());
        }

        protected String getFullNodeName(String strNodeName, int iPort) {
            return strNodeName + ":" + iPort;
        }
    }
}
