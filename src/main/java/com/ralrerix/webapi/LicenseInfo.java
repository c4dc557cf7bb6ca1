/*
 * Reports facts about the host: host name, OS name and version, Java version and vendor, and
 * processor count. It does this through one lazily created instance. A static initializer tries to
 * load a native support library and looks up Runtime.availableProcessors by reflection.
 * getProcessorCount prefers the native count when that library loaded and otherwise falls back to
 * the reflective count, tagging the result with its source. Each getter logs entry and return at
 * FINER, and the return is logged in a finally block, so it records whatever value the local held
 * when the method left.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.NativeUtils;
import com.ralrerix.utils.log.Level;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

class LicenseInfo {
   private static final String NATIVESUP_BASE = "MBNTVSUP";
   private static final String CLASSNAME = LicenseInfo.class.getName();
   /**
    * Set only by the static initializer, before any instance can exist, so getProcessorCount
    * always sees its final value.
    */
   private static boolean nativeLibLoaded = false;
   private static LicenseInfo info = null;
   /**
    * Stays null if the reflective lookup fails. In that case getProcessorCount reports count 0
    * with source "None".
    */
   private static Method availableProcessorsMethod = null;

   private LicenseInfo() {
   }

   /**
    * Synchronized so that concurrent first calls create just one instance. The object holds no
    * per-instance state.
    */
   public static synchronized LicenseInfo getInstance() {
      if (info == null) {
         info = new LicenseInfo();
      }

      return info;
   }

   public String getMachineIdentifier() {
      String machineIden = "";

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getMachineIdentifier", "ENTRY");
         }

         try {
            // If the local host cannot be resolved, the catch below leaves machineIden as "", so
            // this method returns an empty string rather than null.
            InetAddress localHost = InetAddress.getLocalHost();
            machineIden = localHost.getHostName();
         } catch (UnknownHostException e) {
            // an unresolvable local host leaves the identifier empty
         }

         return machineIden;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getMachineIdentifier", "RETURN", machineIden);
         }

      }
   }

   public String getOSName() {
      String os_name = null;

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getOSName", "ENTRY");
         }

         // The "" default means a missing property yields an empty string, never null. The same
         // holds for the three getters below.
         os_name = System.getProperty("os.name", "");
         return os_name;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getOSName", "RETURN", os_name);
         }

      }
   }

   public String getOSVersion() {
      String os_version = null;

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getOSVersion", "ENTRY");
         }

         os_version = System.getProperty("os.version", "");
         return os_version;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getOSVersion", "RETURN", os_version);
         }

      }
   }

   public String getJavaVersion() {
      String java_version = null;

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getJavaVersion", "ENTRY");
         }

         java_version = System.getProperty("java.version", "");
         return java_version;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getJavaVersion", "RETURN", java_version);
         }

      }
   }

   public String getJavaVendor() {
      String java_vendor = null;

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getJavaVendor", "ENTRY");
         }

         java_vendor = System.getProperty("java.vendor", "");
         return java_vendor;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getJavaVendor", "RETURN", java_vendor);
         }

      }
   }

   public ProcessorCount getProcessorCount() {
      ProcessorCount pc = null;

      try {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getProcessorCount", "ENTRY");
         }

         // The native physical count is used only when the library loaded. Any failure leaves pc
         // null, which sends control to the fallback.
         if (nativeLibLoaded) {
            try {
               pc = new ProcessorCount(this.getPhysicalProcessorCountNative(), "Native_code");
            } catch (Exception e) {
               Log.logger.logp(Level.WARNING, CLASSNAME, "getProcessorCount", "Error calling native method to retrieve physical CPU count", e);
            } catch (UnsatisfiedLinkError e) {
               Log.logger.logp(Level.WARNING, CLASSNAME, "getProcessorCount", "Unable to call native method in native support library (MBNTVSUP).  Could the JVM be loading an older version?", e);
            }
         }

         // fall back to the JVM's logical processor count
         if (pc == null) {
            // Example: no native library but the method was found, so nCount comes from Runtime
            // and the source is "Runtime_availableProcessors". If invoke throws, the count stays 0
            // while the source still names Runtime.
            String source = "None";
            int nCount = 0;
            if (availableProcessorsMethod != null) {
               source = "Runtime_availableProcessors";

               try {
                  // The no-argument call is made on the current Runtime, and the boxed Integer
                  // result is unboxed into nCount.
                  nCount = (Integer)availableProcessorsMethod.invoke(Runtime.getRuntime(), (Object[])null);
               } catch (Exception e) {
                  Log.logger.logp(Level.WARNING, CLASSNAME, "getProcessorCount", e.getMessage(), e);
               }
            }

            pc = new ProcessorCount(nCount, source);
         }

         return pc;
      } finally {
         if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getProcessorCount", "RETURN", pc);
         }

      }
   }

   private native int getPhysicalProcessorCountNative();

   static {
      // Runs once when the class initializes. A load failure is logged and recorded as false
      // instead of propagating, so the class still initializes.
      try {
         NativeUtils.loadMSTRLibrary("MBNTVSUP");
         nativeLibLoaded = true;
      } catch (UnsatisfiedLinkError e) {
         nativeLibLoaded = false;
         Log.logger.logp(Level.WARNING, CLASSNAME, "<clinit>", "Unable to load native support library (MBNTVSUP)", e);
      }

      availableProcessorsMethod = null;

      try {
         // A null parameter-type array asks for the no-argument overload.
         availableProcessorsMethod = Runtime.getRuntime().getClass().getMethod("availableProcessors", (Class[])null);
      } catch (NoSuchMethodException e) {
         availableProcessorsMethod = null;
      }

   }

   /**
    * Pairs a processor count with a label for where it came from. It has no setters, so values are
    * fixed at construction.
    */
   public static class ProcessorCount {
      private int count;
      private String source;

      public ProcessorCount(int count, String source) {
         this.count = count;
         this.source = source;
      }

      public int getCount() {
         return this.count;
      }

      public String getSource() {
         return this.source;
      }
   }
}
