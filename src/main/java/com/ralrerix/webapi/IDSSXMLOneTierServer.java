package com.ralrerix.webapi;

/**
 * The one-tier server, as returned by IDSSXMLServerSession.getOneTieeServer().
 */
public interface IDSSXMLOneTierServer {
}
