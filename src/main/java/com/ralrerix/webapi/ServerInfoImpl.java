package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheHint;

/**
 * Implementation of ServerInfo, for use as the key in the ServerVersionCache
 */

class ServerInfoImpl implements ServerInfo
{
	
	private final String serverName;
	private final int port;


	public ServerInfoImpl(String serverName, int port) {
		// A null name is stored as the empty string so equals and hashCode never dereference null;
		// a null name and an empty name therefore give the same key.
		if ( serverName == null )
			serverName = "";
		this.serverName = serverName;
		this.port = port;
	}

	public int getServerPort()  // from ServerInfo interface
	{
		return this.port;
	}

	public boolean equals(Object obj)
	{
		if ( obj == null || !( obj instanceof ServerInfoImpl ) )
			return false;

		return ((ServerInfoImpl)obj).serverName.equals(this.serverName) &&
		    ((ServerInfoImpl)obj).port == this.port;
	}

	public int hashCode()
	{
		// Both fields that equals compares feed the hash, so equal keys always hash alike.
		return this.serverName.hashCode() ^ this.port;
	}


	// methods from ServerInfo interface...

	public String getServerName()
	{
		return this.serverName;
	}

	public Long getCacheStateId(String category)
	{
		// Every key reports the same fixed state id, and setCacheStateId below ignores updates.
		return CacheHint.ZERO_STATE_ID;
	}

	public void setCacheStateId(String category, Long stateId)
	{
		// do nothing
	}
}
