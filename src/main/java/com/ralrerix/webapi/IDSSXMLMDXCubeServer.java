package com.ralrerix.webapi;

/**
 * The MDX cube server, as returned by IDSSXMLServerSession.getMDXCubeServer().
 */
public interface IDSSXMLMDXCubeServer {
}
