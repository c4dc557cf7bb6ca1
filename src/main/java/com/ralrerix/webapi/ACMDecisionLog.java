/*
 * Collects what happens while the web API chooses cluster nodes (for a login, for a single project
 * and for several projects at once) and renders it as one XML-like text entry per decision. Each
 * kind of decision has an interface and a factory that checks the shared logger's level once: a
 * recording implementation if the level is loggable, otherwise a no-op one whose generate returns
 * an empty string. Callers record steps as the decision proceeds, then call generate once. The
 * recorders share Helpers for node-list formatting and CauseExtractor/StackExtractor for exception
 * text. The fence-cache and cross-project-cache logs return finished fragments right away, and the
 * two nested power logs build on ACMPowerLog.PowerLog.
 */
package com.ralrerix.webapi;

import com.google.common.annotations.VisibleForTesting;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;
import com.ralrerix.webapi.acm.ACMClusterInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Power Logging is a term used to describe a technique for storing up significant or interesting information as
 * you process a request and then generating a detailed log entry containing all that information at the end of the
 * request.
 */
public class ACMDecisionLog extends LoggerConfigurator
{
    /**
     * Every factory in this class asks this logger whether the requested level is loggable before
     * choosing an implementation, so disabled logging builds no strings at all. It is made through
     * the inherited createLogger on a throwaway instance; the private constructor below stops code
     * outside the class from making more instances.
     */
    public static final Logger logger = new ACMDecisionLog().createLogger();
    private ACMDecisionLog() {}
    
