/*
 * Holds a project's status, counts, identifiers and name in package-visible fields that callers
 * fill directly, and defines identity solely by the string ID mID.
 */
package com.ralrerix.webapi;

class MsiProjectStruct implements IDSSXMLProjectInfo {
    // project status
    final static int gcProjectNotLoaded = -1;
    /**
     * Shares the value -1 with gcProjectNotLoaded, so a status of -1 alone cannot tell the two
     * apart.
     */
    final static int gcProjectDeleted   = -1;
    final static int gcProjectClosed    = -2;
    final static int gcProjectActive    = 0;
	final static int gcProjectExecutionIdle = 1;
	final static int gcProjectWarehouseExecutionIdle = 4;

    int mStatus;
    int mLoginCount;
    int mJobCount;
    int mProjectID;
    String mID;
    int mVersion;
    String mName;

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public int getStatus() {
        return mStatus;
    }

	/**
	 * @see Object#equals(Object)
	 */	
	public boolean equals(Object obj) {
		if(obj instanceof MsiProjectStruct) {
			MsiProjectStruct other = (MsiProjectStruct)obj;

			// Two structs whose IDs are both null compare equal, and hashCode returns 0 for them,
			// which keeps it consistent with equals.
			if(mID == null) {
				return other.mID == null;
			}					

			return mID.equals(other.mID);
		} else {
			return false;
		}
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		if(mID != null) {
			return mID.hashCode();
		} else {
			return 0;
		}
	}
}
