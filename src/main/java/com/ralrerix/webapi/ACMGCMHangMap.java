/*
 * Keeps one process-wide map from cluster node to GCMHangInfo, recording when each node was first
 * seen hanging and until when calls to it should be held back. setGCMHangTimeout adds or refreshes
 * an entry, and setGCMNoHang removes it. getGCMHangOption and isHanging read the map to tell
 * callers whether to call normally, asynchronously once the penalty has run out, or not at all. A
 * read-write lock guards the map. Logging happens after the lock is released, on a copy of the
 * entries.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.utils.RWLock;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * To handle hang GCM calls related data
 */
public class ACMGCMHangMap
{
    private static ACMGCMHangMap mACMGCMHangMap = new ACMGCMHangMap();
    private final RWLock mLock = new RWLock();
    private final Map<CDSSXMLClusterNode, GCMHangInfo> mGCMHangTimeout = new HashMap<>();


    static ACMGCMHangMap getInstance()
    {
        return mACMGCMHangMap;
    }

    private ACMGCMHangMap()
    {
        // empty constructor
    }

    void setGCMHangTimeout(CDSSXMLClusterNode hangNode, String sourceTask)
    {
        // A node that is the only member of its cluster, counting inactive nodes, is never put in
        // the penalty map. There is no other node to route to.
        if (hangNode.GetCluster().getClusterNodes(ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE).size() <= 1)
        {
            return;
        }

        setTimeout(hangNode, sourceTask);
    }


    private void setTimeout(CDSSXMLClusterNode hangNode, String sourceTask)
    {
        LocalDateTime startProcessing = LocalDateTime.now();

        GCMHangInfo node;
        int secondsToWait;
        LocalDateTime timeout;
        final Collection<GCMHangInfo> hangInfos;
        try (RWLock.Lock writeLock = mLock.GetWriteLock())
        {
            // The first report creates the entry stamped with the current time. Later reports
            // reuse it, so the penalty grows with time since the first hang.
            node = mGCMHangTimeout.computeIfAbsent(hangNode, key -> new GCMHangInfo(hangNode, startProcessing));

            // Example: an entry first created 50 seconds ago gives a 60 second wait, so the new
            // timeout is now plus 60 seconds.
            secondsToWait = node.computeNewTimeout(startProcessing);
            timeout = node.setTimeout(startProcessing, secondsToWait);
            // The values are copied while the lock is held so that ACMGCMHangLog can walk them
            // without the lock.
            hangInfos = new ArrayList<>(mGCMHangTimeout.values());
        }
        ACMGCMHangLog.pause(hangNode, timeout, secondsToWait, hangInfos, sourceTask);
    }

    void setGCMHangTimeout(String hostname, int port, String sourceTask)
    {
        // A host and port that match no known cluster node are silently ignored.
        CDSSXMLClusterNode hangNode = ACMClusterMap.getInstance().getClusterNode(hostname, port, ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE);

        if (hangNode != null)
        {
            setGCMHangTimeout(hangNode, sourceTask);
        }
    }


    void setGCMNoHang(CDSSXMLClusterNode hangingNode)
    {
        final Collection hangInfos;
        try (RWLock.Lock writeLock = mLock.GetWriteLock())
        {
            // Removing a node that has no entry is harmless, and a resume is still logged for it.
            mGCMHangTimeout.remove(hangingNode);
            hangInfos = new ArrayList<>(mGCMHangTimeout.values());
        }
        ACMGCMHangLog.resume(hangingNode, hangInfos);
    }

    boolean isHanging(String hostname, int port)
    {
        return isHanging(new ACMClusterMapKey.ConnectivityKey(hostname, port));
    }

    boolean isHanging(ACMClusterMapKey.Key key){

        // Only a missing entry means not hanging. An entry whose timeout has passed still counts
        // as hanging until setGCMNoHang removes it.
        switch (getGCMHangOption(key)){
            case NO_LIMITATION:
                return false;
            case ASYNCHRONOUSLY:
            case NO:
            default:
                return true;
        }
    }

    GCM_CALL_OPTION getGCMHangOption(String hostname, int port)
    {
        return getGCMHangOption(new ACMClusterMapKey.ConnectivityKey(hostname, port));
    }


