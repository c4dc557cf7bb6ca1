package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Privilege bit masks per project, in the layout CDSSUserPrivilege uses for one mask.
 */
class CDSSUserProjectPrivilege implements IDSSXMLUserProjectPrivilege {

	CDSSUserProjectPrivilege() {
	}

	/**
	 * Stores a copy of the first arrayByteLength bytes as the mask of projectId; a length of zero or
	 * less stores null. A later call for the same project replaces the mask.
	 */
	void SetPrivilegeMask(String projectId, byte[] arrayByte, int arrayByteLength) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CDSSUserProjectPrivilege.CLASSNAME,
			        "SetPrivilegeMask", "ENTRY", new Object[] { projectId, arrayByte,
			                String.valueOf(arrayByteLength) });

		byte[] mask = null;
		if (arrayByteLength > 0) {
			mask = new byte[arrayByteLength];
			System.arraycopy(arrayByte, 0, mask, 0, arrayByteLength);
		}
		privilegeMasks.put(projectId, mask);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CDSSUserProjectPrivilege.CLASSNAME,
			        "SetPrivilegeMask", "RETURN");
	}

	private final Map<String, byte[]> privilegeMasks = new LinkedHashMap<>();

	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSUserProjectPrivilege";
}
