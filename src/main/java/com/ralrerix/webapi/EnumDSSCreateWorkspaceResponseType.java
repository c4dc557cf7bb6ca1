package com.ralrerix.webapi;

/**
 * This enum defines the valid types of flags for response to creating a workspace
 * See method IDSSXMLWorkspaceService::createWorkspace.
 */
public interface EnumDSSCreateWorkspaceResponseType
{
    /**
     * Reserved.
     */
    public static final int Reserved = 0;

    /**
     * Represents that the response to soap request should return model IDs only.
     */
    public static final int WorkspaceModelIDsOnly = 0x1;

    /**
     * Represents that the response to soap request should return full publish information.
     */
    public static final int PublishInfo = 0x2;
}
