package com.ralrerix.webapi.rest;

public class ServerFactory {

	public enum PROTOCOL {HTTP, HTTPS}

	/**
	 * When set, shared by every server built with a protocol after setSessionApi is called;
	 * otherwise each such server gets its own, as each sets its client's base path.
	 */
	private static ISessionApi sSessionApi = null;

	public static IServer create(final String serverName, final int port, final int connectionTimeoutInMilliSeconds, final PROTOCOL protocol) {
		return create(serverName, port, connectionTimeoutInMilliSeconds, protocol, "/api");
	}
	public static IServer create(final String serverName, final int port, final int connectionTimeoutInMilliSeconds, final PROTOCOL protocol, String rootFolder) {
		rootFolder = CleanupRootFolder(rootFolder);
		return new Server(sSessionApi != null ? sSessionApi : new ISessionApi.SessionApi(), serverName, port, connectionTimeoutInMilliSeconds, protocol, rootFolder);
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
