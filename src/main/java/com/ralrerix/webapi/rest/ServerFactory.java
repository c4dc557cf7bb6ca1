package com.ralrerix.webapi.rest;

public class ServerFactory {

	public enum PROTOCOL {HTTP, HTTPS}

	/**
	 * Shared by every server built with a protocol. setSessionApi affects only servers created
	 * after it is called.
	 */
	private static ISessionApi sSessionApi = new ISessionApi.SessionApi();

	public static IServer create(final String serverName, final int port, final int connectionTimeoutInMilliSeconds, final PROTOCOL protocol) {
		return create(serverName, port, connectionTimeoutInMilliSeconds, protocol, "/api");
	}
	public static IServer create(final String serverName, final int port, final int connectionTimeoutInMilliSeconds, final PROTOCOL protocol, String rootFolder) {
		rootFolder = CleanupRootFolder(rootFolder);
		return new Server(sSessionApi, serverName, port, connectionTimeoutInMilliSeconds, protocol, rootFolder);
	}

	public static IServer create(final String serverName, final int xmlApiPort, final int connectionTimeoutInMilliSeconds) {
		return new Server(serverName, xmlApiPort, connectionTimeoutInMilliSeconds);
	}

	/**
	 * Normalizes to one leading slash and no trailing slash, e.g. " \\api\\v2\\ " becomes
	 * "/api/v2"; "" and "/" both become "/". A null root folder throws.
	 */
	private static String CleanupRootFolder(String rootFolder) {
        // trim the rootFolder and replace back slash with forward slash
        rootFolder = rootFolder.trim().replaceAll("\\\\","/");
        while(rootFolder.startsWith("/") && rootFolder.length() > 1) {
            rootFolder = rootFolder.substring(1);
        }
        while(rootFolder.endsWith("/")) {
            rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
        }
		rootFolder = "/" + rootFolder;
		return rootFolder;
	}

	public static void setSessionApi(final ISessionApi sessionApi) {
		sSessionApi = sessionApi;
	}



}