    /**
     * Recording contract for a login routing decision. The caller reports the input, the
     * intermediate node lists and either a bypass or the final nodes as it computes them,
     * optionally an exception, and finally calls generate. Because the factory may return a no-op
     * implementation, callers must not depend on any effect of these calls other than what
     * generate returns.
     */
    public interface ILoginDecisionLog
    {
        /**
         * Recording a bypass makes generate print a ByPass element instead of the Calculation
         * section, whatever calculation steps were also reported.
         */
        void byPass(String nodeName, int port);
        /**
         * projectId is optional; when it is empty the ProjectId element is left out of the Input
         * section.
         */
        void input(String inputUser, String clusterName, boolean useFencing, Optional<String> projectId);
        <TClusterNode extends IDSSXMLClusterNode> void nodesInCluster(Collection<TClusterNode> nodesInCluster);
        /**
         * Each project id and fence tier pair in the argument becomes one FenceTier element in the
         * output.
         */
        void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers);
        void machinesWithConfigSessions(Collection<ACMClusterInfo> activeClusterNodes);
        <TClusterNode extends IDSSXMLClusterNode> void nodesFencedIn(Collection<TClusterNode> nodesFencedIn);
        <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects);
        /**
         * A flag only: once set, generate reports UseAnyInCluster instead of the recorded final
         * node list.
         */
        void useAnyInCluster();
        <TClusterNode extends IDSSXMLClusterNode> void finalDecisions(List<TClusterNode> finalDecision);
        /**
         * Overload for cluster info entries rather than cluster nodes; in the recording
         * implementation both overloads, and byPass, append to the same final-decision text.
         */
        void finalDecisions(Collection<ACMClusterInfo> finalDecisions);
        /**
         * Recording an exception replaces the FinalDecisions section with a Fail section holding
         * the exception's class, messages, causes and stack.
         */
        void exception(Throwable e);
        /**
         * Returns the whole entry as one string; the no-op implementation returns an empty string.
         */
        String generate();
    }

    /**
     * Recording contract for choosing nodes for one project: the input, any excluded nodes, user
     * affinity, cached nodes, fence results, the sort, then the final nodes or an exception,
     * followed by one call to generate.
     */
    public interface IProjectDecisionLog
    {
        <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode);
        <TClusterNode extends IDSSXMLClusterNode> void input(IDSSXMLSessionId.IMasterSessionId id, String projectId, Collection<CDSSXMLClusterNode> clusterNodes, boolean useFencing);
        /**
         * Called once per excluded node; the recording implementation joins successive calls with
         * commas.
         */
        void excludedNode(CDSSXMLClusterNode node);
        <TClusterNode extends IDSSXMLClusterNode> void nodesWithExcludedRemoved(Collection<TClusterNode> clusterNodes);
        /**
         * These two are flags; calling them only switches the matching element in the output from
         * false to true.
         */
        void userAffinity();
        <TClusterNode extends IDSSXMLClusterNode> void userAffinityNodes(Collection<TClusterNode> nodes);
        <TClusterNode extends IDSSXMLClusterNode> void cachedNodes(Collection<TClusterNode> cachedNodes);
        void useAllNodes();
        void fenceWasRefreshed();
        <TClusterNode extends IDSSXMLClusterNode> void topLevelFenceNodes(Collection<TClusterNode> topLevelFenceNodes);
        <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects);
        <TClusterNode extends IDSSXMLClusterNode> void finalDecisionNodes(Collection<TClusterNode> finalDecisionNodes);
        /**
         * As in the login log, a recorded exception turns the final section into Fail.
         */
        void exception(Throwable e);
        String generate();
    }
    
    /**
     * Recording contract for sharing several project ids among cluster nodes. It adds
     * per-iteration records through loop() and a final node-to-project-ids map.
     */
    public interface ICrossProjectDecisionLog
    {
        <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode, Collection<String> pids);
        void inputUser(IDSSXMLSessionId.IMasterSessionId id);
        void inputClusterNodes(Collection<CDSSXMLClusterNode> clusterNodes);
        void inputPids(Collection<String> pids);
        /**
         * Only nodes that can be resolved from the given session infos appear in the recording
         * implementation's output.
         */
        void inputClusterNodesWithSesions(Collection<ACMSessionIdResolver.ConfigSessionInfo> clusterNodesWithSessions);
        void intersectCache(Collection<CDSSXMLClusterNode> intersectCache);
        void intersectCacheSortPidCount(Collection<ACMSessionDistributionHelper.NodeConfigPids> sortPidCountForCache);
        <TClusterNode extends IDSSXMLClusterNode> void validCache(Collection<TClusterNode> validCacheNodes);
        void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers);
        void fencedIn(Collection<CDSSXMLClusterNode> clusterNodes);
        /**
         * Each call starts a new iteration record. The recording implementation keeps these in
         * call order and prints one Loop element per call.
         */
        ILoop loop();
        <TClusterNode extends IDSSXMLClusterNode> void finalDecision(Map<TClusterNode, Collection<String>> nodePids);
        void exception(Throwable e);
        String generate();
        
        /**
         * Per-iteration recorder. In the recording implementation, rejection and decision each
         * clear the other, so whichever was called last appears for that iteration.
         */
        interface ILoop
        {
            void pidsToAllocate(Collection<String> pidsToAllocate);
            void nodesToAllocate(Collection<CDSSXMLClusterNode> nodesToAllocate);
            /**
             * The reason is written as an attribute of the Candidate element next to the node:port
             * text.
             */
            void candidate(String nodeName, int port, String reason);
            void rejection(String rejection);
            void decision(String nodeName, int port, Collection<String> inputPids);
        }
    }
    
    /**
     * Unlike the accumulating logs, each method here returns a finished fragment at once and keeps
     * no state between calls.
     */
    public interface IFenceCacheDecisionLog
    {
        String create(String inputUser, String clusterName, ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers);
        String remove(String inputUser, String clusterName);
        String invalidate(String inputUser, String clusterName);
    }
    
    /**
     * Same immediate style as the fence cache log. The recording implementation turns any failure
     * while resolving the user into an empty string.
     */
    public interface ICrossProjectCacheDecisionLog
    {
        String add(IDSSXMLSessionId.IConfigSessionId configSession, Collection<String> pids);
        String remove(IDSSXMLSessionId.IMasterSessionId masterSession);
        String invalidate(IDSSXMLSessionId.IMasterSessionId masterSession);
    }
    
    /* **************************************************************************************
     *                      LoginDecisionLog
     */
    static class LoginDecisionLog
    {
        /**
         * The level is tested once, when the log is created; a later change to the logger's level
         * does not swap the returned implementation. The caller string becomes the name of the
         * root element in the generated entry.
         */
        static ILoginDecisionLog createLoginDecisionLog(Level level, String caller)
        {
            // Choosing the no-op object here lets every caller record steps unconditionally,
            // without guarding each call with its own level check.
            if (logger.isLoggable(level)) {
                return new CLoginDecisionLog(caller);
            } else {
                return new NullLoginDecisionLog();
            }
        }
    }

    /**
     * Null object for the login log: every recording method does nothing and generate returns an
     * empty string.
     */
    private static class NullLoginDecisionLog implements ILoginDecisionLog
    {
        public void byPass(String nodeName, int port) {}
        public void input(String inputUser, String clusterName, boolean useFencing, Optional<String> projectId) {}
        public <TClusterNode extends IDSSXMLClusterNode> void nodesInCluster(Collection<TClusterNode> nodesInCluster) {}
        public void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers) {}
        public void machinesWithConfigSessions(Collection<ACMClusterInfo> activeClusterNodes) {}
        public <TClusterNode extends IDSSXMLClusterNode> void nodesFencedIn(Collection<TClusterNode> nodesFencedIn) {}
        public <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects) {}
        public void useAnyInCluster() {}
        public <TClusterNode extends IDSSXMLClusterNode> void finalDecisions(List<TClusterNode> finalDecision) {}
        public void finalDecisions(Collection<ACMClusterInfo> finalDecisions) {}
        public void exception(Throwable e) {}
        public String generate() { return ""; }
    }

    /**
     * Accumulating login log. Each method stores or appends formatted text into the fields at the
     * bottom, and generate assembles them in a fixed order, however the steps were called. The
     * fields are plain, unsynchronized builders and strings.
     */
    private static class CLoginDecisionLog implements ILoginDecisionLog
    {
        CLoginDecisionLog(String caller)
        {
            // Used as the element name at both the start and end of the generated entry, e.g. a
            // caller of "Login" gives <Login>...</Login>.
            mCaller = caller;
        }
        
        public void byPass(String nodeName, int port)
        {
            // Stored as node:port, e.g. node "n1" and port 8080 give "n1:8080"; its presence is
            // what makes generate choose the ByPass branch.
            mByPass = Optional.of(nodeName + ":" + Integer.toString(port));
            // Also written into the final decision text, so the bypass node is what FinalDecisions
            // prints, unless useAnyInCluster was also called.
            mFinalDecision.append(nodeName).append(":").append(port);
        }

        public void input(String inputUser, String clusterName, boolean useFencing, Optional<String> projectId)
        {
            mInputUser = inputUser;
            mClusterName = clusterName;
            // Kept as text so generate can append it directly; it stays null, and prints as
            // "null", if input is never called.
            mUseFencing = useFencing ? "true" : "false";
            mProjectId = projectId;
        }

        public <TClusterNode extends IDSSXMLClusterNode> void nodesInCluster(Collection<TClusterNode> nodesInCluster)
        {
            // LOAD | PID_COUNT is 1 | 2 = 3, so each node becomes a ClusterNode element carrying
            // Load, LoadFactor and LoadedProjectCount attributes. The LOAD flag makes the helper
            // cast each node to CDSSXMLClusterNode, so the elements must be of that class.
            Collection<String> nodesWithAttributes = Helpers.collectionClusterNodesWithAttributes(nodesInCluster, Helpers.LOAD | Helpers.PID_COUNT);
            // The empty delimiter is used because each string is already a complete ClusterNode
            // element; the elements are simply placed one after another.
            Helpers.strings(nodesWithAttributes, "", mNodesInCluster);
        }

        public void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers)
        {
            // Flattens the nested tiers into one FenceInfo per project id and tier. For example,
            // two projects with three tiers each give six entries, printed in this iteration
            // order.
            for (ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier : projectFenceTiers.getProjectFenceTiers()) {
                for (ACMProjectFenceTierCache.FenceTier fenceTier : projectFenceTier.getFenceTiers()) {
                    mFenceInfos.add(new FenceInfo(projectFenceTier.getPid(), fenceTier.getFenceTierNumber(), fenceTier.getClusterNodes()));
                }
            }
        }

        public void machinesWithConfigSessions(Collection<ACMClusterInfo> activeClusterNodes)
        {
            // Reads the machine name and port fields of each entry directly to build node:port
            // strings.
            Collection<String> nodeNames = new ArrayList<String>();
            for (ACMClusterInfo clusterNode : activeClusterNodes) {
                nodeNames.add(clusterNode.mMachineName + ":" + clusterNode.mMachinePort);
            }
            // Helpers.strings appends to the builder and does not clear it first.
            Helpers.strings(nodeNames, ",", mMachinesWithConfigSessions);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void nodesFencedIn(Collection<TClusterNode> nodesFencedIn)
        {
            Helpers.strings(Helpers.collectionClusterNodes(nodesFencedIn), ",", mNodesFencedIn);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects)
        {
            // A fresh builder on each call, so only the most recent sort is kept; the Optional's
            // presence decides whether generate writes SortedByLoadAndProjectCount at all.
            mMostProjects = Optional.of(new StringBuilder());
            Helpers.strings(Helpers.collectionClusterNodes(nodesMostProjects), ",", mMostProjects.get());
        }

        public void useAnyInCluster()
        {
            // Stored as text because generate both compares it with "false" and prints it as the
            // element's value.
            mUseAnyInCluster = "true";
        }

        public <TClusterNode extends IDSSXMLClusterNode> void finalDecisions(List<TClusterNode> finalDecision)
        {
            // Appends the final nodes as comma-joined node:port strings into the same builder that
            // byPass writes to.
            Helpers.strings(Helpers.collectionClusterNodes(finalDecision), ",", mFinalDecision);
        }

        public void finalDecisions(Collection<ACMClusterInfo> finalDecisions)
        {
            // The first flag puts a comma and a space between entries, e.g. "a:1, b:2". This
            // differs from the plain comma used by Helpers.strings elsewhere.
            boolean first = true;
            for (ACMClusterInfo clusterInfo : finalDecisions) {
                if (first) {
                    first = false;
                } else {
                    mFinalDecision.append(", ");
                }
                mFinalDecision.append(clusterInfo.mMachineName).append(":").append(clusterInfo.mMachinePort);
            }
        }

        public void exception(Throwable e)
        {
            // Collects the class and message of the exception and of each cause, then the full
            // stack text, into one builder. A second call replaces the first, so only the last
            // exception is reported.
            StringBuilder exceptionlogging = new StringBuilder();
            CauseExtractor.getFullExceptionMessage(e, exceptionlogging);
            StackExtractor.getStack(e, exceptionlogging);
            mException = Optional.of(exceptionlogging);
        }

        /**
         * Builds the entry in a fixed shape: root element named by the caller, then Input, then
         * ByPass or Calculation, then Fail or FinalDecisions. Fields that were never set print
         * their initial values: empty builders print nothing and unset strings print "null".
         */
        public String generate()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<").append(mCaller).append(">");
                sb.append("<Input>");
                    sb.append("<User>").append(mInputUser).append("</User>");
                    sb.append("<ClusterName>").append(mClusterName).append("</ClusterName>");
                    sb.append("<UseFencing>").append(mUseFencing).append("</UseFencing>");
                    // Only an input call with a present project id adds this element; the field
                    // starts empty.
                    if (mProjectId.isPresent()) {
                        sb.append("<ProjectId>").append(mProjectId.get()).append("</ProjectId>");
                    }
                sb.append("</Input>");

                // A bypass replaces the whole Calculation section, because no calculation took
                // place.
                if (mByPass.isPresent()) {
                    sb.append("<ByPass>");
                        sb.append("<ClusterName>").append(mByPass.get()).append("</ClusterName>");
                    sb.append("</ByPass>");
                } else {
                    sb.append("<Calculation>");
                        sb.append("<ClusterNodes>").append(mNodesInCluster.toString()).append("</ClusterNodes>");
        
                        sb.append("<FenceTiers>");
                            for (FenceInfo fenceInfo : mFenceInfos) {
                                // Each tier prints as, for example, <FenceTier pid="P1"
                                // FenceTierNumber="2">n1:80,n2:81</FenceTier>.
                                sb.append("<FenceTier pid=\"").append(fenceInfo.mPid).append("\" FenceTierNumber=\"").append(fenceInfo.mFenceTierNumber).append("\">").append(fenceInfo.mClusterNodes).append("</FenceTier>");
                            }
                        sb.append("</FenceTiers>");
        
                        sb.append("<MachinesWithConfigSessions>").append(mMachinesWithConfigSessions.toString()).append("</MachinesWithConfigSessions>");
                        
                        sb.append("<NodesFencedIn>").append(mNodesFencedIn.toString()).append("</NodesFencedIn>");

                        // Written only when sortMostProjects was called; otherwise the element is
                        // absent rather than empty.
                        Helpers.addSBtoXML(mMostProjects, "SortedByLoadAndProjectCount", sb);
                    sb.append("</Calculation>");
                }
                
                // A recorded exception takes the place of the final decision, so no FinalDecisions
                // element is written in that case.
                if (mException.isPresent()) {
                    sb.append("<Fail>").append(mException.get().toString()).append("</Fail>");
                } else {
                    sb.append("<FinalDecisions>");
                        // "false" is the initial value and only useAnyInCluster changes it, so any
                        // other value means the caller chose the whole cluster rather than
                        // specific nodes.
                        if (mUseAnyInCluster.equals("false")){
                            sb.append("<Nodes>").append(mFinalDecision.toString()).append("</Nodes>");
                        } else {
                            sb.append("<UseAnyInCluster>").append(mUseAnyInCluster).append("</UseAnyInCluster>");
                        }
                    sb.append("</FinalDecisions>");
                }
            sb.append("</").append(mCaller).append(">");
            return sb.toString();
        }
        
        /****    Data  ****/
        private final String mCaller;
        /**
         * Empty until byPass is called; its presence alone selects the ByPass branch in generate.
         */
        private Optional<String> mByPass = Optional.empty();
        private String mInputUser;
        private String mClusterName;
        private String mUseFencing;
        /**
         * Empty unless input passes a present project id.
         */
        Optional<String> mProjectId = Optional.empty();
        private StringBuilder mNodesInCluster = new StringBuilder();
        private Collection<FenceInfo> mFenceInfos = new ArrayList<FenceInfo>();
        private StringBuilder mMachinesWithConfigSessions = new StringBuilder();
        private StringBuilder mNodesFencedIn = new StringBuilder();
        /**
         * Empty until sortMostProjects runs; see the matching element in generate.
         */
        private Optional<StringBuilder> mMostProjects = Optional.empty();
        private String mUseAnyInCluster = "false";
        private StringBuilder mFinalDecision = new StringBuilder();
        private Optional<StringBuilder> mException = Optional.empty();
    }



    /* **************************************************************************************
     *                      Fence Cache Decision Log
     */
    static class FenceCacheDecisionLog
    {
        /**
         * Same level check as the other factories, so disabled logging returns the no-op
         * implementation, whose methods all return empty strings.
         */
        static IFenceCacheDecisionLog createFenceCacheDecisionLog(Level level)
        {
            if (logger.isLoggable(level)) {
                return new CFenceCacheDecisionLog();
            } else {
                return new NullFenceCacheDecisionLog();
            }
        }
    }
    
    
    /**
     * Null object: each method returns an empty string without building anything.
     */
    private static class NullFenceCacheDecisionLog implements IFenceCacheDecisionLog
    {
        public String create(String inputUser, String clusterName, ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers)
        {
            return "";
        }

        public String remove(String inputUser, String clusterName)
        {
            return "";
        }

        public String invalidate(String inputUser, String clusterName)
        {
            return "";
        }
    }

    
    /**
     * Each method formats its arguments into a complete, self-contained element and returns it. No
     * state is kept, so one instance can serve any number of calls.
     */
    private static class CFenceCacheDecisionLog implements IFenceCacheDecisionLog
    {
        public String create(String inputUser, String clusterName, ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers)
        {
            // Uses the same flattening as the login log: one FenceInfo per project id and tier, in
            // iteration order.
            Collection<FenceInfo> fenceInfos = new ArrayList<FenceInfo>();
            for (ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier : projectFenceTiers.getProjectFenceTiers()) {
                for (ACMProjectFenceTierCache.FenceTier fenceTier : projectFenceTier.getFenceTiers()) {
                    fenceInfos.add(new FenceInfo(projectFenceTier.getPid(), fenceTier.getFenceTierNumber(), fenceTier.getClusterNodes()));
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("<CreateFenceCache>");
                sb.append("<User>").append(inputUser).append("</User>");
                sb.append("<ClusterName>").append(clusterName).append("</ClusterName>");

                sb.append("<FenceTiers>");
                    for (FenceInfo fenceInfo : fenceInfos) {
                        sb.append("<FenceTier pid=\"").append(fenceInfo.mPid).append("\" FenceTierNumber=\"").append(fenceInfo.mFenceTierNumber).append("\">").append(fenceInfo.mClusterNodes).append("</FenceTier>");
                    }
                sb.append("</FenceTiers>");
            sb.append("</CreateFenceCache>");
            return sb.toString();
        }

        public String remove(String inputUser, String clusterName)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<RemoveFenceCache>");
                // The reason is fixed text; what triggers a removal is decided by the caller, not
                // checked here.
                sb.append("<Reason>").append("The user is fully logged out").append("</Reason>");
                sb.append("<User>").append(inputUser).append("</User>");
                sb.append("<ClusterName>").append(clusterName).append("</ClusterName>");
            sb.append("</RemoveFenceCache>");
            return sb.toString();
        }

        public String invalidate(String inputUser, String clusterName)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<InvalidateFenceCache>");
                // The reason is fixed text as well; remove and invalidate differ only in the root
                // element and this reason.
                sb.append("<Reason>").append("A failure occurred so the cache must be cleared").append("</Reason>");
                sb.append("<User>").append(inputUser).append("</User>");
                sb.append("<ClusterName>").append(clusterName).append("</ClusterName>");
            sb.append("</InvalidateFenceCache>");

            return sb.toString();
        }
    }
    
    
    /* **************************************************************************************
     *                      ProjectDecisionLog
     */
    static class ProjectDecisionLog
    {
        /**
         * Level check as for the other logs. No caller name is taken, because this log always uses
         * ProjectDecision as its root element.
         */
        static IProjectDecisionLog createProjectDecisionLog(Level level)
        {
            if (logger.isLoggable(level)) {
                return new CProjectDecisionLog();
            } else {
                return new NullProjectDecisionLog();
            }
        }
    }

    
    /**
     * Null object for the project log: all steps are ignored and generate returns an empty string.
     */
    private static class NullProjectDecisionLog implements IProjectDecisionLog
    {
        public <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode) {}
        public <TClusterNode extends IDSSXMLClusterNode> void input(IDSSXMLSessionId.IMasterSessionId masterSessionId, String projectId, Collection<CDSSXMLClusterNode> clusterNodes, boolean useFencing) {}
        public void excludedNode(CDSSXMLClusterNode node) {}
        public <TClusterNode extends IDSSXMLClusterNode> void nodesWithExcludedRemoved(Collection<TClusterNode> clusterNodes) {}
        public void userAffinity() {}
        public <TClusterNode extends IDSSXMLClusterNode> void userAffinityNodes(Collection<TClusterNode> userAffinityNodes) {}
        public <TClusterNode extends IDSSXMLClusterNode> void cachedNodes(Collection<TClusterNode> cachedNodes) {}
        public void useAllNodes() {}
        public void fenceWasRefreshed() {}
        public <TClusterNode extends IDSSXMLClusterNode> void topLevelFenceNodes(Collection<TClusterNode> topLevelFenceNodes) {}
        public <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects) {}
        public <TClusterNode extends IDSSXMLClusterNode> void finalDecisionNodes(Collection<TClusterNode> finalDecisionNodes) {}
        public void exception(Throwable e) {}
        public String generate() { return ""; }
    }
    
    
    /**
     * Recording project log, left package-private so tests can create it directly. Like the login
     * log, it accumulates formatted text per step and assembles it in a fixed order in generate.
     */
    @VisibleForTesting
    static class CProjectDecisionLog implements IProjectDecisionLog
    {
        public <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode)
        {
            // Stores node:port, e.g. "n1:8080", whose presence selects the ByPass branch in
            // generate.
            mByPass = Optional.of(byPassNode.getNodeName() + ":" + Integer.toString(byPassNode.getPort()));
            Collection<TClusterNode> finalDecisionNodes = new ArrayList<TClusterNode>();
            finalDecisionNodes.add(byPassNode);
            // Routes the bypass node through finalDecisionNodes as a one-element list, so
            // FinalDecisions shows it the same way as a computed result.
            finalDecisionNodes(finalDecisionNodes);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void input(IDSSXMLSessionId.IMasterSessionId masterSessionId, String projectId, Collection<CDSSXMLClusterNode> clusterNodes, boolean useFencing)
        {
            try {
                // The user name is resolved from the master session id at the time input is
                // called. A lookup failing with MSTRWebAPIException leaves the user empty instead
                // of ending the decision.
                mInputUser = ACMSessionIdResolver.getInstance().getUserLogin(masterSessionId);
            } catch (MSTRWebAPIException unused) {
                mInputUser = "";
            }
            mProjectId = projectId;
            // Both flags give each node Load, LoadFactor and LoadedProjectCount attributes; the
            // cast that the LOAD flag triggers applies to CDSSXMLClusterNode, which matches this
            // parameter type.
            Collection<String> nodesWithAttributes = Helpers.collectionClusterNodesWithAttributes(clusterNodes, Helpers.LOAD | Helpers.PID_COUNT);
            Helpers.strings(nodesWithAttributes, "", mInputClusterNodes);
            // Stored as "true" or "false" text; it stays null, and prints as "null", if input is
            // never called.
            mUseFencing = useFencing ? "true" : "false";
        }

        public void excludedNode(CDSSXMLClusterNode node)
        {
            // Writes a comma before every node except the first by checking whether the buffer is
            // still empty. Two calls with n1:80 and n2:81 give "n1:80,n2:81".
            if (mExcludedNodes.length() != 0) {
                mExcludedNodes.append(",");
            }
            mExcludedNodes.append(node.getNodeName()).append(":").append(node.getPort());
        }

        public <TClusterNode extends IDSSXMLClusterNode> void nodesWithExcludedRemoved(Collection<TClusterNode> clusterNodes)
        {
            // The remaining nodes are written as comma-joined node:port strings; the helper
            // appends and does not reset the builder.
            Helpers.strings(Helpers.collectionClusterNodes(clusterNodes), ",", mNodesWithExcludedNodesRemoved);
        }

        public void userAffinity()
        {
            mUserAffinity = "true";
        }

        public <TClusterNode extends IDSSXMLClusterNode> void userAffinityNodes(Collection<TClusterNode> userAffinityNodes)
        {
            // Replaced with a new builder on each call, so only the latest affinity node list is
            // printed, and only if this method was called.
            mUserAffinityNodes = Optional.of(new StringBuilder());
            Helpers.strings(Helpers.collectionClusterNodes(userAffinityNodes), ",", mUserAffinityNodes.get());
        }

        public <TClusterNode extends IDSSXMLClusterNode> void cachedNodes(Collection<TClusterNode> cachedNodes)
        {
            // Same pattern as userAffinityNodes: the last call wins, and absence means no
            // CachedNodes element at all.
            mCachedNodes = Optional.of(new StringBuilder());
            Helpers.strings(Helpers.collectionClusterNodes(cachedNodes), ",", mCachedNodes.get());
        }

        public void useAllNodes()
        {
            mUseAllNodes = "true";
        }

        public void fenceWasRefreshed()
        {
            mFenceWasRefreshed = "true";
        }

        public <TClusterNode extends IDSSXMLClusterNode> void topLevelFenceNodes(Collection<TClusterNode> topLevelFenceNodes)
        {
            // Appends comma-joined node:port strings; this element is always printed, empty if
            // never set.
            Helpers.strings(Helpers.collectionClusterNodes(topLevelFenceNodes), ",", mTopLevelFenceNodes);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void sortMostProjects(List<TClusterNode> nodesMostProjects)
        {
            // The last call wins; the presence of the Optional decides whether the sorted list is
            // printed.
            mMostProjects = Optional.of(new StringBuilder());
            Helpers.strings(Helpers.collectionClusterNodes(nodesMostProjects), ",", mMostProjects.get());
        }

        public <TClusterNode extends IDSSXMLClusterNode> void finalDecisionNodes(Collection<TClusterNode> finalDecisionNodes)
        {
            // Both byPass and direct callers feed this builder, so FinalDecisions shows whatever
            // was recorded through either path.
            Helpers.strings(Helpers.collectionClusterNodes(finalDecisionNodes), ",", mFinalDecisionNodes);
        }

        public void exception(Throwable e)
        {
            // Same extraction as the login log: exception and cause classes and messages, then the
            // full stack. A later call replaces an earlier one.
            StringBuilder exceptionlogging = new StringBuilder();
            CauseExtractor.getFullExceptionMessage(e, exceptionlogging);
            StackExtractor.getStack(e, exceptionlogging);
            mException = Optional.of(exceptionlogging);
        }

        /**
         * Fixed order: Input, then ByPass or Calculation, then Fail or FinalDecisions. The project
         * id is a plain String, so it prints as "null" if input was never called.
         */
        public String generate()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<ProjectDecision>");
                sb.append("<Input>");
                    sb.append("<User>").append(mInputUser).append("</User>");
                    sb.append("<ClusterNodes>").append(mInputClusterNodes.toString()).append("</ClusterNodes>");
                    sb.append("<Pid>").append(mProjectId).append("</Pid>");
                    sb.append("<UseFencing>").append(mUseFencing).append("</UseFencing>");
                sb.append("</Input>");


                // A bypass skips every calculation element, leaving only the bypass node and the
                // final decision.
                if (mByPass.isPresent()) {
                    sb.append("<ByPass>");
                        sb.append("<ClusterName>").append(mByPass.get()).append("</ClusterName>");
                    sb.append("</ByPass>");
                } else {
                    sb.append("<Calculation>");
                        sb.append("<ExcludedNodes>").append(mExcludedNodes.toString()).append("</ExcludedNodes>");
                        sb.append("<NodesWithExcludedRemoved>").append(mNodesWithExcludedNodesRemoved.toString()).append("</NodesWithExcludedRemoved>");

                        sb.append("<UserAffinity>").append(mUserAffinity).append("</UserAffinity>");
                        // The affinity flag is always printed, but the affinity node list is
                        // printed only if userAffinityNodes was called.
                        Helpers.addSBtoXML(mUserAffinityNodes, "UserAffinityNodes", sb);

                        Helpers.addSBtoXML(mCachedNodes, "CachedNodes", sb);

                        sb.append("<FenceWasRefreshed>").append(mFenceWasRefreshed).append("</FenceWasRefreshed>");
                        sb.append("<TopLevelFenceNodes>").append(mTopLevelFenceNodes.toString()).append("</TopLevelFenceNodes>");
                        // The element name is written exactly as here, including the leading m.
                        sb.append("<mUseAllNodes>").append(mUseAllNodes).append("</mUseAllNodes>");

                        Helpers.addSBtoXML(mMostProjects, "SortedByLoadAndProjectCount", sb);
                    sb.append("</Calculation>");
                }

                // A recorded exception suppresses FinalDecisions even when final nodes were also
                // recorded.
                if (mException.isPresent()) {
                    sb.append("<Fail>").append(mException.get().toString()).append("</Fail>");
                } else {
                    sb.append("<FinalDecisions>");
                        sb.append("<Nodes>").append(mFinalDecisionNodes.toString()).append("</Nodes>");
                    sb.append("</FinalDecisions>");
                }
            sb.append("</ProjectDecision>");
            return sb.toString();
        }

        /****    Data  ****/
        private Optional<String> mByPass = Optional.empty();
        /**
         * Null until input is called; set to an empty string when the user lookup fails.
         */
        private String mInputUser;
        private StringBuilder mExcludedNodes = new StringBuilder();
        private StringBuilder mNodesWithExcludedNodesRemoved = new StringBuilder();
        private StringBuilder mInputClusterNodes = new StringBuilder();
        private String mProjectId;
        private String mUseFencing;
        /**
         * These three flags start as "false" text and their step methods only ever set "true", so
         * each can change at most once.
         */
        private String mUserAffinity = "false";
        private Optional<StringBuilder> mUserAffinityNodes = Optional.empty();
        private Optional<StringBuilder> mCachedNodes = Optional.empty();
        private StringBuilder mTopLevelFenceNodes = new StringBuilder();
        private String mUseAllNodes = "false";
        private String mFenceWasRefreshed = "false";
        private Optional<StringBuilder> mMostProjects = Optional.empty();
        private StringBuilder mFinalDecisionNodes = new StringBuilder();
        private Optional<StringBuilder> mException = Optional.empty();
    }



    /* **************************************************************************************
     *                      Cross Project Decision Log
     */
    static class CrossProjectDecisionLog
    {
        /**
         * Same once-only level check as the other factories.
         */
        static ICrossProjectDecisionLog createCrossProjectDecisionLog(Level level)
        {
            if (logger.isLoggable(level)) {
                return new CCrossProjectDecisionLog();
            } else {
                return new NullCrossProjectDecisionLog();
            }
        }
    }
    

    /**
     * Null object for the cross-project log; every step is ignored and generate returns an empty
     * string.
     */
    private static class NullCrossProjectDecisionLog implements ICrossProjectDecisionLog
    {
        public <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode, Collection<String> inputPids) {}
        public void inputUser(IDSSXMLSessionId.IMasterSessionId masterSessionId) {}
        public void inputClusterNodes(Collection<CDSSXMLClusterNode> clusterNodes) {}
        public void inputPids(Collection<String> inputPids) {}
        public void inputClusterNodesWithSesions(Collection<ACMSessionIdResolver.ConfigSessionInfo> configSessionInfos) {}
        public void intersectCache(Collection<CDSSXMLClusterNode> intersectCache) {}
        public void intersectCacheSortPidCount(Collection<ACMSessionDistributionHelper.NodeConfigPids> sortPidCountForCache) {}
        public <TClusterNode extends IDSSXMLClusterNode> void validCache(Collection<TClusterNode> validCacheNodes) {}
        public void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers) {}
        public void fencedIn(Collection<CDSSXMLClusterNode> clusterNodes) {}
        /**
         * Returns a working no-op loop instead of null, so callers can record iteration steps
         * without checking which implementation they hold.
         */
        public ILoop loop() { return new NullLoop(); }
        public <TClusterNode extends IDSSXMLClusterNode> void finalDecision(Map<TClusterNode, Collection<String>> decisionMap) {}
        public void exception(Throwable e) {}
        public String generate() { return ""; }
        
        /**
         * No-op iteration recorder used by the null cross-project log.
         */
        static class NullLoop implements ICrossProjectDecisionLog.ILoop
        {
            public void pidsToAllocate(Collection<String> pidsToAllocate) {}
            public void nodesToAllocate(Collection<CDSSXMLClusterNode> nodesToAllocate) {}
            public void candidate(String nodeName, int port, String reason) {}
            public void rejection(String rejection) {}
            public void decision(String nodeName, int port, Collection<String> inputPids) {}
        }
    }
    
    
    /**
     * Recording cross-project log. It accumulates inputs, cache and fence results, one Loop per
     * iteration and a list of final Decisions, and generate assembles them.
     */
    private static class CCrossProjectDecisionLog implements ICrossProjectDecisionLog
    {
        public <TClusterNode extends IDSSXMLClusterNode> void byPass(TClusterNode byPassNode, Collection<String> inputPids)
        {
            // Stored as node:port; in generate its presence replaces both the Input and the
            // Calculation sections, unlike the other two logs, which always print Input.
            mByPass = Optional.of(byPassNode.getNodeName() + ":" + Integer.toString(byPassNode.getPort()));

            // Builds a one-entry map so the bypass is reported through finalDecision exactly like
            // a computed result, with all input project ids assigned to the bypass node.
            Map<TClusterNode, Collection<String>> decisionMap = new HashMap<TClusterNode, Collection<String>>();
            decisionMap.put(byPassNode, inputPids);

            finalDecision(decisionMap);
        }

        public void inputUser(IDSSXMLSessionId.IMasterSessionId masterSessionId)
        {
            try {
                // A lookup failing with MSTRWebAPIException leaves the user empty rather than
                // ending the decision.
                mInputUser = ACMSessionIdResolver.getInstance().getUserLogin(masterSessionId);
            } catch (MSTRWebAPIException unused) {
                mInputUser = "";
            }
        }

        public void inputClusterNodes(Collection<CDSSXMLClusterNode> inputClusterNodes)
        {
            Collection<String> nodesWithAttributes = Helpers.collectionClusterNodesWithAttributes(inputClusterNodes, Helpers.LOAD | Helpers.PID_COUNT);
            // The empty delimiter places the complete ClusterNode elements one after another; both
            // flags add the load and project-count attributes.
            Helpers.strings(nodesWithAttributes, "", mInputClusterNodes);
        }

        public void inputPids(Collection<String> inputPids)
        {
            // The project ids are comma-joined, e.g. P1, P2 give "P1,P2".
            Helpers.strings(inputPids, ",", mInputPids);
        }

        public void inputClusterNodesWithSesions(Collection<ACMSessionIdResolver.ConfigSessionInfo> configSessionInfos)
        {
            Collection<String> nodeNames = new ArrayList<String>();
            for (ACMSessionIdResolver.ConfigSessionInfo info : configSessionInfos) {
                // Each session's node name and port are looked up in the cluster map in
                // ACTIVE_AND_INACTIVE mode. Lookups returning null are skipped, so the output can
                // list fewer nodes than there were sessions.
                final ACMClusterMap.ACTIVE_MODES activeModes = ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE;
                CDSSXMLClusterNode clusterNode = ACMClusterMap.getInstance().getClusterNode(info.mConfigSessionId.getIServerNodeName(), info.mConfigSessionId.getPort(), activeModes);
                if (clusterNode != null) {
                    nodeNames.add(clusterNode.getNodeName()+ ":" +clusterNode.getPort());
                }
            }
            Helpers.strings(nodeNames, ",", mInputClusterNodesWithSessions);
        }

        public void intersectCache(Collection<CDSSXMLClusterNode> intersectCache)
        {
            Helpers.strings(Helpers.collectionClusterNodes(intersectCache), ",", mIntersectCache);
        }

        public void intersectCacheSortPidCount(Collection<ACMSessionDistributionHelper.NodeConfigPids> sortPidCountForCache)
        {
            Collection<String> nodePids = new ArrayList<String>();
            for (ACMSessionDistributionHelper.NodeConfigPids nodeConfigPids : sortPidCountForCache) {
                // Only each entry's node is written, as node:port, in the order of the given
                // collection; the project ids held in the entries are not printed.
                nodePids.add(nodeConfigPids.mNode.getNodeName() + ":" + nodeConfigPids.mNode.getPort());
            }
            Helpers.strings(nodePids, ",", mIntersectCacheSortPidCount);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void validCache(Collection<TClusterNode> validCacheNodes)
        {
            Helpers.strings(Helpers.collectionClusterNodes(validCacheNodes), ",", mValidCache);
        }

        public void fenceTiers(ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers)
        {
            for (ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier : projectFenceTiers.getProjectFenceTiers()) {
                for (ACMProjectFenceTierCache.FenceTier fenceTier : projectFenceTier.getFenceTiers()) {
                    // Same flattening as elsewhere: one FenceInfo per project id and tier.
                    mFenceInfos.add(new FenceInfo(projectFenceTier.getPid(), fenceTier.getFenceTierNumber(), fenceTier.getClusterNodes()));
                }
            }
        }

        public void fencedIn(Collection<CDSSXMLClusterNode> clusterNodes)
        {
            Helpers.strings(Helpers.collectionClusterNodes(clusterNodes), ",", mFencedIn);
        }

        public <TClusterNode extends IDSSXMLClusterNode> void finalDecision(Map<TClusterNode, Collection<String>> decisionMap)
        {
            // Each map entry becomes one Decision in the map's iteration order; for the HashMap
            // built in byPass that order is unspecified. Decisions are added to the existing list,
            // so several calls accumulate.
            for (Map.Entry<TClusterNode, Collection<String>> entry : decisionMap.entrySet()) {
                mFinalDecision.add(new Decision(entry.getKey().getNodeName(), entry.getKey().getPort(), entry.getValue()));
            }
        }

        public void exception(Throwable e)
        {
            // Class, messages, causes and stack are gathered into one builder; only the last
            // recorded exception is kept.
            StringBuilder exceptionlogging = new StringBuilder();
            CauseExtractor.getFullExceptionMessage(e, exceptionlogging);
            StackExtractor.getStack(e, exceptionlogging);
            mException = Optional.of(exceptionlogging);
        }

        /**
         * Root element CrossProjectDecision; a bypass prints only the bypass node and the final
         * decisions. Otherwise the output has Input, Calculation with fence tiers and every loop,
         * and then Fail or FinalDecisions.
         */
        public String generate()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<CrossProjectDecision>");
                if (mByPass.isPresent()) {
                    sb.append("<ByPass>");
                        sb.append("<ClusterName>").append(mByPass.get()).append("</ClusterName>");
                    sb.append("</ByPass>");
                } else {
                    sb.append("<Input>");
                        sb.append("<User>").append(mInputUser).append("</User>");
                        sb.append("<ClusterNodes>").append(mInputClusterNodes.toString()).append("</ClusterNodes>");
                        sb.append("<Pids>").append(mInputPids.toString()).append("</Pids>");
                        sb.append("<ClusterNodesWithSessions>").append(mInputClusterNodesWithSessions.toString()).append("</ClusterNodesWithSessions>");
                    sb.append("</Input>");
                    
                    sb.append("<Calculation>");
                        sb.append("<IntersectCache>").append(mIntersectCache.toString()).append("</IntersectCache>");
                        sb.append("<IntersectCacheSortPidCount>").append(mIntersectCacheSortPidCount.toString()).append("</IntersectCacheSortPidCount>");
                        sb.append("<ValidCache>").append(mValidCache.toString()).append("</ValidCache>");

                        sb.append("<FenceTiers>");
                            for (FenceInfo fenceInfo : mFenceInfos) {
                                sb.append("<FenceTier pid=\"").append(fenceInfo.mPid).append("\" FenceTierNumber=\"").append(fenceInfo.mFenceTierNumber).append("\">").append(fenceInfo.mClusterNodes).append("</FenceTier>");
                            }
                        sb.append("</FenceTiers>");
                        
                        sb.append("<NodesFencedIn>").append(mFencedIn.toString()).append("</NodesFencedIn>");
                        
                        sb.append("<Loops>");
                            // One Loop element per loop() call, in call order, each listing the
                            // project ids and nodes still to allocate, the candidate, and either
                            // the rejection or the decision.
                            for (Loop loop : mLoops) {
                                sb.append("<Loop>");
                                    sb.append("<PidsToAllocate>").append(loop.mPidsToAllocate).append("</PidsToAllocate>");
                                    sb.append("<NodesToAllocate>").append(loop.mNodesToAllocate).append("</NodesToAllocate>");
                                    // Always written. If candidate was never called for this
                                    // iteration, both the Reason attribute and the text print as
                                    // "null".
                                    sb.append("<Candidate Reason=\"").append(loop.mReason).append("\">").append(loop.mCandidate).append("</Candidate>");
                                    // Written only when the rejection text is not empty. A
                                    // decision() call sets the rejection to null, so a later
                                    // decision removes an earlier rejection from the output.
                                    if (!StringUtils.isEmpty(loop.mRejection)) {
                                        sb.append("<Rejection>").append(loop.mRejection).append("</Rejection>");
                                    }
                                    // The Decision element is present only after decision() and is
                                    // removed again by a later rejection().
                                    if (loop.mDecision != null) {
                                        sb.append(loop.mDecision.getDecision());
                                    }
                                sb.append("</Loop>");
                            }
                        sb.append("</Loops>");
                    sb.append("</Calculation>");
                }

                if (mException.isPresent()) {
                    sb.append("<Fail>").append(mException.get().toString()).append("</Fail>");
                } else {
                    sb.append("<FinalDecisions>");
                        for (Decision decision : mFinalDecision) {
                            // Each Decision renders itself, e.g. <Decision
                            // ClusterNode="n1:80"><Pids>P1,P2</Pids></Decision>.
                            sb.append(decision.getDecision());
                        }
                    sb.append("</FinalDecisions>");
                }
            sb.append("</CrossProjectDecision>");
            
            return sb.toString();
        }

        public ILoop loop()
        {
            // The new loop is added to the list before it is returned, so anything the caller
            // records on it later shows up in generate.
            Loop loop = new Loop();
            mLoops.add(loop);
            return loop;
        }
        
        /**************** Loops ****************/
        static class Loop implements ICrossProjectDecisionLog.ILoop
        {
            public void pidsToAllocate(Collection<String> pidsToAllocate)
            {
                // The project ids are comma-joined into this iteration's own builder; further
                // calls append to it.
                Helpers.strings(pidsToAllocate, ",", mPidsToAllocate);
            }
            public void nodesToAllocate(Collection<CDSSXMLClusterNode> nodesToAllocate)
            {
                Helpers.strings(Helpers.collectionClusterNodes(nodesToAllocate), ",", mNodesToAllocate);
            }
            public void candidate(String nodeName, int port, String reason)
            {
                // Stored as node:port together with the reason text; a later call replaces both.
                mCandidate = nodeName + ":" + port;
                mReason = reason;
            }
            public void rejection(String rejection)
            {
                // Clears any decision so that this iteration reports a rejection only.
                mRejection = rejection;
                mDecision = null;
            }
            public void decision(String nodeName, int port, Collection<String> inputPids)
            {
                // Clears any rejection so that this iteration reports a decision only; the
                // Decision formats its project ids at once.
                mRejection = null;
                mDecision = new Decision(nodeName, port, inputPids);
            }
            
            private StringBuilder mNodesToAllocate = new StringBuilder();
            private StringBuilder mPidsToAllocate = new StringBuilder();
            private String mCandidate;
            private String mReason;
            private String mRejection;
            private Decision mDecision;
        }   // Loop

        /**************** Decisions ****************/
        static private class Decision
        {
            Decision(String nodeName, int port, Collection<String> inputPids)
            {
                // Node and port become node:port, and the project ids are joined into text in the
                // constructor. Later changes to the passed collection therefore do not change this
                // decision.
                mClusterNodeName = nodeName + ":" + port;
                Helpers.strings(inputPids, ",", mInputPids);
            }
            
            String getDecision()
            {
                StringBuilder sb = new StringBuilder();
                // The node goes into an attribute and the project ids go into a nested Pids
                // element.
                sb.append("<Decision ClusterNode=\"").append(mClusterNodeName).append("\">");
                    sb.append("<Pids>").append(mInputPids).append("</Pids>");
                 sb.append("</Decision>");
                return sb.toString();
            }
            
            private String mClusterNodeName;
            private StringBuilder mInputPids = new StringBuilder();
        }   // Decision
        
        
        private Optional<String> mByPass = Optional.empty();
        /**
         * Null until inputUser is called, and empty when the lookup fails.
         */
        private String mInputUser;
        private StringBuilder mInputClusterNodes = new StringBuilder();
        private StringBuilder mInputPids = new StringBuilder();
        private StringBuilder mInputClusterNodesWithSessions = new StringBuilder();
        private StringBuilder mIntersectCache = new StringBuilder();
        private StringBuilder mIntersectCacheSortPidCount = new StringBuilder();
        private StringBuilder mValidCache = new StringBuilder();
        private Collection<FenceInfo> mFenceInfos = new ArrayList<FenceInfo>();
        private StringBuilder mFencedIn = new StringBuilder();
        /**
         * Filled only by loop(), in call order.
         */
        private Collection<Loop> mLoops = new ArrayList<Loop>();
        private Optional<StringBuilder> mException = Optional.empty();
        /**
         * Filled by finalDecision, either directly or through byPass.
         */
        private Collection<Decision> mFinalDecision = new ArrayList<Decision>();
    }



    /* **************************************************************************************
     *                      Decisions for Cross Project Cache
     */
    static class CrossProjectCacheDecisionLog
    {
        /**
         * Same once-only level check; the no-op implementation returns empty strings.
         */
        static ICrossProjectCacheDecisionLog createCrossProjectCacheDecisionLog(Level level)
        {
            if (logger.isLoggable(level)) {
                return new CCrossProjectCacheDecisionLog();
            } else {
                return new NullCrossProjectCacheDecisionLog();
            }
        }
    }
    
    
    /**
     * Null object: each method returns an empty string.
     */
    private static class NullCrossProjectCacheDecisionLog implements ICrossProjectCacheDecisionLog
    {
        public String add(IDSSXMLSessionId.IConfigSessionId configSession, Collection<String> pids)
        {
            return "";
        }

        public String remove(IDSSXMLSessionId.IMasterSessionId masterSession)
        {
            return "";
        }

        public String invalidate(IDSSXMLSessionId.IMasterSessionId masterSession)
        {
            return "";
        }
    }
    

    private static class CCrossProjectCacheDecisionLog implements ICrossProjectCacheDecisionLog
    {
        public String add(IDSSXMLSessionId.IConfigSessionId configSession, Collection<String> pids)
        {
            // The whole fragment is built inside a block that catches Throwable. Any failure,
            // including in the session lookups, gives an empty string, which looks the same as
            // disabled logging.
            try {
                final ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();
                // The user is found in two steps: the config session's augmented id is resolved to
                // a master session id, and that id is resolved to a login.
                IDSSXMLSessionId.IMasterSessionId masterSessionId = resolver.getMasterSessionId(configSession.getAugmentedSessionId());
                String userName = resolver.getUserLogin(masterSessionId);

                StringBuilder sb = new StringBuilder();
                sb.append("<AddCrossProjectCache>");
                    sb.append("<User>").append(userName).append("</User>");
                    sb.append("<MachineName>").append(configSession.getIServerNodeName()).append(":").append(configSession.getPort()).append("</MachineName>");
                    sb.append("<Pids>");
                        // Joins the project ids with commas without a trailing comma, e.g. P1, P2,
                        // P3 give "P1,P2,P3".
                        boolean firstPid = true;
                        for (String pid : pids) {
                            if (firstPid) {
                                firstPid = false;
                            } else {
                                sb.append(",");
                            }
                            sb.append(pid);
                        }
                    sb.append("</Pids>");
                sb.append("</AddCrossProjectCache>");
                return sb.toString();
            } catch (Throwable unused) {
                return "";
            }
        }


        public String remove(IDSSXMLSessionId.IMasterSessionId masterSession)
        {
            try {
                // A failure here is caught below and gives an empty string, as in add.
                String userName = ACMSessionIdResolver.getInstance().getUserLogin(masterSession);

                StringBuilder sb = new StringBuilder();
                sb.append("<RemoveCrossProjectCache>");
                    sb.append("<Reason>").append("The existing cache does was found to be insufficient so the cache must be cleared").append("</Reason>");
                    sb.append("<User>").append(userName).append("</User>");
                sb.append("</RemoveCrossProjectCache>");
                return sb.toString();
            } catch (Throwable unused) {
                return "";
            }
        }
        

        public String invalidate(IDSSXMLSessionId.IMasterSessionId masterSession)
        {
            try {
                // Same resolve-then-format pattern as remove; only the root element and the reason
                // differ.
                String userName = ACMSessionIdResolver.getInstance().getUserLogin(masterSession);

                StringBuilder sb = new StringBuilder();
                sb.append("<InvalidateCrossProjectCache>");
                    sb.append("<Reason>").append("A failure occurred so the cache must be cleared").append("</Reason>");
                    sb.append("<User>").append(userName).append("</User>");
                sb.append("</InvalidateCrossProjectCache>");
                return sb.toString();
            } catch (Throwable unused) {
                return "";
            }
        }
    }

    
    /* **************************************************************************************
     *                          Helpers
     */
    static class Helpers
    {
        /**
         * Static helpers only; the private constructor prevents instances.
         */
        private Helpers() {}
        
        /**
         * Turns nodes into plain node:port strings in iteration order, e.g. two nodes n1 on port
         * 80 and n2 on port 81 give ["n1:80", "n2:81"].
         */
        static <TClusterNode extends IDSSXMLClusterNode> Collection<String> collectionClusterNodes(Collection<TClusterNode> clusterNodes)
        {
            final Collection<String> nodeNames = new ArrayList<String>();
            for (IDSSXMLClusterNode clusterNode : clusterNodes) {
                nodeNames.add(clusterNode.getNodeName() + ":" + clusterNode.getPort());
            }
            return nodeNames;
        }
        
        
        /**
         * Builds one complete ClusterNode element per node, with optional attributes chosen by the
         * otherValues bit flags. With LOAD | PID_COUNT a node might give <ClusterNode Load="5"
         * LoadFactor="1" LoadedProjectCount="3">n1:80</ClusterNode>.
         */
        static <TClusterNode extends IDSSXMLClusterNode> Collection<String> collectionClusterNodesWithAttributes(Collection<TClusterNode> clusterNodes, int otherValues)
        {
            final Collection<String> nodeNames = new ArrayList<String>();
            for (IDSSXMLClusterNode clusterNode : clusterNodes) {
                StringBuilder nodeName = new StringBuilder();
                nodeName.append("<ClusterNode");
                if ((otherValues & LOAD) != 0) {
                    // The LOAD flag casts each node to CDSSXMLClusterNode to read the adjusted
                    // load and the load balance factor, so a node of any other class raises
                    // ClassCastException.
                    nodeName.append(" Load=\"").append(((CDSSXMLClusterNode)clusterNode).getAdjustedLoad()).append("\"");
                    nodeName.append(" LoadFactor=\"").append(((CDSSXMLClusterNode)clusterNode).getLoadBalanceFactor()).append("\"");
                }
                if ((otherValues & PID_COUNT) != 0) {
                    // The project count is the length of the node's project array at the time of
                    // logging.
                    nodeName.append(" LoadedProjectCount=\"").append(clusterNode.getProjects().length).append("\"");
                }
                nodeName.append(">");
                nodeName.append(clusterNode.getNodeName()).append(":").append(clusterNode.getPort());
                nodeName.append("</ClusterNode>");
                nodeNames.add(nodeName.toString());
            }
            return nodeNames;
        }
        
        
        /**
         * Appends the inputs to sb with delim between them and nothing before the first or after
         * the last. It appends to what is already in sb and never clears it, and an empty
         * collection leaves sb unchanged. For example ["a","b"] with "," appends "a,b".
         */
        static void strings(Collection<String> inputs, String delim, StringBuilder sb)
        {
            boolean first = true;
            for (String input : inputs) {
                if (first) {
                    first = false;
                } else {
                    sb.append(delim);
                }
                sb.append(input);
            }
        }
        
        static void addSBtoXML(Optional<StringBuilder> maybeString, String tag, StringBuilder sb)
        {
            // An empty Optional writes nothing, which is how optional steps stay out of the
            // output, rather than showing up as empty elements.
            if (maybeString.isPresent()) {
                sb.append("<").append(tag).append(">").append(maybeString.get().toString()).append("</").append(tag).append(">");
            }
        }
        
        /**
         * Bit flags for collectionClusterNodesWithAttributes; combine them with |, e.g. LOAD |
         * PID_COUNT = 3 asks for both sets of attributes.
         */
        final static int NONE = 0;
        final static int LOAD = 1;
        final static int PID_COUNT = 2;
    }
    
    
    /* **************************************************************************************
     *                          Info structures
     */
    private static class FenceInfo
    {
        /**
         * Formats everything at construction: the tier number becomes text and the nodes become
         * comma-joined node:port strings, so later changes to the source tiers do not affect what
         * is logged.
         */
        FenceInfo(String pid, int fenceTierNumber, Collection<CDSSXMLClusterNode> clusterNodes)
        {
            mPid = pid;
            mFenceTierNumber = Integer.toString(fenceTierNumber);
            Helpers.strings(Helpers.collectionClusterNodes(clusterNodes), ",", mClusterNodes);
        }
        final String mPid;
        final String mFenceTierNumber;
        final StringBuilder mClusterNodes = new StringBuilder();
    }


    
    /* **************************************************************************************
     *                          Exception Logging
     */
    static class CauseExtractor   // Extract the exception (and its cause) in a compact fashion.
    {
        private CauseExtractor() {}
        /**
         * Writes the outer exception's class and message, then one Cause and CauseMessage pair per
         * link of the cause chain. For example an IOException caused by an EOFException gives
         * Class, ClassMessage, Cause and CauseMessage elements in that order.
         */
        static void getFullExceptionMessage(Throwable thr, StringBuilder sb)
        {
            justThisMessage(thr, "Class", sb);
            getCauseRecursively(thr, sb);
        }

        private static void justThisMessage(Throwable thr, String tag, StringBuilder sb)
        {
            sb.append("<").append(tag).append(">" ).append(thr.getClass().getName()).append("</").append(tag).append(">");
            // A null localized message leaves out the Message element, so only the class name is
            // printed for that link.
            String message = thr.getLocalizedMessage();
            if (message != null) {
                sb.append("<").append(tag).append("Message>").append(message).append("</").append(tag).append("Message>");
            }
        }

        /**
         * Recursion stops at the first link whose getCause returns null; each level appends one
         * Cause pair.
         */
        private static void getCauseRecursively(Throwable thr, StringBuilder sb)
        {
            Throwable cause = thr.getCause();
            if (cause == null) {
                return;
            }
            justThisMessage(cause, "Cause", sb);
            getCauseRecursively(cause, sb);
        }
    }
    
    
    private static class StackExtractor   // Extract the full stack trace.
    {
        /**
         * Uses the standard printStackTrace, which also prints the cause chain, into an in-memory
         * writer and wraps the text in one Stack element.
         */
        static void getStack(Throwable thr, StringBuilder result)
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            thr.printStackTrace(printWriter);

            result.append("<Stack>").append(stringWriter.toString()).append("</Stack>");
        }
    }
    
    
    /* **************************************************************************************
     *                          Power Logs
     */
    
    /**
     * Power log for the decisions made while creating a session.
     */
    public static class DecisionForCreateSession extends LoggerConfigurator
    {
        /**
         * This class's own logger; inside this class it shadows the outer ACMDecisionLog logger
         * with the same name.
         */
        public static final Logger logger = new DecisionForCreateSession().createLogger();

        /**
         * Power log for a create-session decision. Each step writes a fixed element into its own
         * builder through the inherited addStringBuilder, and generate joins them in a fixed
         * order.
         */
        static class Log extends ACMPowerLog.PowerLog
        {
            Log(Logger logger, Level level)
            {
                super(logger, level);
                // Registers a lambda with the base class that assigns a new empty builder to each
                // step field. The fields are declared null, and this lambda is the only code here
                // that gives them builders.
                add(() -> {
                    mSuggestedNodes = new StringBuilder();
                    mChosenNode = new StringBuilder();
                    mSimplifiedSession = new StringBuilder();
                    mUserAffinity = new StringBuilder();
                    mUsher = new StringBuilder();
                    mFailed = new StringBuilder();
                });
            }

            
            
            /*****    The Many Steps of a Create Session  ****/
            void suggestedNodes(Collection<CDSSXMLClusterNode> suggestedNodes)
            {
                // The suggested nodes are listed by name only, without ports, unlike the node:port
                // lists in the decision logs above.
                addStringBuilder(mSuggestedNodes, sb -> sb.append("<suggestedNodes>").append(getCommaSeparatedNodeNames(suggestedNodes)).append("</suggestedNodes>"));
            }
            void chosenNode(String chosenNode)
            {
                addStringBuilder(mChosenNode, sb -> sb.append("<chosenNode>").append(chosenNode).append("</chosenNode>"));
            }
            void simplifiedSession()
            {
                addStringBuilder(mSimplifiedSession, sb -> sb.append("<simplifiedSession/>"));
            }
            void userAffinity()
            {
                addStringBuilder(mUserAffinity, sb -> sb.append("<userAffinity/>"));
            }
            void usher()
            {
                addStringBuilder(mUsher, sb -> sb.append("<usher/>"));
            }
            void failed()
            {
                addStringBuilder(mFailed, sb -> sb.append("<failed/>"));
            }
            


            /**************** The overridable for the actual logging *****************/
            @Override
            public String generate()
            {
                StringBuilder sb = new StringBuilder();
                // The lambda ignores the builder it is given and appends to the captured local sb,
                // which is the builder returned below.
                addStringBuilder(sb, ignore -> {
                    sb.append("<CreateSession>");
                    sb.append(mSuggestedNodes.toString());
                    sb.append(mChosenNode.toString());
                    sb.append(mSimplifiedSession.toString());
                    sb.append(mUserAffinity.toString());
                    sb.append(mUsher.toString());
                    sb.append(mFailed.toString());

                    // mThrowable comes from the base class. Only the class, message and cause
                    // chain are written here, without the stack trace that the decision logs add.
                    if (mThrowable.isPresent()) {
                        sb.append("<Fail>");
                            ACMDecisionLog.CauseExtractor.getFullExceptionMessage(mThrowable.get(), sb);
                        sb.append("</Fail>");
                    }
                    
                    sb.append("</CreateSession>");
                });

                return sb.toString();
            }

            
            
            /**************** Event Details ***********************/
            private String getCommaSeparatedNodeNames(Collection<CDSSXMLClusterNode> suggestedNodes)
            {
                // The first flag places a comma only between names, e.g. nodes n1 and n2 give
                // "n1,n2"; an empty collection gives an empty string.
                StringBuilder nodeNames = new StringBuilder();
                boolean firstName = true;
                for (CDSSXMLClusterNode node : suggestedNodes) {
                    if (firstName) {
                        firstName = false;
                    } else {
                        nodeNames.append(",");
                    }
                    nodeNames.append(node.getNodeName());
                }
                return nodeNames.toString();
            }
            
            
            
            /*******    Data  *********/
            private StringBuilder mSuggestedNodes = null;
            private StringBuilder mChosenNode = null;
            private StringBuilder mSimplifiedSession = null;
            private StringBuilder mUserAffinity = null;
            private StringBuilder mUsher = null;
            private StringBuilder mFailed = null;
        }
    }



    /**
     * Power log for a user affinity decision, with its own logger, built the same way as the
     * create-session log.
     */
    public static class DecisionForUserAffinityLog extends LoggerConfigurator
    {
        public static final Logger logger = new DecisionForUserAffinityLog().createLogger();

        static class Log extends ACMPowerLog.PowerLog
        {
            Log(Logger logger, Level level)
            {
                super(logger, level);
                // As in the create-session log, only this registered lambda assigns builders to
                // the step fields, which are declared null.
                add(() -> {
                    mOriginalNode = new StringBuilder();
                    mSimplifiedSession = new StringBuilder();
                    mTryFailed = new StringBuilder();
                    mChosenNode = new StringBuilder();
                    mFallBack = new StringBuilder();
                });
            }

            
            
            /*****    The Many Steps of a User Affinity Decision  ****/
            void originalNode(String originalNode)
            {
                // The original node is written exactly as passed, inside an originalNode element.
                addStringBuilder(mOriginalNode, sb -> sb.append("<originalNode>").append(originalNode).append("</originalNode>"));
            }
            void simplifiedSession()
            {
                addStringBuilder(mSimplifiedSession, sb -> sb.append("<simplifiedSession/>"));
            }
            void tryFailed()
            {
                addStringBuilder(mTryFailed, sb -> sb.append("<tryFailed/>"));
            }
            void chosenNode(String chosenNode)
            {
                addStringBuilder(mChosenNode, sb -> sb.append("<chosenNode>").append(chosenNode).append("</chosenNode>"));
            }
            void fallBack()
            {
                addStringBuilder(mFallBack, sb -> sb.append("<fallBack/>"));
            }
            


            /**************** The overridable for the actual logging *****************/
            @Override
            public String generate()
            {
                StringBuilder sb = new StringBuilder();
                // Writes the steps in a fixed order (original node, simplified session, failed
                // try, chosen node, fallback), whatever order they were recorded in.
                addStringBuilder(sb, ignore -> {
                    sb.append("<DecisionUserAffinity>");
                    sb.append(mOriginalNode.toString());
                    sb.append(mSimplifiedSession.toString());
                    sb.append(mTryFailed.toString());
                    sb.append(mChosenNode.toString());
                    sb.append(mFallBack.toString());

                    // A throwable held by the base class adds a Fail element with the class,
                    // message and cause chain, but no stack.
                    if (mThrowable.isPresent()) {
                        sb.append("<Fail>");
                            ACMDecisionLog.CauseExtractor.getFullExceptionMessage(mThrowable.get(), sb);
                        sb.append("</Fail>");
                    }

                    sb.append("</DecisionUserAffinity>");
                });

                return sb.toString();
            }

            
            
            /*******    Data  *********/
            private StringBuilder mOriginalNode = null;
            private StringBuilder mSimplifiedSession = null;
            private StringBuilder mTryFailed = null;
            private StringBuilder mChosenNode = null;
            private StringBuilder mFallBack = null;
        }
    }

}
