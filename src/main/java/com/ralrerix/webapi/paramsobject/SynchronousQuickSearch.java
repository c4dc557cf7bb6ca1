/*
 * Holds the settings for one synchronous quick search in an immutable object that can only be made
 * through the nested Builder, because the constructor is package-private and reads every value
 * straight from a builder. The Builder starts each field at a default, lets callers change values
 * through chained setters, and `build()` runs `validate()` before copying the values across. The
 * copy constructor on Builder turns an existing search back into a builder, so a variant can be
 * made by changing a few fields and building again. Call order matters in one place:
 * `quickSearchMode(RECOMMENDATION)` fills in `quickSearchFields` only when that field is still
 * null at the moment of the call.
 */
package com.ralrerix.webapi.paramsobject;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchEnabledStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchVisibility;

/**
 * Parameters object for a synchronous quick search
 */
public class SynchronousQuickSearch {

    /**
     * Required value: `build()` throws `MSTRUncheckedException` when `StringUtils.isEmpty` reports
     * it empty, so a search built through the Builder always carries a session ID that passed that
     * check.
     */
    private final String sessionID;

    private final int quickSearchCmd;
    private final String namePattern;
    private final int startObject;
    private final int count;
    private final int searchType;
    private final String descriptionPattern;
    private final boolean recursive;
    private final boolean includeManagedObject;
    private final boolean resolveShortcut;
    private final String searchFolders;
    private final String ownerIds;
    private final String types;
    private final String beginCreateTime;
    private final String endCreateTime;
    private final String beginModifyTime;
    private final String endModifyTime;
    private final int outputType;

    private final EnumDSSXMLQuickSearchVisibility quickSearchVisibility;
    private final EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus;
    private final boolean dossierTemplate;
    /**
     * Null unless the builder was given a non-null, non-empty string; the builder's setter ignores
     * empty input.
     */
    private final String sXProjIDs;
    private final EnumDSSXMLQuickSearchMode quickSearchMode;
    private final String documentTypes;
    private final String sourceObjectId;
    private final int sourceObjectType;
    private final String sourceObjectProjectId;
    private final String recommendationQueryString;
    /**
     * Boxed so that null can mean "not set". It is filled either by an explicit builder call or by
     * the recommendation-mode default in `Builder.quickSearchMode`.
     */
    private final Integer quickSearchFields;
    private final EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus;
    private final String targetUserGroupId;

