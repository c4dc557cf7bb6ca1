package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

/**
 * Cache information of one project, as carried in the cluster-membership reply. The block is read as a
 * length-prefixed binary (int32 length, then the bytes) and kept as it came.
 */
class CDSSGeneralCacheInfo
{
    private static final String CLASSNAME = "com.ralrerix.webapi.CDSSGeneralCacheInfo";

    private byte[] mCacheInfo = null;

    CDSSGeneralCacheInfo()
    {
    }

    /**
     * Reads one project's cache block from the current position of msg.
     */
    void Load(CDSSMsg msg) throws MSTRWebAPIException
    {
        IntWrapper size = new IntWrapper();
        mCacheInfo = msg.UnPackBinary(size);
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "Load", "Cache info size", size);
    }
}
