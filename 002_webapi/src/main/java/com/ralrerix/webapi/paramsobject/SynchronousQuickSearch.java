/*
 * Holds the parameters of one synchronous quick search as an immutable value, filled in through
 * the nested Builder. A Builder starts either from fixed defaults or from a copy of an existing
 * instance, and its chained setters change single fields. build() validates the builder and then
 * hands it to the constructor, which copies every field across. Recommendation mode is handled in
 * two places: choosing it may pre-fill quickSearchFields, and validation then requires a source
 * object id.
 */
package com.ralrerix.webapi.paramsobject;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchVisibility;

/**
 * Every field is final and there are no setters, so the only way to change a search is to pass it
 * to Builder(src), adjust the copy and build again.
 */
public class SynchronousQuickSearch {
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
    private final String sXProjIDs;
    private final EnumDSSXMLQuickSearchMode quickSearchMode;
    private final String documentTypes;
    private final String sourceObjectId;
    private final int sourceObjectType;
    private final String sourceObjectProjectId;
    /**
     * This is a boxed Integer, so null means it was never set, unlike the int fields, which always
     * hold a number.
     */
    private final Integer quickSearchFields;

    /**
     * Package-private so that code outside this package has to go through Builder.build(), which
     * validates first. Fields are copied one to one, so a new parameter must be added here, in
     * both Builder constructors, as a builder setter and as a getter, or it will be silently
     * dropped.
     */
    SynchronousQuickSearch(final SynchronousQuickSearch.Builder builder) {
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
        this.sXProjIDs = builder.sXProjIDs;
        this.sourceObjectId = builder.sourceObjectId;
        this.sourceObjectType = builder.sourceObjectType;
        this.sourceObjectProjectId = builder.sourceObjectProjectId;
        this.quickSearchFields = builder.quickSearchFields;
        this.documentTypes = builder.documentTypes;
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
     * Stays null unless the builder received a non-empty string, because the builder setter
     * ignores null and empty input.
     */
    public String getsXProjIDs() {
        return sXProjIDs;
    }

    /**
     * Never null, because the default Builder sets a value, the copy constructor carries it over
     * and the setter ignores null.
     */
    public EnumDSSXMLQuickSearchVisibility getQuickSearchVisibility() {
        return quickSearchVisibility;
    }

    /**
     * Never null, for the same reasons as the visibility value.
     */
    public EnumDSSXMLQuickSearchCertifiedStatus getQuickSearchCertifiedStatus() {
        return quickSearchCertifiedStatus;
    }

    /**
     * Can be null, because the builder setter accepts null, unlike the visibility and
     * certified-status setters.
     */
    public EnumDSSXMLQuickSearchMode getQuickSearchMode() {
        return quickSearchMode;
    }

    public String getSourceObjectId() {
        return sourceObjectId;
    }

    public int getSourceObjectType() {
        return sourceObjectType;
    }

    public String getSourceObjectProjectId() {
        return sourceObjectProjectId;
    }

    /**
     * May return null, so callers should check it before unboxing to int.
     */
    public Integer getQuickSearchFields() {
        return quickSearchFields;
    }

    public String getDocumentTypes() {
        return documentTypes;
    }

    /**
     * A mutable, reusable staging area. build() does not reset any state, so calling it twice
     * yields two separate instances with the same values, and later setter calls do not affect
     * instances that were already built.
     */
    public static class Builder {
        private String sessionID;
        private int quickSearchCmd;
        private EnumDSSXMLQuickSearchMode quickSearchMode;
        private String namePattern;
        private int startObject;
        private int count;
        private int searchType;
        private String descriptionPattern;
        private boolean recursive;
        private boolean includeManagedObject;
        private boolean resolveShortcut;
        private String searchFolders;
        private String ownerIds;
        private String types;
        private String beginCreateTime;
        private String endCreateTime;
        private String beginModifyTime;
        private String endModifyTime;
        private int outputType;
        private EnumDSSXMLQuickSearchVisibility quickSearchVisibility;
        private EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus;
        private String sXProjIDs;
        private String sourceObjectId;
        private int sourceObjectType;
        private String sourceObjectProjectId;
        private Integer quickSearchFields;
        private String documentTypes;


        /**
         * Sets the documented defaults. Fields not assigned here (sessionID, includeManagedObject,
         * resolveShortcut, sourceObjectId, sourceObjectType, sourceObjectProjectId,
         * quickSearchFields, documentTypes) keep the Java defaults of null, false or 0, and the
         * explicit null assignments below change nothing. sessionID must still be set before
         * build(), or validation throws.
         */
        public Builder() {
            this.quickSearchCmd = 2;
            this.quickSearchMode = EnumDSSXMLQuickSearchMode.DEFAULT;
            this.namePattern = null;
            this.startObject = 0;
            this.count = -1;
            this.searchType = 0;
            this.descriptionPattern = null;
            this.recursive = true;
            this.searchFolders = null;
            this.ownerIds = null;
            this.types = null;
            this.beginCreateTime = null;
            this.endCreateTime = null;
            this.beginModifyTime = null;
            this.endModifyTime = null;
            this.outputType = 2;
            this.quickSearchVisibility = EnumDSSXMLQuickSearchVisibility.DEFAULT;
            this.quickSearchCertifiedStatus = EnumDSSXMLQuickSearchCertifiedStatus.ALL;
            this.sXProjIDs = null;
        }

        /**
         * Reads the outer class's private fields directly, which a nested class is allowed to do.
         * quickSearchFields is copied as well, so switching a copy to RECOMMENDATION keeps the
         * copied value instead of applying the 4032 default.
         */
        public Builder(SynchronousQuickSearch src) {
            this.sessionID = src.sessionID;
            this.quickSearchCmd = src.quickSearchCmd;
            this.quickSearchMode = src.quickSearchMode;
            this.namePattern = src.namePattern;
            this.startObject = src.startObject;
            this.count = src.count;
            this.searchType = src.searchType;
            this.descriptionPattern = src.descriptionPattern;
            this.recursive = src.recursive;
            this.includeManagedObject = src.includeManagedObject;
            this.resolveShortcut = src.resolveShortcut;
            this.searchFolders = src.searchFolders;
            this.ownerIds = src.ownerIds;
            this.types = src.types;
            this.beginCreateTime = src.beginCreateTime;
            this.endCreateTime = src.endCreateTime;
            this.beginModifyTime = src.beginModifyTime;
            this.endModifyTime = src.endModifyTime;
            this.outputType = src.outputType;
            this.quickSearchVisibility = src.quickSearchVisibility;
            this.quickSearchCertifiedStatus = src.quickSearchCertifiedStatus;
            this.sXProjIDs = src.sXProjIDs;
            this.sourceObjectId = src.sourceObjectId;
            this.sourceObjectType = src.sourceObjectType;
            this.sourceObjectProjectId = src.sourceObjectProjectId;
            this.quickSearchFields = src.quickSearchFields;
            this.documentTypes = src.documentTypes;
        }

        public SynchronousQuickSearch.Builder sessionID(String sessionID) {
            this.sessionID = sessionID;
            return this;
        }

        public SynchronousQuickSearch.Builder quickSearchCmd(int quickSearchCmd) {
            this.quickSearchCmd = quickSearchCmd;
            return this;
        }

        /**
         * Call order matters here. For example, quickSearchMode(RECOMMENDATION) on a fresh builder
         * sets quickSearchFields to 4032, but quickSearchFields(7) beforehand is kept as 7, and
         * quickSearchFields(7) afterwards overwrites 4032. Switching back to another mode does not
         * clear the 4032 that was filled in.
         */
        public SynchronousQuickSearch.Builder quickSearchMode(EnumDSSXMLQuickSearchMode quickSearchMode) {
            this.quickSearchMode = quickSearchMode;

            // The default is applied only while the field is still null, so an explicit value is
            // never overwritten. Calling quickSearchFields(null) afterwards clears it again, and
            // build() does not check for that.
            if (quickSearchMode == EnumDSSXMLQuickSearchMode.RECOMMENDATION && this.quickSearchFields == null) {
                this.quickSearchFields = 4032;
            }
            return this;
        }

        public SynchronousQuickSearch.Builder namePattern(String namePattern) {
            this.namePattern = namePattern;
            return this;
        }

        public SynchronousQuickSearch.Builder startObject(int startObject) {
            this.startObject = startObject;
            return this;
        }

        public SynchronousQuickSearch.Builder count(int count) {
            this.count = count;
            return this;
        }

        public SynchronousQuickSearch.Builder searchType(int searchType) {
            this.searchType = searchType;
            return this;
        }

        public SynchronousQuickSearch.Builder descriptionPattern(String descriptionPattern) {
            this.descriptionPattern = descriptionPattern;
            return this;
        }

        public SynchronousQuickSearch.Builder recursive(boolean recursive) {
            this.recursive = recursive;
            return this;
        }

        public SynchronousQuickSearch.Builder includeManagedObject(boolean includeManagedObject) {
            this.includeManagedObject = includeManagedObject;
            return this;
        }

        public SynchronousQuickSearch.Builder resolveShortcut(boolean resolveShortcut) {
            this.resolveShortcut = resolveShortcut;
            return this;
        }

        public SynchronousQuickSearch.Builder searchFolders(String searchFolders) {
            this.searchFolders = searchFolders;
            return this;
        }

        public SynchronousQuickSearch.Builder ownerIds(String ownerIds) {
            this.ownerIds = ownerIds;
            return this;
        }

        public SynchronousQuickSearch.Builder types(String types) {
            this.types = types;
            return this;
        }

        public SynchronousQuickSearch.Builder beginCreateTime(String beginCreateTime) {
            this.beginCreateTime = beginCreateTime;
            return this;
        }

        public SynchronousQuickSearch.Builder endCreateTime(String endCreateTime) {
            this.endCreateTime = endCreateTime;
            return this;
        }

        public SynchronousQuickSearch.Builder beginModifyTime(String beginModifyTime) {
            this.beginModifyTime = beginModifyTime;
            return this;
        }

        public SynchronousQuickSearch.Builder endModifyTime(String endModifyTime) {
            this.endModifyTime = endModifyTime;
            return this;
        }

        public SynchronousQuickSearch.Builder outputType(int outputType) {
            this.outputType = outputType;
            return this;
        }

        /**
         * A null argument is ignored and the previous value is kept, so this field can never be
         * cleared back to null.
         */
        public SynchronousQuickSearch.Builder quickSearchVisibility(EnumDSSXMLQuickSearchVisibility searchVisibility) {
            if (searchVisibility != null) {
                this.quickSearchVisibility = searchVisibility;
            }
            return this;
        }

        /**
         * Like the visibility setter, this ignores null, so the certified status always holds some
         * constant, ALL by default.
         */
        public SynchronousQuickSearch.Builder quickSearchCertifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus searchCertifiedStatus) {
            if (searchCertifiedStatus != null) {
                this.quickSearchCertifiedStatus = searchCertifiedStatus;
            }
            return this;
        }

        /**
         * Both null and empty strings are ignored. Once a project-id string has been set, passing
         * "" leaves the old value in place rather than clearing it.
         */
        public SynchronousQuickSearch.Builder sXProjIDs(String projIDs) {
            if (projIDs != null && !projIDs.isEmpty()) {
                this.sXProjIDs = projIDs;
            }
            return this;
        }

        public SynchronousQuickSearch.Builder sourceObjectId(String sourceObjectId) {
            this.sourceObjectId = sourceObjectId;
            return this;
        }

        public SynchronousQuickSearch.Builder sourceObjectType(int sourceObjectType) {
            this.sourceObjectType = sourceObjectType;
            return this;
        }

        public SynchronousQuickSearch.Builder sourceObjectProjectId(String sourceObjectProjectId) {
            this.sourceObjectProjectId = sourceObjectProjectId;
            return this;
        }

        /**
         * Accepts null, which is how a caller can undo the 4032 default filled in by
         * quickSearchMode.
         */
        public SynchronousQuickSearch.Builder quickSearchFields(Integer quickSearchFields) {
            this.quickSearchFields = quickSearchFields;
            return this;
        }

        public SynchronousQuickSearch.Builder documentTypes(String documentTypes) {
            this.documentTypes = documentTypes;
            return this;
        }

        /**
         * Validation runs before construction, so an invalid builder throws the unchecked
         * MSTRUncheckedException and no instance is created. The builder stays usable, so a caller
         * can fix the field and call build() again.
         */
        public SynchronousQuickSearch build() {
            validate();
            return new SynchronousQuickSearch(this);
        }

        /**
         * Only the session id, and the source object id in recommendation mode, are checked. Every
         * other field, including count, startObject and the time strings, is passed through as
         * given.
         */
        private void validate() {
            if (StringUtils.isEmpty(this.sessionID)) {
                throw new MSTRUncheckedException("sessionID can not be empty or null");
            }

            // This runs only after the session check has passed, so a builder missing both values
            // reports the sessionID error first. A null mode skips this branch.
            if (this.quickSearchMode == EnumDSSXMLQuickSearchMode.RECOMMENDATION) {
                validateRecommendation();
            }

        }

        /**
         * Only sourceObjectId is required here. sourceObjectType and sourceObjectProjectId may be
         * left at 0 and null without any error.
         */
        private void validateRecommendation() {
            if (StringUtils.isEmpty(this.sourceObjectId)) {
                throw new MSTRUncheckedException("For recommendation, sourceObjectId needs to be set");
            }
        }
    }

}