    /**
     * Copies every builder field one-to-one and does no checking of its own. The checks live in
     * `Builder.validate()`, so code in this package that calls this constructor directly skips
     * them.
     */
    SynchronousQuickSearch(Builder builder) {
        this.sessionID = builder.sessionID;
        this.quickSearchCmd = builder.quickSearchCmd;
        this.quickSearchMode = builder.quickSearchMode;
        this.namePattern = builder.namePattern;
        this.startObject = builder.startObject;
        this.count = builder.count;
        this.searchType = builder.searchType;
        this.descriptionPattern = builder.descriptionPattern;
        this.recursive = builder.recursive;
        this.includeManagedObject = builder.includeManagedObject;
        this.resolveShortcut = builder.resolveShortcut;
        this.searchFolders = builder.searchFolders;
        this.ownerIds = builder.ownerIds;
        this.types = builder.types;
        this.beginCreateTime = builder.beginCreateTime;
        this.endCreateTime = builder.endCreateTime;
        this.beginModifyTime = builder.beginModifyTime;
        this.endModifyTime = builder.endModifyTime;
        this.outputType = builder.outputType;
        this.quickSearchVisibility = builder.quickSearchVisibility;
        this.quickSearchCertifiedStatus = builder.quickSearchCertifiedStatus;
        this.dossierTemplate = builder.dossierTemplate;
        this.sXProjIDs = builder.sXProjIDs;
        this.sourceObjectId = builder.sourceObjectId;
        this.sourceObjectType = builder.sourceObjectType;
        this.sourceObjectProjectId = builder.sourceObjectProjectId;
        this.recommendationQueryString = builder.recommendationQueryString;
        this.quickSearchFields = builder.quickSearchFields;
        this.documentTypes = builder.documentTypes;
        this.userEnabledStatus = builder.userEnabledStatus;
        this.targetUserGroupId = builder.targetUserGroupId;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getQuickSearchCmd() {
        return quickSearchCmd;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public int getStartObject() {
        return startObject;
    }

    public int getCount() {
        return count;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getDescriptionPattern() {
        return descriptionPattern;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isIncludeManagedObject() {
        return includeManagedObject;
    }

    public boolean isResolveShortcut() {
        return resolveShortcut;
    }

    public String getSearchFolders() {
        return searchFolders;
    }

    public String getOwnerIds() {
        return ownerIds;
    }

    public String getTypes() {
        return types;
    }

    public String getBeginCreateTime() {
        return beginCreateTime;
    }

    public String getEndCreateTime() {
        return endCreateTime;
    }

    public String getBeginModifyTime() {
        return beginModifyTime;
    }

    public String getEndModifyTime() {
        return endModifyTime;
    }

    public int getOutputType() {
        return outputType;
    }

    /**
     * Returns null unless a non-empty project ID string was passed to the builder.
     */
    public String getsXProjIDs() {
        return sXProjIDs;
    }

    public EnumDSSXMLQuickSearchVisibility getQuickSearchVisibility() {
        return quickSearchVisibility;
    }

    public EnumDSSXMLQuickSearchCertifiedStatus getQuickSearchCertifiedStatus() {
        return quickSearchCertifiedStatus;
    }

    public boolean isDossierTemplate() {
        return dossierTemplate;
    }

    public EnumDSSXMLQuickSearchMode getQuickSearchMode() {
        return quickSearchMode;
    }

    public String getSourceObjectId() {
        return sourceObjectId;
    }

    public int getSourceObjectType() {
        return sourceObjectType;
    }

    public String getRecommendationQueryString() {
        return recommendationQueryString;
    }

    public String getSourceObjectProjectId() {
        return sourceObjectProjectId;
    }

    public EnumDSSXMLQuickSearchEnabledStatus getUserEnabledStatus() {
        return userEnabledStatus;
    }

    /**
     * May return null when neither `Builder.quickSearchFields` nor recommendation mode supplied a
     * value. Callers unboxing it must handle that case.
     */
    public Integer getQuickSearchFields() {
        return quickSearchFields;
    }

    public String getDocumentTypes() {
        return documentTypes;
    }

    public String getTargetUserGroupId() {
        return targetUserGroupId;
    }


    /**
     * Mutable, chainable collector of search settings; each setter returns the same builder
     * instance. `build()` copies the current values into a new object, and those values are
     * Strings, boxed Integers, enums and primitives. So later setter calls on the builder do not
     * change a search that was already built, and one builder can produce several searches.
     */
    public static class Builder {

        private String sessionID;
        /**
         * Default command value used when the caller never calls `quickSearchCmd`.
         */
        private int quickSearchCmd = 2;
        private EnumDSSXMLQuickSearchMode quickSearchMode = EnumDSSXMLQuickSearchMode.DEFAULT;
        private String namePattern = null;
        private int startObject = 0;
        /**
         * Default count when the caller never calls `count`; the value is passed through
         * unchanged.
         */
        private int count = -1;
        private int searchType = 0;
        private String descriptionPattern = null;
        private boolean recursive = true;
        /**
         * This field and `resolveShortcut` have no initializer, so they take the Java default of
         * false.
         */
        private boolean includeManagedObject;
        private boolean resolveShortcut;
        private String searchFolders = null;
        private String ownerIds = null;
        private String types = null;
        private String beginCreateTime = null;
        private String endCreateTime = null;
        private String beginModifyTime = null;
        private String endModifyTime = null;
        private int outputType = 2;
        private EnumDSSXMLQuickSearchVisibility quickSearchVisibility = EnumDSSXMLQuickSearchVisibility.DEFAULT;
        private EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus = EnumDSSXMLQuickSearchCertifiedStatus.ALL;
        private boolean dossierTemplate = false;
        private String sXProjIDs = null;
        private String sourceObjectId;
        /**
         * Left at the Java default of 0 unless set. Recommendation validation does not check it.
         */
        private int sourceObjectType;
        private String sourceObjectProjectId;
        private String recommendationQueryString = null;
        /**
         * Starts null; see `quickSearchMode` for the one place the builder fills it in on its own.
         */
        private Integer quickSearchFields;
        private String documentTypes;
        /**
         * Defaults to ALL. Its setter, unlike those for visibility and certified status, stores
         * null as given.
         */
        private EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus = EnumDSSXMLQuickSearchEnabledStatus.ALL;
        private String targetUserGroupId = null;

        public Builder() { }

        /**
         * Seeds a builder with every field of an existing search, including a `quickSearchFields`
         * value that was defaulted earlier. Because that field is then non-null, calling
         * `quickSearchMode(RECOMMENDATION)` again on the copy keeps the copied value and does not
         * reset it to 4032.
         */
        public Builder(SynchronousQuickSearch synchronousQuickSearch) {
            this.sessionID = synchronousQuickSearch.sessionID;
            this.quickSearchCmd = synchronousQuickSearch.quickSearchCmd;
            this.quickSearchMode = synchronousQuickSearch.quickSearchMode;
            this.namePattern = synchronousQuickSearch.namePattern;
            this.startObject = synchronousQuickSearch.startObject;
            this.count = synchronousQuickSearch.count;
            this.searchType = synchronousQuickSearch.searchType;
            this.descriptionPattern = synchronousQuickSearch.descriptionPattern;
            this.recursive = synchronousQuickSearch.recursive;
            this.includeManagedObject = synchronousQuickSearch.includeManagedObject;
            this.resolveShortcut = synchronousQuickSearch.resolveShortcut;
            this.searchFolders = synchronousQuickSearch.searchFolders;
            this.ownerIds = synchronousQuickSearch.ownerIds;
            this.types = synchronousQuickSearch.types;
            this.beginCreateTime = synchronousQuickSearch.beginCreateTime;
            this.endCreateTime = synchronousQuickSearch.endCreateTime;
            this.beginModifyTime = synchronousQuickSearch.beginModifyTime;
            this.endModifyTime = synchronousQuickSearch.endModifyTime;
            this.outputType = synchronousQuickSearch.outputType;
            this.quickSearchVisibility = synchronousQuickSearch.quickSearchVisibility;
            this.quickSearchCertifiedStatus = synchronousQuickSearch.quickSearchCertifiedStatus;
            this.dossierTemplate = synchronousQuickSearch.dossierTemplate;
            this.sXProjIDs = synchronousQuickSearch.sXProjIDs;
            this.sourceObjectId = synchronousQuickSearch.sourceObjectId;
            this.sourceObjectType = synchronousQuickSearch.sourceObjectType;
            this.sourceObjectProjectId = synchronousQuickSearch.sourceObjectProjectId;
            this.recommendationQueryString = synchronousQuickSearch.recommendationQueryString;
            this.quickSearchFields = synchronousQuickSearch.quickSearchFields;
            this.documentTypes = synchronousQuickSearch.documentTypes;
            this.userEnabledStatus = synchronousQuickSearch.userEnabledStatus;
            this.targetUserGroupId = synchronousQuickSearch.targetUserGroupId;
        }

        public Builder sessionID(String sessionID) {
            this.sessionID = sessionID;
            return this;
        }

        public Builder quickSearchCmd(int quickSearchCmd) {
            this.quickSearchCmd = quickSearchCmd;
            return this;
        }

        /**
         * The default depends on order. Calling `quickSearchFields(100)` and then
         * `quickSearchMode(RECOMMENDATION)` keeps 100, since the field is non-null when the mode
         * is set. The reverse order first stores 4032 and then overwrites it with 100. Switching
         * to a non-recommendation mode afterward does not clear a stored 4032.
         */
        public Builder quickSearchMode(EnumDSSXMLQuickSearchMode quickSearchMode) {
            this.quickSearchMode = quickSearchMode;
            // recommendation searches get default fields unless set explicitly
            if (quickSearchMode == EnumDSSXMLQuickSearchMode.RECOMMENDATION && quickSearchFields == null) {
                this.quickSearchFields = 4032;
            }
            return this;
        }

        public Builder namePattern(String namePattern) {
            this.namePattern = namePattern;
            return this;
        }

        public Builder startObject(int startObject) {
            this.startObject = startObject;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder searchType(int searchType) {
            this.searchType = searchType;
            return this;
        }

        public Builder descriptionPattern(String descriptionPattern) {
            this.descriptionPattern = descriptionPattern;
            return this;
        }

        public Builder recursive(boolean recursive) {
            this.recursive = recursive;
            return this;
        }

        public Builder includeManagedObject(boolean includeManagedObject) {
            this.includeManagedObject = includeManagedObject;
            return this;
        }

        public Builder resolveShortcut(boolean resolveShortcut) {
            this.resolveShortcut = resolveShortcut;
            return this;
        }

        public Builder searchFolders(String searchFolders) {
            this.searchFolders = searchFolders;
            return this;
        }

        public Builder ownerIds(String ownerIds) {
            this.ownerIds = ownerIds;
            return this;
        }

        public Builder types(String types) {
            this.types = types;
            return this;
        }

        public Builder beginCreateTime(String beginCreateTime) {
            this.beginCreateTime = beginCreateTime;
            return this;
        }

        public Builder endCreateTime(String endCreateTime) {
            this.endCreateTime = endCreateTime;
            return this;
        }

        public Builder beginModifyTime(String beginModifyTime) {
            this.beginModifyTime = beginModifyTime;
            return this;
        }

        public Builder endModifyTime(String endModifyTime) {
            this.endModifyTime = endModifyTime;
            return this;
        }

        public Builder outputType(int outputType) {
            this.outputType = outputType;
            return this;
        }

        /**
         * A null argument is ignored, so the field keeps its current value (DEFAULT on a fresh
         * builder) and can never become null through this setter.
         */
        public Builder quickSearchVisibility(EnumDSSXMLQuickSearchVisibility quickSearchVisibility) {
            if (quickSearchVisibility != null) {
                this.quickSearchVisibility = quickSearchVisibility;
            }
            return this;
        }

        /**
         * Ignores null in the same way, so the certified status stays ALL or the last non-null
         * value given.
         */
        public Builder quickSearchCertifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus) {
            if (quickSearchCertifiedStatus != null) {
                this.quickSearchCertifiedStatus = quickSearchCertifiedStatus;
            }
            return this;
        }

        public Builder dossierTemplate(boolean dossierTemplate) {
            this.dossierTemplate = dossierTemplate;
            return this;
        }

        /**
         * Null and empty strings are both ignored. Once a non-empty value is stored, this setter
         * cannot clear it back to null.
         */
        public Builder sXProjIDs(String sXProjIDs) {
            if (sXProjIDs != null && !sXProjIDs.isEmpty()) {
                this.sXProjIDs = sXProjIDs;
            }
            return this;
        }

        public Builder sourceObjectId(String sourceObjectId) {
            this.sourceObjectId = sourceObjectId;
            return this;
        }

        public Builder sourceObjectType(int sourceObjectType) {
            this.sourceObjectType = sourceObjectType;
            return this;
        }

        public Builder sourceObjectProjectId(String sourceObjectProjectId) {
            this.sourceObjectProjectId = sourceObjectProjectId;
            return this;
        }

        public Builder recommendationQueryString(String recommendationQueryString) {
            this.recommendationQueryString = recommendationQueryString;
            return this;
        }

        /**
         * Stores the argument as given, including null. Passing null after recommendation mode was
         * set removes the 4032 default, and `build()` does not restore it.
         */
        public Builder quickSearchFields(Integer quickSearchFields) {
            this.quickSearchFields = quickSearchFields;
            return this;
        }

        public Builder documentTypes(String documentTypes) {
            this.documentTypes = documentTypes;
            return this;
        }

        /**
         * Stores null as given, so a built search can report a null enabled status.
         */
        public Builder userEnabledStatus(EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus) {
            this.userEnabledStatus = userEnabledStatus;
            return this;
        }

        public Builder targetUserGroupId(String targetUserGroupId) {
            this.targetUserGroupId = targetUserGroupId;
            return this;
        }

        /**
         * Validation runs before construction, so an invalid builder never produces an object.
         * When validation throws, the builder's fields stay unchanged, and the caller can correct
         * them and call `build()` again.
         */
        public SynchronousQuickSearch build() {
            validate();
            return new SynchronousQuickSearch(this);
        }

        private void validate() {
            // The session check runs first. A builder that lacks both a session ID and a
            // recommendation source object fails with the session message.
            if (StringUtils.isEmpty(this.sessionID)) {
                throw new MSTRUncheckedException("sessionID can not be empty or null");
            }

            // Only recommendation mode has extra rules. Every other mode accepts the source-object
            // fields in any state, including unset.
            if (this.quickSearchMode == EnumDSSXMLQuickSearchMode.RECOMMENDATION) {
                validateRecommendation();
            }
        }

        /**
         * Requires only `sourceObjectId`. The source object's type, its project ID and the
         * recommendation query string may all stay at their defaults (0 or null) and still pass.
         */
        private void validateRecommendation() {
            if (StringUtils.isEmpty(this.sourceObjectId)) {
                throw new MSTRUncheckedException("For recommendation, sourceObjectId needs to be set");
            }
        }

    }
}
