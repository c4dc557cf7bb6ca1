/*
 * Logs a cluster node entering or leaving the hang state kept by ACMGCMHangMap. pause and resume
 * each write a one-element XML-style line at INFO, dump all current hang entries at FINE, and then
 * write a SEVERE line to the general ACM log. The SEVERE line is written whatever the INFO
 * setting.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

public class ACMGCMHangLog extends LoggerConfigurator
{
  public static final Logger logger = new ACMGCMHangLog().createLogger();

  /**
   * secondsWaitToSleepForHang is logged as slideTime, the length of the current penalty. who names
   * the task that saw the hang.
   */
  static void pause(CDSSXMLClusterNode clusterNode, LocalDateTime timeout, int secondsWaitToSleepForHang, Collection<ACMGCMHangMap.GCMHangInfo> hangInfos, String who){
    if (logger.isLoggable(Level.INFO))
    {
      LocalDateTime now = LocalDateTime.now();
      StringBuilder builder = new StringBuilder();
      builder.append("<Pause").append(" node=\"").append(clusterNode.getNodeName()).append("\"").append(" now=\"")
              .append(formatTime(now)).append("\"").append(" timeout=\"").append(formatTime(timeout)).append("\"")
              .append(" slideTime=\"").append(secondsWaitToSleepForHang).append("\"")
              .append(" who=\"").append(who).append("\"")
              .append("/>");
      // The exception is created only so the log entry carries the caller's stack. It is never
      // thrown.
      com.ralrerix.webapi.acm.Log.log(logger, Level.INFO, builder.toString(), new MSTRWebAPIException("Force callstack"));
    }
    // dumpMap checks FINE itself, so it runs even when INFO is off.
    dumpMap(hangInfos);
    Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "The Intelligence Server " + clusterNode.getNodeName() + ":" + clusterNode.getPort() + " is hanging. " + who + " hung.");
  }

  private static String formatTime(LocalDateTime time)
  {
    // Produces a 24-hour timestamp down to whole seconds, with no fraction and no zone.
    return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
  }

  /**
   * Called after the node's entry has been removed, so the dumped map no longer contains it.
   */
  static void resume(CDSSXMLClusterNode clusterNode, Collection<ACMGCMHangMap.GCMHangInfo> hangInfos){
    if (logger.isLoggable(Level.INFO))
    {
      LocalDateTime now = LocalDateTime.now();
      StringBuilder builder = new StringBuilder();
      builder.append("<Resume").append(" node=\"").append(clusterNode.getNodeName()).append("\"").append(" now=\"")
              .append(formatTime(now)).append("\"")
              .append("/>");
      com.ralrerix.webapi.acm.Log.log(logger, Level.INFO, builder.toString());
    }
    dumpMap(hangInfos);
    Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "The Intelligence Server " + clusterNode.getNodeName() + ":" + clusterNode.getPort() + " is no longer hanging.");
  }

  /**
   * Wraps each entry's trace XML in a hangMap element whose count attribute is the number of
   * entries. The string is built only when FINE is enabled.
   */
  private static void dumpMap(Collection<ACMGCMHangMap.GCMHangInfo> hangInfos){
    if (logger.isLoggable(Level.FINE)){
      StringBuilder builder = new StringBuilder();
      builder.append("<hangMap count=\"").append(hangInfos.size()).append("\">");
      for (ACMGCMHangMap.GCMHangInfo hangInfo : hangInfos)
      {
        builder.append(hangInfo.getTraceDataXML());
      }
      builder.append("</hangMap>");
      com.ralrerix.webapi.acm.Log.log(logger, Level.FINE, builder.toString());
    }
  }
}
