package com.ralrerix.webapi;

import com.ralrerix.utils.NativeUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.security.Principal;

import waffle.servlet.WindowsPrincipal;

class UserPrincipalAuthenticationHelperNTLM
{
    private static final String CLASSNAME = 
            UserPrincipalAuthenticationHelperNTLM.class.getName();
    
    private static final String NT_AUTHENTICATION_BASE = "MBNTVSUP"; //$NON-NLS-1$
    private static boolean loadedDLL4WinAuthASPNET = false;
    
    
    /**
     * Tries to load the native library which is used for NT auth when running within ASP.NET.
     */
    static {
        // A load failure is only logged at CONFIG so the class still initializes where the library
        // is absent. getWindowsNTSIDForASPNET retries the load later.
        try {
            NativeUtils.loadMSTRLibrary("MBNTVSUP");
            loadedDLL4WinAuthASPNET = true;
            Log.logger.logp(Level.CONFIG, CLASSNAME, "<clinit>", "Loaded: MBNTVSUP");
        } catch (UnsatisfiedLinkError e) {
            Log.logger.logp(Level.CONFIG, CLASSNAME, "<clinit>", "Could not load: MBNTVSUP", e);
        }
    }

    /**
     * Return the user SID collected using either (1) the Waffle library for JEE or
     * (2) the MBNTVSUP native library for Asp.NET.
     *
     * @param session   Server session
     * @return Hex encoded user SID, or an empty string if none was found
     * @throws MSTRWebAPIException
     */
    static String getWindowsNTSID(CDSSXMLServerSessionImpl session) throws MSTRWebAPIException {
        byte[] sid;

        // The Waffle principal takes precedence. The native path runs only when the session has no
        // user principal.
        if ((sid = getWindowsNTSIDForJEE(session)) == null)
            sid = getWindowsNTSIDForASPNET(session);

        // An empty string, not null, means no SID was found.
        return sid != null ? CDSSXMLServerSessionImpl.hexify(sid) : "";
    }

    /**
     * Get Windows SID' of the authenticated user of the current jee session using Waffle library.
     *
     * @param session   Control stub of the current jee session
     * @return  Byte array containing user SID value
     *
     * @throws MSTRWebAPIException
     */
    private static byte[] getWindowsNTSIDForJEE(CDSSXMLServerSessionImpl session) throws MSTRWebAPIException {
        Principal userPrincipal = session.getUserPrincipal();

        if (userPrincipal != null) {
            // Any other principal type is an error; it does not fall through to the native path.
            if (userPrincipal instanceof WindowsPrincipal) { // Waffle lib provided principal. Sid is what we look for
                 // The principal's own binary SID: the same bytes as converting its SID string
                 // with the Windows-only Advapi32 call, which cannot run elsewhere.
                 return ((WindowsPrincipal)userPrincipal).getSid();
            } else {
                throw new MSTRWebAPIException("Unable to extract user SID from class " + userPrincipal.getClass().getName());
            }
        }

        return null;
    }



    /**
     * Get Windows SID' of the authenticated user of the current jvm caller using the MBNTVSUP native library
     *
     * @param session   Control stub of the current asp.net session
     * @return  Byte array containing user SID value
     *
     * @throws MSTRWebAPIException
     */
    private static byte[] getWindowsNTSIDForASPNET(CDSSXMLServerSession session) throws MSTRWebAPIException {
        // The library load and the flag update happen under one lock, so concurrent callers load
        // at most once between them.
        synchronized(CDSSXMLServerSession.class) {
            if (!loadedDLL4WinAuthASPNET) {
                try {
                    NativeUtils.loadMSTRLibrary(NT_AUTHENTICATION_BASE);
                    loadedDLL4WinAuthASPNET = true;
                } catch (UnsatisfiedLinkError e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "getWindowsNTSIDForASPNET", "Loading library: NT_AUTHENTICATION_BASE", e);
                }
            }

            if (!loadedDLL4WinAuthASPNET) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getWindowsNTSIDForASPNET", "Unable to find DLL which supports NT authentication.");
                // raiseNTAuthException always throws, so collectThreadSID is never called without
                // the library. Arguments "1", "2" and "3" distinguish missing library, missing
                // entry point and any other failure.
                raiseNTAuthException("1");
            }
        }

        try {
            // Runs outside the lock, so SID collection is not serialized.
            return session.collectThreadSID();
        } catch(UnsatisfiedLinkError e){
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getWindowsNTSIDForASPNET", "Unable to find entry point in DLL which supports NT authentication.");
            // dll exists but does not have collectThreadSID entry point
            raiseNTAuthException("2");
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getWindowsNTSIDForASPNET", "EXCEPTION", e);
            raiseNTAuthException("3");
        }

        // Never reached at run time, since every catch path throws through raiseNTAuthException;
        // Java still requires a return.
        return null;
    }

    
    private static void raiseNTAuthException(String messageArg) throws MSTRWebAPIException
    {
        final String[] args = new String[1];
        args[0] = messageArg;
        int errorCode = -2147205087;
        String sMsg = ErrorMsgLib.getAndFormatString(errorCode, args);
        // The same error code travels in the exception along with the formatted message.
        MSTRWebAPIException exception = new MSTRWebAPIException(sMsg, errorCode);
        throw exception;
    }

}
