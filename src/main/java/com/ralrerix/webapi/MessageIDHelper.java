package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

/**
 * Hands the message ID of a reply to the caller's out-parameter.
 */
class MessageIDHelper
{
    private static final String CLASSNAME = "com.ralrerix.webapi.MessageIDHelper";

    private MessageIDHelper()
    {
    }

    /**
     * Stores messageId in wrapper; a null wrapper is ignored. objectId is the ID the request was made for
     * and is only logged.
     */
    static void setString(StringWrapper wrapper, String messageId, String objectId)
    {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "setString", "Message ID", new String[] {objectId, messageId});
        if (wrapper != null)
            wrapper.setString(messageId);
    }
}
