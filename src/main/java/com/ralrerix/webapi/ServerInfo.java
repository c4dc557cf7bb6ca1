package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheHint;

/**
 * A server named by host and port, used as a cache key.
 */
interface ServerInfo extends CacheHint
{
	public String getServerName();

	public int getServerPort();
}
