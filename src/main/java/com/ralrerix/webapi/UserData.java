package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;

class UserData
{
    static final int ENCRYPTION_PROTOCOL_DEFAULT = 1; // default protocol level (0x00000001)
    static final int DATA_FORMAT_CHARACTER = 0;      // proxy sends character data to the server
    static final int DATA_FORMAT_BINARY = 1;         // proxy sends binary data to the server

	    //**Get the encryption level of the web server.
    static final int getEncryptionLevel()
    {
	        //By default encryption is turned off
        return ENCRYPTION_PROTOCOL_DEFAULT; 
    }

    //**Get the encryption level of the web server; same as getEncryptionLevel().
	static final int getEncryptionLevel(String strServerName, int iServerPort)
	{
		return getEncryptionLevel();
	}
	// Query server and detect data format
	static final int getDataFormat(String strServerName, int iServerPort)
    {
        // Character format is the default, and it is also the result when the version lookup
        // fails.
        int ret = DATA_FORMAT_CHARACTER;
        try {
            String stringServerVersion = 
                    ServerVersionCache.getInstance().getVersion(
                    strServerName, iServerPort);
            if (StringUtils.compareFullServerVersion(stringServerVersion, "9.0.300.136") >= 0)
                ret = DATA_FORMAT_BINARY;
        } catch (CacheException e) {        
        }
        return ret;
    }
    //**Extract encryption level
    static int getEncryptionLevel(int userData)
    {
        // Packed layout: bits 0-7 encryption level, 8-15 data format, 16-23 encryption protocol,
        // 24-31 encoding. Each field is one byte.
        return 0x000000FF & (userData);
    }
    //**Extract encryption protocol
    static int getEncryptionProtocol(int userData)
    {
        return 0x000000FF & (userData >>> 16);
    }
    //**Extract encoding type
    static int getEncoding(int userData)
    {
        return 0x000000FF & (userData >>> 24);
    }
    //**Extract data format
    static int getDataFormat(int userData)
    {
        return 0x000000FF & (userData >>> 8);
    }
    
    //**Pack the user data for compatibility
    static int getUserData(int encryptionLevel, int encryptionProtocol, int encoding, int dataFormat)
    {
        int ret;
        // Each field is masked to 8 bits, so larger values are truncated, e.g. 0x1FF becomes 0xFF.
        // Example: getUserData(1, 1, 0, 1) = 0x00010101.
        ret = 0x000000FF & encryptionLevel;
        ret = ret | ((0x000000FF & dataFormat) << 8);
        ret = ret | ((0x000000FF & encryptionProtocol) << 16);
        ret = ret | ((0x000000FF & encoding) << 24);
        return ret;
    }
    
    //** Can use this method to pack XML session ID
    static int getJobID(int encryptionLevel, int encryptionProtocol, int encoding)
    {
        // Same layout as getUserData, with the data-format byte (bits 8-15) left zero.
        int ret;
        ret = 0x000000FF & encryptionLevel;
        ret = ret | ((0x000000FF & encryptionProtocol) << 16);
        ret = ret | ((0x000000FF & encoding) << 24);
        return ret;
    }

}
