package com.ralrerix.webapi.paramsobject;

/**
 * A class that contains the parameters required for report execution.
 */
public class ReportExecuteParams {

    /**
     * All fields are final and set only from a Builder, so an instance does not change after
     * build().
     */
    private final String sessionId;
    private final String reportId;
    /**
     * Flag values are stored as the raw ints given; no combination is checked here.
     */
    private final int executionFlags;
    private final int executionFlagsExtension;
    private final int resultFlags;
    private final String promptAnswer;
    private final String viewSetting;
    private final String windowSetting;
    private final String extParam;
    private final int requestTimeout;
    private final String styleXSL;
    private final String webProperties;
    private final String subscriptionId;

    /**
     * The package-private constructor of the ReportExecuteParams class.
     * This constructor is used by the Builder to construct a new instance of ReportExecuteParams.
     *
     * @param b The Builder instance used to construct the ReportExecuteParams instance.
     */
    ReportExecuteParams(Builder b) {
        // Copies the builder's current values, so later setter calls on the same builder do not
        // affect this instance.
        this.sessionId = b.sessionId;
        this.reportId = b.reportId;
        this.executionFlags = b.executionFlags;
        this.executionFlagsExtension = b.executionFlagsExtension;
        this.resultFlags = b.resultFlags;
        this.promptAnswer = b.promptAnswer;
        this.viewSetting = b.viewSetting;
        this.windowSetting = b.windowSetting;
        this.extParam = b.extParam;
        this.requestTimeout = b.requestTimeout;
        this.styleXSL = b.styleXSL;
        this.webProperties = b.webProperties;
        this.subscriptionId = b.subscriptionId;
    }

    /**
     * Method to get the sessionId of the report execution
     * @return The sessionId of the report execution as a String
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Method to get the reportId of the report execution
     * @return The reportId of the report execution as a String
     */
    public String getReportId() {
        return reportId;
    }

    /**
     * Method to get the execution flags of the report execution
     * @return The execution flags of the report execution as an integer
     */
    public int getExecutionFlags() {
        return executionFlags;
    }

    /**
     * Method to get the execution flags extension of the report execution
     * @return The execution flags extension of the report execution as an integer
     */
    public int getExecutionFlagsExtension() {
        return executionFlagsExtension;
    }

    /**
     * Method to get the result flags of the report execution
     * @return The result flags of the report execution as an integer
     */
    public int getResultFlags() {
        return resultFlags;
    }

    /**
     * Method to get the prompt answer of the report execution
     * @return The prompt answer of the report execution as a String
     */
    public String getPromptAnswer() {
        return promptAnswer;
    }

    /**
     * Method to get the view setting of the report execution
     * @return The view setting of the report execution as a String
     */
    public String getViewSetting() {
        return viewSetting;
    }

    /**
     * Method to get the window setting of the report execution
     * @return The window setting of the report execution as a String
     */
    public String getWindowSetting() {
        return windowSetting;
    }

    /**
     * Method to get the extra parameter of the report execution
     * @return The extra parameter of the report execution as a String
     */
    public String getExtParam() {
        return extParam;
    }

    /**
     * Method to get the request timeout of the report execution
     * @return The request timeout of the report execution as an integer
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

    /**
     * Method to get the style XSL of the report execution
     * @return The style XSL of the report execution as a String
     */
    public String getStyleXSL() {
        return styleXSL;
    }

    /**
     * Method to get the web properties of the report execution
     * @return The web properties of the report execution as a String
     */
    public String getWebProperties() {
        return webProperties;
    }