    GCM_CALL_OPTION getGCMHangOption(ACMClusterMapKey.Key key)
    {
        LocalDateTime currentTime = LocalDateTime.now();

        GCMHangInfo hangInfo;
        try (RWLock.Lock readLock = mLock.GetReadLock())
        {
            // The lock is held only for the lookup. The expiry check afterwards reads the volatile
            // timeout without the lock.
            hangInfo = mGCMHangTimeout.get(key);
        }

        if (hangInfo == null)
        {
            return GCM_CALL_OPTION.NO_LIMITATION;
        }
        else if (hangInfo.isTimeoutExpired(currentTime))
        {
            // The penalty has run out but the entry remains, so callers may try the node again
            // asynchronously.
            return GCM_CALL_OPTION.ASYNCHRONOUSLY;
        }
        // The node is still inside its penalty window.
        return GCM_CALL_OPTION.NO;
    }

    enum GCM_CALL_OPTION{
        NO_LIMITATION,
        ASYNCHRONOUSLY,
        NO
    }


    /**
     * Holds one node's hang state. The first-hang time is fixed, while the timeout and the last
     * wait length change each time the hang is reported.
     */
    static class GCMHangInfo
    {
        private final LocalDateTime mTimePutInPenaltyBox;
        private final CDSSXMLClusterNode mClusterNode;
        /**
         * volatile so that readers in getGCMHangOption, which read outside the lock, see updates
         * made under the write lock.
         */
        private volatile LocalDateTime mTimeout;
        private AtomicInteger mLastSecondsToWait = new AtomicInteger(0);

        GCMHangInfo(CDSSXMLClusterNode clusterNode, LocalDateTime startProcessing)
        {
            mTimePutInPenaltyBox = startProcessing;
            mClusterNode = clusterNode;
            // Bumping this up to the minimum hang period here so that timeout has a value.
            int secondsToWait = getSecondsToWait(0);
            // New entries get the minimum 15 second penalty. setTimeout in the map recomputes it
            // straight after creation.
            mTimeout = mTimePutInPenaltyBox.plusSeconds(secondsToWait);
        }

        // Sets timeout to the lastEndProcessing time plus the sliding time period.
        LocalDateTime setTimeout(LocalDateTime lastEndProcessing, int secondsWaitToSleepForHang)
        {
            mTimeout = lastEndProcessing.plusSeconds(secondsWaitToSleepForHang);
            return mTimeout;
        }

        boolean isTimeoutExpired(LocalDateTime currentTime)
        {
            // Expiry is strictly after the timeout. A check at exactly the timeout still returns
            // not expired.
            return (currentTime.compareTo(mTimeout) > 0);
        }

        String getTraceDataXML(){
            final StringBuilder builder = new StringBuilder();
            builder.append("<hangEntry")
                .append(" nodeName=").append('"').append(mClusterNode.getNodeName()).append(':').append(mClusterNode.getPort()).append('"')
                .append(" hangTime=").append('"').append(formatTime(mTimePutInPenaltyBox)).append('"')
                .append(" expireTime=").append('"').append(formatTime(mTimeout)).append('"')
                .append(" lastSlide=").append('"').append(mLastSecondsToWait.get()).append('"')
                .append("/>");
            return builder.toString();
        }

        private static String formatTime(LocalDateTime time)
        {
            String format = "yyyy-MM-dd HH:mm:ss";
            return time.format(DateTimeFormatter.ofPattern(format));
        }

        private int getSecondsToWait(long secondsSinceHang)
        {
            // Wait steps by time since first hang: under 15 s gives 15, 15 to 44 gives 30, 45 to
            // 104 gives 60, and 105 or more gives 120. The chosen value is also stored for the
            // trace output.
            if (secondsSinceHang >= 105)
            {
                mLastSecondsToWait.set(120);
            }
            else if (secondsSinceHang >= 45)
            {
                mLastSecondsToWait.set(60);
            }
            else if (secondsSinceHang >= 15)
            {
                mLastSecondsToWait.set(30);
            }
            else
            {
                mLastSecondsToWait.set(15);
            }
            return mLastSecondsToWait.get();
        }

        private int computeNewTimeout(LocalDateTime currentTime)
        {
            // Duration.get(SECONDS) gives whole seconds and drops the fraction. For example, 44.9
            // s counts as 44 and yields a 30 second wait.
            return getSecondsToWait(Duration.between(mTimePutInPenaltyBox, currentTime).get(ChronoUnit.SECONDS));
        }
    }
}
