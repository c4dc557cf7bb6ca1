/*
 * Caches, for each user-and-role string and cluster name, a list of projects with their fence
 * tiers and the cluster nodes in each tier, and answers which nodes serve a project at a given
 * tier. Every map access goes through the shared RWLock. Reads take the read lock, while create,
 * remove and invalidate take the write lock and write their decision-log entry only after
 * releasing it. Stored data is cloned on the way in, and get returns a fresh clone, so changes to
 * the tier lists a caller passed or received do not reach the cache. invalidate empties an entry
 * but keeps its key, whereas remove deletes the key.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.Log;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class ACMProjectFenceTierCache {
    /**
     * Keyed by Key, whose equality depends only on the combined "user:cluster" string.
     */
    private final Map<ACMProjectFenceTierCache.Key, ACMProjectFenceTierCache.ProjectFenceTiers> mUserProjectFenceTiers = new HashMap<>();
    private final RWLock mLock;

    ACMProjectFenceTierCache(RWLock rwLock) {
        this.mLock = rwLock;
    }

    /**
     * Returns a new map filled under the read lock, so later cache changes do not alter its key
     * set. Its values are the same ProjectFenceTiers objects the cache holds, though, so create or
     * invalidate on a key can still change them afterward.
     */
    Map<Key, ProjectFenceTiers> getUserProjectFenceTiers() {
        Map<Key, ProjectFenceTiers> map = new HashMap<>();
        try (RWLock.Lock l = this.mLock.GetReadLock()) {
            map.putAll(this.mUserProjectFenceTiers);
        }
        return map;
    }

    void create(String userLWithRole, String strClusterName, ProjectFenceTiers projectFenceTiers) throws MSTRWebAPIException {
        // Null or empty input leaves any existing entry untouched and writes no log entry.
        if (projectFenceTiers == null || projectFenceTiers.isEmpty()) {
            return;
        }

        try (RWLock.Lock l = this.mLock.GetWriteLock()) {
            ACMProjectFenceTierCache.Key key = new Key(userLWithRole, strClusterName);
            ProjectFenceTiers projectFenceTier = this.mUserProjectFenceTiers.get(key);
            // An existing entry is cleared and refilled in place rather than replaced, so the same
            // ProjectFenceTiers object stays in the map.
            if (projectFenceTier == null) {
                projectFenceTier = new ProjectFenceTiers();
                this.mUserProjectFenceTiers.put(key, projectFenceTier);
            } else {
                projectFenceTier.clear();
            }

            projectFenceTier.addAll(projectFenceTiers);
        }

        ACMDecisionLog.IFenceCacheDecisionLog decisionLog = ACMDecisionLog.FenceCacheDecisionLog.createFenceCacheDecisionLog(Level.FINE);
        Log.log(ACMDecisionLog.logger, Level.FINE, decisionLog.create(userLWithRole, strClusterName, projectFenceTiers));
    }

    ProjectFenceTiers get(String userLWithRole, String strClusterName) throws MSTRWebAPIException {
        try (RWLock.Lock l = this.mLock.GetReadLock()) {
            ACMProjectFenceTierCache.Key key = new Key(userLWithRole, strClusterName);
            ProjectFenceTiers projectFenceTiers = this.mUserProjectFenceTiers.get(key);
            // A missing key yields an empty object instead of null, so callers cannot tell an
            // absent key from an invalidated one.
            if (projectFenceTiers == null) {
                return new ProjectFenceTiers();
            }

            // Clone copies every project and tier, so the caller can change the lists without
            // touching the cache.
            return projectFenceTiers.Clone();
        }
    }

    void remove(String userLWithRole, String strClusterName) {
        try (RWLock.Lock l = this.mLock.GetWriteLock()) {
            Key key = new Key(userLWithRole, strClusterName);
            this.mUserProjectFenceTiers.remove(key);
        }

        ACMDecisionLog.IFenceCacheDecisionLog fenceCacheDecisionLog = ACMDecisionLog.FenceCacheDecisionLog.createFenceCacheDecisionLog(Level.FINE);
        Log.log(ACMDecisionLog.logger, Level.FINE, fenceCacheDecisionLog.remove(userLWithRole, strClusterName));
    }

    void invalidate(String userLWithRole, String strClusterName) {
        try (RWLock.Lock l = this.mLock.GetWriteLock()) {
            Key key = new Key(userLWithRole, strClusterName);
            ProjectFenceTiers projectFenceTiers = this.mUserProjectFenceTiers.get(key);
            // The key stays in the map with an empty value, and get then returns an empty copy,
            // just as it does for a missing key.
            if (projectFenceTiers != null) {
                projectFenceTiers.clear();
            }
        }

        ACMDecisionLog.IFenceCacheDecisionLog fenceCacheDecisionLog = ACMDecisionLog.FenceCacheDecisionLog.createFenceCacheDecisionLog(Level.FINE);
        Log.log(ACMDecisionLog.logger, Level.FINE, fenceCacheDecisionLog.invalidate(userLWithRole, strClusterName));
    }

    /**
     * Equality, ordering and hashing all use mKey, so equals and hashCode stay consistent for
     * HashMap lookups.
     */
    static class Key implements Comparable<ACMProjectFenceTierCache.Key> {
        private final String mUserL;
        private final String mClusterName;
        private final String mKey;

        Key(String userL, String clusterName) {
            this.mUserL = userL;
            this.mClusterName = clusterName;
            this.mKey = this.mUserL + ":" + this.mClusterName;
        }

        String getUserL() {
            return mUserL;
        }

        String getClusterName() {
            return mClusterName;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            } else if (this == object) {
                return true;
            } else if (!(object instanceof ACMProjectFenceTierCache.Key)) {
                return false;
            } else {
                return this.compareTo((ACMProjectFenceTierCache.Key) object) == 0;
            }
        }

        @Override
        public int compareTo(ACMProjectFenceTierCache.Key key) {
            if (key == null) {
                // A null argument sorts this key first instead of throwing.
                return -1;
            } else if (this == key) {
                return 0;
            } else {
                return this.mKey.compareTo(key.mKey);
            }
        }

        @Override
        public int hashCode() {
            return this.mKey.hashCode();
        }
    }

    /**
     * Holds one numbered tier and its own copy of the node list. The node objects themselves are
     * shared with the caller's collection.
     */
    static class FenceTier {
        private final int mFenceTierNumber;
        private final Collection<CDSSXMLClusterNode> mClusterNodes;

        FenceTier(int fenceTierNumber, Collection<CDSSXMLClusterNode> clusterNodes) {
            this.mFenceTierNumber = fenceTierNumber;
            this.mClusterNodes = new ArrayList<>();
            this.mClusterNodes.addAll(clusterNodes);
        }

        /**
         * Goes through the constructor, so the clone and the original hold separate lists of the
         * same nodes.
         */
        FenceTier Clone() {
            return new FenceTier(this.mFenceTierNumber, this.mClusterNodes);
        }

        int getFenceTierNumber() {
            return mFenceTierNumber;
        }

        Collection<CDSSXMLClusterNode> getClusterNodes() {
            Collection<CDSSXMLClusterNode> clusterNodes = new ArrayList<>();
            clusterNodes.addAll(this.mClusterNodes);
            return clusterNodes;
        }
    }

    static class ProjectFenceTier {
        private final String mPid;
        private final Collection<FenceTier> mFenceTiers;
        private final int mMaxFenceTierNumber;

        ProjectFenceTier(String pid, Collection<FenceTier> fenceTiers) {
            this.mPid = pid;
            this.mFenceTiers = new ArrayList<>();
            // Starts at zero, so an empty tier list gives 0 and negative tier numbers never raise
            // it. For tiers 2, 5 and 3 the result is 5.
            int maxFenceTierNumber = 0;
            for (FenceTier fenceTier : fenceTiers) {
                if (fenceTier.mFenceTierNumber > maxFenceTierNumber) {
                    maxFenceTierNumber = fenceTier.mFenceTierNumber;
                }
                this.mFenceTiers.add(fenceTier.Clone());
            }

            this.mMaxFenceTierNumber = maxFenceTierNumber;
        }

        /**
         * Single-tier form used by ProjectFenceTiers.add. Here the maximum is the tier's own
         * number, even when that number is negative.
         */
        private ProjectFenceTier(String pid, FenceTier fenceTier) {
            this.mPid = pid;
            this.mFenceTiers = new ArrayList<>();
            this.mFenceTiers.add(fenceTier.Clone());
            this.mMaxFenceTierNumber = fenceTier.mFenceTierNumber;
        }

        ProjectFenceTier Clone() {
            // The constructor clones each FenceTier and recomputes the maximum, which gives a deep
            // copy down to the node lists.
            return new ProjectFenceTier(mPid, this.mFenceTiers);
        }

        String getPid() {
            return mPid;
        }

        /**
         * Returns clones, so changing the returned tiers cannot alter this project's data.
         */
        Collection<FenceTier> getFenceTiers() {
            Collection<FenceTier> fenceTiers = new ArrayList<>();
            for (FenceTier fenceTier : this.mFenceTiers) {
                fenceTiers.add(fenceTier.Clone());
            }

            return fenceTiers;
        }

        int getMaxFenceTierNumber() {
            return mMaxFenceTierNumber;
        }
    }

    static class ProjectFenceTiers {
        private final Collection<ACMProjectFenceTierCache.ProjectFenceTier> mProjectFenceTiers = new ArrayList<>();

        ProjectFenceTiers() {
        }

        private ProjectFenceTiers(ProjectFenceTiers projectFenceTiers) {
            this();
            this.addAll(projectFenceTiers);
        }

        /**
         * Recomputed on every call as the largest per-project maximum, or 0 when there are no
         * projects.
         */
        int getMaxFenceTierNumber() {
            int maxFenceTierNumber = 0;
            for (ProjectFenceTier projectFenceTier : mProjectFenceTiers) {
                if (projectFenceTier.getMaxFenceTierNumber() > maxFenceTierNumber) {
                    maxFenceTierNumber = projectFenceTier.getMaxFenceTierNumber();
                }
            }

            return maxFenceTierNumber;
        }

        <TClusterNode extends IDSSXMLClusterNode> Collection<TClusterNode> getClusterNodes(Optional<String> pid, Optional<Integer> fenceTierNumber) {
            // With a tier number, tiers are tried upward from that number to the overall maximum,
            // and the first non-empty result wins. For example, with tiers 1 and 3 and a request
            // for 2, tier 2 yields nothing and tier 3's nodes are returned. A request above the
            // maximum, or no match at any tier, gives an empty list.
            Collection<TClusterNode> clusterNodes;
            if (fenceTierNumber.isPresent()) {
                for (int i = fenceTierNumber.get(); i <= this.getMaxFenceTierNumber(); ++i) {
                    clusterNodes = this.hGetClusterNodes(pid, Optional.of(i));
                    if (!clusterNodes.isEmpty()) {
                        return clusterNodes;
                    }
                }

                return new ArrayList<>();
            } else {
                // Without a tier number, every tier is searched and their nodes are combined.
                return this.hGetClusterNodes(pid, fenceTierNumber);
            }
        }

        /**
         * Results go into a HashSet, so a node listed under several projects or tiers appears
         * once, as judged by the node type's equals and hashCode.
         */
        private <TClusterNode extends IDSSXMLClusterNode> Collection<TClusterNode> hGetClusterNodes(Optional<String> pid, Optional<Integer> fenceTierNumber) {
            Set<TClusterNode> clusterNodes = new HashSet<>();

            for (ProjectFenceTier projectFenceTier : this.mProjectFenceTiers) {
                // Project ids are matched ignoring case, and an absent pid matches every project.
                if (pid.isPresent() && !projectFenceTier.mPid.equalsIgnoreCase(pid.get())) {
                    continue;
                }

                for (FenceTier fenceTier : projectFenceTier.mFenceTiers) {
                    if (fenceTierNumber.isPresent() && fenceTier.mFenceTierNumber != fenceTierNumber.get()) {
                        continue;
                    }

                    CDSSXMLClusterNode clusterNode;
                    for (Iterator<CDSSXMLClusterNode> it = fenceTier.mClusterNodes.iterator(); it.hasNext(); ) {
                        clusterNode = it.next();
                        if (pid.isPresent()) {
                            // With a pid, a node is kept only when getProjectStatus for that
                            // project returns 0. Without a pid, every node in a matching tier is
                            // kept.
                            if (clusterNode.getProjectStatus(pid.get(), true) == 0) {
                                clusterNodes.add(clusterNode.castT());
                            }
                        } else {
                            clusterNodes.add(clusterNode.castT());
                        }
                    }
                }
            }

            return clusterNodes;
        }

        /**
         * Stores the given object itself, unlike addAll, which stores clones.
         */
        void add(ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier) {
            this.mProjectFenceTiers.add(projectFenceTier);
        }

        void add(String pid, int fenceTierNumber, Collection<CDSSXMLClusterNode> clusterNodes) {
            FenceTier fenceTier = new FenceTier(fenceTierNumber, clusterNodes);
            this.add(new ProjectFenceTier(pid, fenceTier));
        }

        boolean isEmpty() {
            return this.mProjectFenceTiers.isEmpty();
        }

        void clear() {
            this.mProjectFenceTiers.clear();
        }

        /**
         * Appends rather than replaces, which is why create clears the target first.
         */
        void addAll(ProjectFenceTiers projectFenceTiers) {
            Iterator<ProjectFenceTier> iter = projectFenceTiers.mProjectFenceTiers.iterator();

            while (iter.hasNext()) {
                ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier = iter.next();
                this.mProjectFenceTiers.add(projectFenceTier.Clone());
            }
        }

        /**
         * The private copy constructor runs addAll, so the copy shares no lists with this object.
         */
        ProjectFenceTiers Clone() {
            return new ProjectFenceTiers(this);
        }

        Collection<ProjectFenceTier> getProjectFenceTiers() {
            Collection<ProjectFenceTier> projectFenceTiers = new ArrayList<>();
            for (ProjectFenceTier projectFenceTier : this.mProjectFenceTiers) {
                projectFenceTiers.add(projectFenceTier.Clone());
            }

            return projectFenceTiers;
        }
    }
}
