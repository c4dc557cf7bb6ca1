/*
 * Reads the remember-me feature flag through RememberMeHelper and logs its value at INFO. If that
 * read throws, it logs the message at SEVERE and reads once more with no catch, so a second
 * failure reaches the caller.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.RememberMeHelper;
import com.ralrerix.utils.log.Level;

public class ACMRememberMeEnabled {
	private static final String CLASSNAME = ACMRememberMeEnabled.class.getName();

	/**
	 * Read the value of the feature flag for remember me authentication from the configuration file
	 */
	public static boolean getAuthRememberMeEnabled(){
		
		try {
			boolean authRememberMeEnabled = RememberMeHelper.getAuthRememberMeEnabled();
			com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, CLASSNAME, "getAuthRememberMeEnabled", "Remember me feature flag in the configuration file is set to ", authRememberMeEnabled);
			return authRememberMeEnabled;
		}
		catch(Exception e) {
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CLASSNAME, "getAuthRememberMeEnabled", e.getLocalizedMessage() );
			return RememberMeHelper.getAuthRememberMeEnabled();
		}				
	}
}