    /**
     * Method to get the subscription id of the report execution
     * @return The subscription id of the report execution as a String
     */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * A builder class that is used to construct a {@link ReportExecuteParams} object.
     * The builder methods set the various parameters of the {@link ReportExecuteParams} object.
     * If a parameter is not set, it will have its default value (null for objects and 0 for int).
     */
    public static class Builder {
        private String sessionId;
        private String reportId;
        private int executionFlags;
        private int executionFlagsExtension;
        private int resultFlags;
        private String promptAnswer;
        private String viewSetting;
        private String windowSetting;
        private String extParam;
        private int requestTimeout;
        private String styleXSL;
        private String webProperties;
        private String subscriptionId;

        /**
         * Method to set the sessionId of the report execution
         * @param sessionId The sessionId of the report execution as a String
         * @return A Builder instance
         */
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Method to set the reportId of the report execution
         * @param reportId The reportId of the report execution as a String
         * @return A Builder instance
         */
        public Builder reportId(String reportId) {
            this.reportId = reportId;
            return this;
        }

        /**
         * Method to set the execution flags of the report execution
         * @param executionFlags The execution flags of the report execution as an integer
         * @return A Builder instance
         */
        public Builder executionFlags(int executionFlags) {
            // Each setter overwrites the earlier value and returns the same builder, so calls
            // chain and the last call for a field wins.
            this.executionFlags = executionFlags;
            return this;
        }

        /**
         * Method to set the execution flags extension of the report execution
         * @param executionFlagsExtension The execution flags extension of the report execution as an integer
         * @return A Builder instance
         */
        public Builder executionFlagsExtension(int executionFlagsExtension) {
            this.executionFlagsExtension = executionFlagsExtension;
            return this;
        }

        /**
         * Method to set the result flags of the report execution
         * @param resultFlags The result flags of the report execution as an integer
         * @return A Builder instance
         */
        public Builder resultFlags(int resultFlags) {
            this.resultFlags = resultFlags;
            return this;
        }

        /**
         * Method to set the prompt answer of the report execution
         * @param promptAnswer The prompt answer of the report execution as a String
         * @return A Builder instance
         */
        public Builder promptAnswer(String promptAnswer) {
            this.promptAnswer = promptAnswer;
            return this;
        }

        /**
         * Method to set the view setting of the report execution
         * @param viewSetting The view setting of the report execution as a String
         * @return A Builder instance
         */
        public Builder viewSetting(String viewSetting) {
            this.viewSetting = viewSetting;
            return this;
        }

        /**
         * Method to set the window setting of the report execution
         * @param windowSetting The window setting of the report execution as a String
         * @return A Builder instance
         */
        public Builder windowSetting(String windowSetting) {
            this.windowSetting = windowSetting;
            return this;
        }

        /**
         * Method to set the extra parameter of the report execution
         * @param extParam The extra parameter of the report execution as a String
         * @return A Builder instance
         */
        public Builder extParam(String extParam) {
            this.extParam = extParam;
            return this;
        }
        /**
         * Method to set the request timeout for the report execution
         * @param requestTimeout The request timeout as an integer
         * @return A Builder instance
         */
        public Builder requestTimeout(int requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        /**
         * Method to set the style XSL for the report execution
         * @param styleXSL The style XSL as a String
         * @return A Builder instance
         */
        public Builder styleXSL(String styleXSL) {
            this.styleXSL = styleXSL;
            return this;
        }

        /**
         * Method to set the web properties for the report execution
         * @param webProperties The web properties as a String
         * @return A Builder instance
         */
        public Builder webProperties(String webProperties) {
            this.webProperties = webProperties;
            return this;
        }

        /**
         * Method to set the subscription id for the report execution
         * @param subscriptionId The subscription id as a String
         * @return A Builder instance
         */
        public Builder subscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return this;
        }
        /**
         * Builds and returns a new instance of ReportExecuteParams.
         *
         * @return a new instance of ReportExecuteParams.
         */
        public ReportExecuteParams build() {
            // No field is checked: an unset sessionId or reportId stays null and unset ints stay
            // 0. The builder can be reused, and each call returns a new instance holding the
            // values set so far.
            return new ReportExecuteParams(this);
        }

    }
}
