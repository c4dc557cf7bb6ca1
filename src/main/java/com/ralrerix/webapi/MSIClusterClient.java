/*
 * Fetches a cluster's membership from one node and decodes the binary reply into ClusterMemberInfo
 * objects. getCachedClusterMembership reads a cache keyed by node and session only when asymmetric
 * clustering is on. Otherwise it calls getClusterMembership with no connection, which checks out
 * an ephemeral one. hGetClusterMembership sends command 101, rejects negative result codes and
 * hands the reply to UnPackMembership. That method reads fields in a fixed order through
 * UnPackMemberInfo and UnPackProjectInfo. Results and failures are logged as small XML fragments
 * to the refresh-membership logger.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

class MSIClusterClient {
   private static final String CLASSNAME = "com.ralrerix.webapi.MSIClusterClient";
   private static final String GCM_TAG = "<GCM node=\"";
   private static final String GCM_TAG_END = "</GCM>";

   /**
    * All members are static, so the class is never instantiated.
    */
   private MSIClusterClient() {
   }

   /**
    * The key is built from the same node and session pair that getCachedClusterMembership uses, so
    * it removes that exact cache entry.
    */
   static void invalidateClusterMembershipCache(CDSSXMLClusterNode node, String sessionId) {
      MSIRefreshClusterMembershipCache.RCMKey key = new MSIRefreshClusterMembershipCache.RCMKey(node, sessionId);
      MSIRefreshClusterMembershipCache.getInstance().invalidateCache(key);
      logInvalidate(node);
   }

   private static void logInvalidate(CDSSXMLClusterNode node) {
      Level logLevel = Level.FINER;
      if (ACMRefreshClusterMembershipLog.logger.isLoggable(logLevel)) {
         StringBuilder logMsg = new StringBuilder();
         logMsg.append("<Invalidate node=\"").append(node.getNodeName()).append("\"/>");
         // The exception is never thrown. It is passed only as a throwable, so the log entry
         // carries the stack of whoever invalidated the entry.
         com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, 2, logLevel, logMsg.toString(), new MSTRWebAPIException("Force callstack"));
      }

   }

   /**
    * Reads through getWithoutRefresh and returns null on a miss. Only the outer type is checked,
    * so the elements are not verified to be ClusterMemberInfo.
    */
   public static Collection<ClusterMemberInfo> getCache(MSIRefreshClusterMembershipCache.RCMKey key) {
      Object value = MSIRefreshClusterMembershipCache.getInstance().getWithoutRefresh(key);
      if (value == null) {
         return null;
      } else if (!(value instanceof Collection)) {
         throw new ClassCastException("The value in the cache is not the expected type.");
      } else {
         return (Collection)value;
      }
   }

   static Collection<ClusterMemberInfo> getCachedClusterMembership(CDSSXMLClusterNode node, String sessionId) throws MSTRWebAPIException {
      // With asymmetric clustering off, the cache is skipped entirely and sessionId plays no part.
      if (!ACMSessionIdResolver.getUseAsymmetricClustering()) {
         return getClusterMembership(node, Optional.empty());
      } else {
         try {
            MSIRefreshClusterMembershipCache.RCMKey key = new MSIRefreshClusterMembershipCache.RCMKey(node, sessionId);
            // Uses get rather than getWithoutRefresh as getCache does. A null result is passed
            // straight back to the caller.
            Object value = MSIRefreshClusterMembershipCache.getInstance().get(key);
            if (value == null) {
               return null;
            } else if (!(value instanceof Collection)) {
               throw new ClassCastException("The value in the cache is not the expected type.");
            } else {
               return (Collection)value;
            }
         } catch (CacheException e) {
            // A cache failure caused by MSTRWebAPIException is rethrown as that exception so
            // callers keep its error code. Any other cause is wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof MSTRWebAPIException) {
               throw (MSTRWebAPIException)cause;
            } else {
               throw new MSTRWebAPIException(e);
            }
         }
      }
   }

   static Collection<ClusterMemberInfo> getClusterMembership(CDSSXMLClusterNode node, Optional<CDSSXMLClusterNode.CheckoutConnection> optConnection) throws MSTRWebAPIException {
      // Defaults hang detection to YES.
      return getClusterMembership(node, optConnection, Connection.USE_HANGMAP_TO_AVOID_HANG.YES);
   }

   static Collection<ClusterMemberInfo> getClusterMembership(CDSSXMLClusterNode node, Optional<CDSSXMLClusterNode.CheckoutConnection> optConnection, Connection.USE_HANGMAP_TO_AVOID_HANG detectHang) throws MSTRWebAPIException {
      try {
         Collection clm;
         if (optConnection.isPresent()) {
            clm = hGetClusterMembership(node, optConnection.get());
         } else {
            // no connection supplied: use a short-lived one for this request only
            try (CDSSXMLClusterNode.CheckoutConnection connection = node.getEphemeralConnection(ACMPreferenceReader.getIsAliveRequestTimeoutMillis().intValue(), detectHang)) {
               clm = hGetClusterMembership(node, connection);
            }
         }

         logClm(node.getNodeName(), clm);
         return clm;
      } catch (Throwable t) {
         logClmError(node.getNodeName(), t);
         throw t;
      }
   }

   private static Collection<ClusterMemberInfo> hGetClusterMembership(CDSSXMLClusterNode node, CDSSXMLClusterNode.CheckoutConnection connection) throws MSTRWebAPIException {
      Collection clm = null;

      // The timeout is set only for this request. Closing the TimeoutReset restores the
      // connection's previous timeout even when the request fails.
      try (Connection.TimeoutReset timeout = connection.mConnection.tempSetTimeout(ACMPreferenceReader.getIsAliveRequestTimeoutMillis())) {
         CDSSMsg responseMsg = CDSSMsg.getInstance();
         CDSSMsg requestMsg = CDSSMsg.getInstance();
         if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, "com.ralrerix.webapi.MSIClusterClient", "GetClusterMembership", "ENTRY", connection.mConnection);
         }

         // Command 101 with a fresh cookie, since incrementCookie advances the connection's
         // counter on each request.
         requestMsg.SetHeaderFields(101, -1, null, connection.mConnection.incrementCookie(), 0, 0);
         // The three named strings are packed in order, each with the connection's name and port.
         requestMsg.PackString("Cluster_Client", connection.mConnection.getName(), connection.mConnection.getPort());
         requestMsg.PackString("Include_Cluster_Name", connection.mConnection.getName(), connection.mConnection.getPort());
         requestMsg.PackString("Include_Unrepresented", connection.mConnection.getName(), connection.mConnection.getPort());
         requestMsg.SendToChannel(connection.mConnection);
         // Reads from the CheckoutConnection itself, whereas the request was sent on its inner
         // mConnection.
         responseMsg.ReadFromChannel(connection);
         int reasonCode = responseMsg.getResultCode();
         // Only negative result codes count as failure. Zero and positive codes go on to decoding.
         if (reasonCode < 0) {
            throw new MSTRWebAPIException("ClusterGetMembership (commandId: 101) failed with Result Code: " + reasonCode);
         }

         // Called before any UnPack call on the reply.
         responseMsg.MsgBegin();
         clm = UnPackMembership(node, responseMsg);
         // a single member is the node we are connected to, so record its address
         if (clm.size() == 1) {
            Optional info = clm.stream().findAny();
            if (info.isPresent()) {
               ((ClusterMemberInfo)info.get()).setIpAddress(connection.mConnection.getName(), true);
            }
         }

         if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, "com.ralrerix.webapi.MSIClusterClient", "GetClusterMembership", "bytes_sent=" + requestMsg.getSize() + ", bytes_recv=" + responseMsg.getSize());
         }

         return clm;
      } catch (MSTRWebAPIException e) {
         // Only for this one error code is a sessionless health check run, and the hang timeout is
         // recorded only if that check reports HANGING. The exception is rethrown either way.
         if (e.getErrorCode() == -2147206497 && node.sessionlessHealthCheck() == CDSSXMLClusterNode.HEALTH.HANGING) {
            ACMGCMHangMap.getInstance().setGCMHangTimeout(node, "GetClusterMembership");
         }

         throw e;
      } finally {
         if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, "com.ralrerix.webapi.MSIClusterClient", "GetClusterMembership", "RETURN", clm);
         }

      }
   }

   private static void logClmError(String nodeName, Throwable t) {
      Level logLevel = Level.INFO;
      if (ACMRefreshClusterMembershipLog.logger.isLoggable(logLevel)) {
         StringBuilder logMsg = new StringBuilder();
         logMsg.append("<GCM node=\"").append(nodeName).append("\">").append("<Exception/>").append("</GCM>");
         com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, 2, logLevel, logMsg.toString(), t);
      }

   }

   private static void logClm(String nodeName, Collection<ClusterMemberInfo> clm) {
      Level logLevel = Level.FINE;
      if (ACMRefreshClusterMembershipLog.logger.isLoggable(logLevel)) {
         StringBuilder logMsg = new StringBuilder();
         if (clm == null) {
            logMsg.append("<GCM node=\"").append(nodeName).append("\" count=\"null\"/>");
         } else {
            logMsg.append("<GCM node=\"").append(nodeName).append("\" count=\"").append(clm.size()).append("\">");
            for (ClusterMemberInfo mi : clm) {
               logMsg.append("<Node name=\"").append(mi.member).append("\" port=\"").append(mi.port).append("\" status=\"").append(mi.getStatus()).append("\" projCount=\"");
               // Counts only projects whose status is 0. Example: statuses 0, 3, 0 give
               // projCount="2".
               int count = 0;

               for(int ix = 0; ix < mi.getProjectCount(); ++ix) {
                  count += mi.getProject(ix).getStatus() == 0 ? 1 : 0;
               }

               logMsg.append(count).append("\" load=\"").append(mi.load).append("\" clusterName=\"").append(mi.clusterName).append("\"/>");
            }

            logMsg.append("</GCM>");
         }

         com.ralrerix.webapi.acm.Log.log(ACMRefreshClusterMembershipLog.logger, 2, logLevel, logMsg.toString());
      }
   }

   static ClusterMemberInfo UnPackMemberInfo(CDSSXMLClusterNode node, CDSSMsg responseMsg) throws MSTRWebAPIException {
      String name = node.getClusterName();
      // The cluster name is read from the reply only when the node's version includes it.
      // Otherwise the node's own cluster name is used and nothing is consumed.
      if (node.versionSupportsClusterName()) {
         name = responseMsg.UnPackString();
      }

      String member = responseMsg.UnPackString();
      // A missing member name becomes "", so the name is never null.
      if (member == null) {
         member = "";
      }

      int status = responseMsg.UnPackInt();
      // This int is read only to advance past its field. The port comes from the node's cluster,
      // not from the reply.
      int dummy = responseMsg.UnPackInt();
      int port = node.GetCluster().getPort();
      int load = responseMsg.UnPackInt();
      int jobs = responseMsg.UnPackInt();
      int projcount = responseMsg.UnPackInt();
      // Project records are read one after another. A negative projcount would make this
      // allocation throw NegativeArraySizeException.
      MsiProjectStruct[] projects = new MsiProjectStruct[projcount];

      int projectIndex;
      for(projectIndex = 0; projectIndex < projcount; ++projectIndex) {
         projects[projectIndex] = UnPackProjectInfo(responseMsg);
      }

      CDSSGeneralCacheInfo[] caches = new CDSSGeneralCacheInfo[projcount];

      // All project records come before any cache data. Then, for each project, a flag int
      // appears, followed by cache data only when that flag is non-zero. Otherwise caches[i] stays
      // null.
      for(projectIndex = 0; projectIndex < projcount; ++projectIndex) {
         int cacheinfofound = responseMsg.UnPackInt();
         if (cacheinfofound != 0) {
            caches[projectIndex] = new CDSSGeneralCacheInfo();
            caches[projectIndex].Load(responseMsg);
         }
      }

      return new ClusterMemberInfo(name, member, status, port, load, jobs, projects, projcount, caches);
   }

   static Collection<ClusterMemberInfo> UnPackMembership(CDSSXMLClusterNode node, CDSSMsg responseMsg) throws MSTRWebAPIException {
      List list = new ArrayList();
      // A count of 0 yields an empty list, not null.
      int memberCount = responseMsg.UnPackInt();

      for(int ix = 0; ix < memberCount; ++ix) {
         ClusterMemberInfo info = UnPackMemberInfo(node, responseMsg);
         list.add(info);
      }

      return list;
   }

   /**
    * Reads fields in the sender's order: status, login count, job count, numeric ID, ID string,
    * version, name. Reordering these reads would misalign every field after them.
    */
   static MsiProjectStruct UnPackProjectInfo(CDSSMsg msg) throws MSTRWebAPIException {
      MsiProjectStruct project = new MsiProjectStruct();
      project.mStatus = msg.UnPackInt();
      project.mLoginCount = msg.UnPackInt();
      project.mJobCount = msg.UnPackInt();
      project.mProjectID = msg.UnPackInt();
      project.mID = msg.UnPackString();
      project.mVersion = msg.UnPackInt();
      project.mName = msg.UnPackString();
      return project;
   }
}
