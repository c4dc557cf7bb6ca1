package com.ralrerix.webapi;

/**
 * Entry point of the API: hands out the admin, server session and encryptor objects.
 */
public final class DSSXMLClassFactory {

    /**
     * The admin keeps its settings and cluster map in static fields, so one instance serves all callers.
     */
    private static final CDSSXMLAdmin sAdmin = new CDSSXMLAdmin();

    private DSSXMLClassFactory() {
    }

    /**
     * Returns the process-wide admin object.
     */
    public static IDSSXMLAdmin getAdminInstance() {
        return sAdmin;
    }

    /**
     * Returns a new server session object on every call.
     */
    public static IDSSXMLServerSession getServerSessionInstance() {
        return new CDSSXMLServerSessionImpl();
    }

    /**
     * Returns a new encryptor.
     */
    public static IDSSXMLEncryptor getEncryptorInstance() {
        return new CDSSXMLEncryptor();
    }
}
