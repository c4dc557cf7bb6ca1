/*
 * Builds an XML-style trace of one connection check, or skips the work when logging is off. A
 * single logger is created once in a static initializer, and the factory asks it whether the
 * requested level is loggable to choose a recording or a no-op log. A caller records steps through
 * the interface in any order and then calls generate. The recording log keeps one slot per step
 * and assembles the filled slots in a fixed order inside a CheckConnection element. The no-op log
 * ignores every call.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

import java.util.Optional;

public class ACMCheckConnectionLog extends LoggerConfigurator {

    /**
     * Shared by every log instance; the factory checks levels against it.
     */
    public static final Logger logger;

    static {
        // Runs at class load, so the logger is set before createCheckConnectionLog can test it.
        logger = new ACMCheckConnectionLog().createLogger();
    }

    public interface ICheckConnectionLog {
        void input(String nodeName, int port);

        void needToConnect();

        void needToReconnect(int newPort, int oldPort);

        void noAutoConnect();

        void connect(String nodeName, int port, int activeMinPortNumber, int activeMaxPortNumber);

        void clusterNullAfterConnect();

        void clusterEmptyDoRCM();

        void clusterNullAfterRCM();

        void errorRCM(MSTRWebAPIException error);

        void finalAnswer(boolean rcm);

        String generate();
    }

    static class CheckConnectionLog {
        /**
         * Return a log appropriate to the log level.
         */
        static ICheckConnectionLog createCheckConnectionLog(Level logLevel) {
            if (logger.isLoggable(logLevel)) {
                return new CCheckConnectionLog();
            } else {
                return new NullCheckConnectionLog();
            }
        }
    }

    /**
     * Returned when the level is not loggable, so callers can record steps without any string
     * building.
     */
    private static class NullCheckConnectionLog implements ICheckConnectionLog {
        @Override
        public void input(String nodeName, int port) { }

        @Override
        public void needToConnect() { }

        @Override
        public void needToReconnect(int newPort, int oldPort) { }

        @Override
        public void noAutoConnect() { }

        @Override
        public void connect(String nodeName, int port,
                            int activeMinPortNumber,
                            int activeMaxPortNumber) { }

        @Override
        public void clusterNullAfterConnect() { }

        @Override
        public void clusterEmptyDoRCM() { }

        @Override
        public void clusterNullAfterRCM() { }

        @Override
        public void errorRCM(MSTRWebAPIException error) { }

        @Override
        public void finalAnswer(boolean rcm) { }
        @Override
        public String generate() { return ""; }
    }

    /**
     * Each step overwrites its own slot, so calling a step twice keeps only the last call's text.
     */
    private static class CCheckConnectionLog implements ICheckConnectionLog {
        /**
         * Unlike the other slots this is not optional; if input is never called, generate appends
         * the text null in its place.
         */
        private String mInput;
        private Optional<String> mNeedToReconnect = Optional.empty();
        private Optional<String> mNoAutoConnect = Optional.empty();
        private Optional<String> mConnect = Optional.empty();
        private Optional<String> mClusterNullAfterConnect = Optional.empty();
        private Optional<String> mClusterEmptyDoRCM = Optional.empty();
        private Optional<String> mClusterNullAfterRCM = Optional.empty();
        private Optional<StringBuilder> mException = Optional.empty();
        private Optional<String> mFinalAnswer = Optional.empty();

        @Override
        public void input(String nodeName, int port) {
            mInput = "<Input>"
                        + "<Node>" + nodeName + "</Node>"
                        + "<Port>" + port + "</Port>"
                    + "</Input>";
        }

        @Override
        public void needToConnect() {
            // Shares the slot used by needToReconnect, so whichever of the two runs last decides
            // whether Connect or Reconnect appears.
            mNeedToReconnect = Optional.of( "<Connect/>");
        }

        @Override
        public void needToReconnect(int newPort, int oldPort) {
            // Equal ports leave the slot untouched, so an earlier Connect survives; for example
            // (8081, 8080) records NewPort 8081 and OldPort 8080, while (8080, 8080) records
            // nothing.
            if (newPort != oldPort) {
                mNeedToReconnect = Optional.of( "<Reconnect>"
                                                    + "<NewPort>" + Integer.toString(newPort) + "</NewPort>"
                                                    + "<OldPort>" + Integer.toString(oldPort) + "</OldPort>"
                                                + "</Reconnect>");
            }
        }

        @Override
        public void noAutoConnect() {
            mNoAutoConnect = Optional.of( "<NoAutoConnect/>");
        }


        @Override
        public void connect(String nodeName, int port,
                            int activeMinPortNumber,
                            int activeMaxPortNumber) {
            // The iniPool and maxPool elements carry the active minimum and maximum port numbers.
            mConnect = Optional.of( "<Connect>"
                                        + "<Node>" + nodeName + "</Node>"
                                        + "<Port>" + port + "</Port>"
                                        + "<iniPool>" + activeMinPortNumber + "</iniPool>"
                                        + "<maxPool>" + activeMaxPortNumber + "</maxPool>"
                                    + "</Connect>");
        }

        @Override
        public void clusterNullAfterConnect() {
            mClusterNullAfterConnect = Optional.of( "<ClusterNullAfterConnect/>");
        }

        @Override
        public void clusterEmptyDoRCM() {
            mClusterEmptyDoRCM = Optional.of( "<ClusterEmptyDoRCM/>");
        }

        @Override
        public void clusterNullAfterRCM() {
            mClusterNullAfterRCM = Optional.of( "<ClusterNullAfterRCM/>");
        }

        @Override
        public void errorRCM(MSTRWebAPIException error) {
            // A fresh builder is made on each call, so only the latest error is kept.
            mException = Optional.of(new StringBuilder());
            mException.get().append("<Class>").append(error.getClass().getName()).append("</Class>");
            // Class and Message are written without an enclosing element and appear directly
            // inside CheckConnection.
            mException.get().append("<Message>").append(error.getLocalizedMessage()).append("</Message>");
        }

        @Override
        public void finalAnswer(boolean rcm) {
            // Produces Final with the text true or false.
            mFinalAnswer = Optional.of( "<Final>" + Boolean.toString(rcm) +"</Final>");
        }

        @Override
        public String generate() {
            // Output order is fixed here and does not depend on call order; for example,
            // finalAnswer(true) followed by input("n", 1) yields CheckConnection holding Input
            // with Node n and Port 1, then Final true.
            StringBuilder builder = new StringBuilder();
            builder.append("<CheckConnection>");
            builder.append(mInput);
            if (mNeedToReconnect.isPresent()) {
                builder.append(mNeedToReconnect.get());
            }
            if (mNoAutoConnect.isPresent()) {
                builder.append(mNoAutoConnect.get());
            }
            if (mConnect.isPresent()) {
                builder.append(mConnect.get());
            }
            if (mClusterNullAfterConnect.isPresent()) {
                builder.append(mClusterNullAfterConnect.get());
            }
            if (mClusterEmptyDoRCM.isPresent()) {
                builder.append(mClusterEmptyDoRCM.get());
            }
            if (mClusterNullAfterRCM.isPresent()) {
                builder.append(mClusterNullAfterRCM.get());
            }
            if (mException.isPresent()) {
                builder.append(mException.get());
            }
            if (mFinalAnswer.isPresent()) {
                builder.append(mFinalAnswer.get());
            }
            builder.append("</CheckConnection>");
            return builder.toString();
        }
    }
}
