package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;
import com.ralrerix.webapi.utils.MergeOrderedLists;
import com.ralrerix.webapi.utils.XMLHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CDSSXMLObjectServer implements IDSSXMLObjectServer {
    private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CDSSXMLObjectServer.class.getName());

    @Override
    public String GetVLDBInheritedValuesAsJSON(String sessionId, String objId, int objectType, String masterId, String pps, List<Integer> pri) throws MSTRWebAPIException {
        // Priorities travel as comma-joined text, e.g. [3, 1, 2] becomes "3,1,2". pri must not be
        // null.
        String[] priInStr = new String[pri.size()];
        for (int i = 0; i < pri.size(); i++) {
            priInStr[i] = String.valueOf(pri.get(i));
        }
        String priorities = StringUtils.join(priInStr,",");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetVLDBInheritedValuesAsJSON", "ENTRY", new String[] {sessionId, objId, pps});
        }

        try
        {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gvps");
            cmd.SessionID(sessionId);
            cmd.Attribute("ot", objectType);
            // A non-empty masterId takes precedence, and the object id is then not sent. Exactly
            // one of oid or mid goes out.
            if (StringUtils.isEmpty(masterId)) {
                cmd.Attribute("oid", objId, false);
            } else {
                cmd.Attribute("mid", masterId, false);
            }
            cmd.Attribute("pps", pps, false);
            cmd.Attribute("pri", priorities, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionId, msg, 0);
            int rc = msg.getResultCode();
            // Negative result codes are errors. Zero or positive codes go on to read the reply.
            if (rc < 0) {
                throw apiException(sessionId, msg, rc, "GetVLDBInheritedValuesAsJSON");
            }
            // Returns an empty string, not null, when the server sends no data.
            String sTotals = "";
            if (msg.isThereData()) {
                msg.MsgBegin();
                sTotals = msg.UnPackString();
            }
            return sTotals;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetVLDBInheritedValuesAsJSON", "ENTRY", new String[] {sessionId, objId, pps});
            }
        }
    }

    @Override
    public String GetSourceInfo(String session, int types, String objId) throws MSTRWebAPIException {
        String retStr = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSourceInfo", "ENTRY", new String[] {
                        session, objId});
            }
            int rc;

            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsrcinf");
            cmd.SessionID(session);
            cmd.Attribute("types", types);
            // The object id is sent as element content, not as an attribute. So the opening tag is
            // closed first, and the element is ended by name afterwards.
            cmd.CloseTag();
            cmd.Node(objId);
            cmd.CloseNode("gsrcinf");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(session, msg, 0);
            rc = msg.getResultCode();
            if (rc < 0) {
                throw apiException(session, msg, rc, "GetSourceInfo");
            }

            msg.MsgBegin();
            retStr = msg.UnPackString();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSourceInfo", "ENTRY", new String[] {
                        session, objId});
            }
        }
        return retStr;
    }

    private static MSTRWebAPIException apiException(String session, CDSSMsg msg,  int rc, String fun)
    {
        return EXCEPTION_HELPER.apiException(session, msg, rc, fun);
    }

    /**
     * Runs one quick search per cluster node and merges the results by descending score. After
     * that the merged list is cut to the requested page. notifyClusterNodeChoices must run before
     * remoteCall, because it sets the recommendation query string. remoteCall sets the page bounds
     * used by extractPage. If extractPage runs first, the end index is still 0 and the page comes
     * out empty.
     */
    public class QuickSearchConsolidator implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {
        private static final String CONFIGURATION_PROJECT_ID = "38A062302D4411d28E71006008960167";
        private ResultXml mResultXml;
        private final SynchronousQuickSearch mSynchronousQuickSearch;
        private int mStartObject;
        private int mEndIndex;
        private String mXProjIDs;
        private Map<IDSSXMLClusterNode, Collection<String>> mNodes;
        private IDSSXMLSessionId.IMasterSessionId mMasterSessionID;
        private String mRecommendationQueryString;
        private static final String PROJECT_DELIMITER = " ";

        public QuickSearchConsolidator(SynchronousQuickSearch synchronousQuickSearch) throws MSTRWebAPIException {
            this.mSynchronousQuickSearch = synchronousQuickSearch;
            // Parsing "" is skipped, so this starts as an empty accumulator with cc 0 and no
            // objects.
            this.mResultXml = new ResultXml("");
            this.mNodes = new HashMap();
            this.mRecommendationQueryString = null;
        }

        /**
         * Joins with the delimiter, then removes one trailing character, so the delimiter must be
         * a single character. ["A", "B"] with " " gives "A B". A null or empty collection gives
         * null, not "".
         */
        private String stringListToStringDelimited(Collection<String> stringList, String delimiter) {
            if (stringList != null && stringList.isEmpty() == false) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<String> iterator = stringList.iterator();

                while(iterator.hasNext()) {
                    String s = iterator.next();
                    stringBuilder.append(s).append(delimiter);
                }

                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                return stringBuilder.toString();
            } else {
                return null;
            }
        }

        /**
         * Only RECOMMENDATION mode collects anything. Every other mode returns an empty map, which
         * makes the query string null. A node is included when any of its project ids equals the
         * base project, ignoring case, and its whole project list is kept as the value.
         */
        private Map<IDSSXMLClusterNode, Collection<String>> getNodesLoadedWithBaseProject() throws MSTRWebAPIException {
            Map<IDSSXMLClusterNode, Collection<String>> nodesLoadedWithBaseProject = new HashMap();
            if (this.mSynchronousQuickSearch.getQuickSearchMode() != EnumDSSXMLQuickSearchMode.RECOMMENDATION) {
                return nodesLoadedWithBaseProject;
            } else {
                String baseProject = this.mSynchronousQuickSearch.getSourceObjectProjectId();
                if (StringUtils.isEmpty(baseProject)) {
                    // Recommendation needs the source object's project id.
                    throw new MSTRWebAPIException("base project cannot be empty to do recommendation");
                } else {
                    Iterator<Entry<IDSSXMLClusterNode, Collection<String>>> nodeIterator = this.mNodes.entrySet().iterator();

                    while(nodeIterator.hasNext()) {
                        Entry<IDSSXMLClusterNode, Collection<String>> nodeToProjectList = nodeIterator.next();
                        IDSSXMLClusterNode key = nodeToProjectList.getKey();
                        Collection<String> projectList = nodeToProjectList.getValue();
                        Iterator<String> projectIterator = projectList.iterator();

                        while(projectIterator.hasNext()) {
                            String projectId = projectIterator.next();
                            if (projectId.equalsIgnoreCase(baseProject)) {
                                nodesLoadedWithBaseProject.put(key, projectList);
                                break;
                            }
                        }
                    }

                    return nodesLoadedWithBaseProject;
                }
            }
        }

        private String getRecommendationQueryString(IDSSXMLSessionId.IMasterSessionId masterSessionID) throws MSTRWebAPIException {
            Map<IDSSXMLClusterNode, Collection<String>> nodesLoadedWithBaseProject = this.getNodesLoadedWithBaseProject();
            if (nodesLoadedWithBaseProject.isEmpty()) {
                return null;
            } else {
                ACMMasterSessionBundle sessionBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionID);
                // A query string is fetched only when some, but not all, of the chosen nodes carry
                // the base project. With none or all of them, null is returned and the searches
                // run without it.
                if (nodesLoadedWithBaseProject.size() >= this.mNodes.size()) {
                    return null;
                } else {
                    // Find a configuration session opened on a node that has the base project loaded.
                    IDSSXMLSessionId configSessionId = null;
                    for (Entry<IDSSXMLClusterNode, Collection<String>> nodeToprojects : nodesLoadedWithBaseProject.entrySet()) {
                        IDSSXMLClusterNode nodesLoadedWithBaseProjectCandidate = nodeToprojects.getKey();
                        boolean found = false;

                        for (ACMSessionIdResolver.ConfigSessionInfo configSessionInfo : ACMSessionIdResolver.getInstance().getConfigSessionInfos(masterSessionID)) {
                            ACMClusterInfo clusterInfo = configSessionInfo.mSidBundle.mClusterInfo;
                            // A node qualifies when its name, its port and the master session's
                            // cluster name equal the cluster info of one of that master session's
                            // configuration sessions.
                            ACMClusterInfo requiredClusterInfo = new ACMClusterInfo(nodesLoadedWithBaseProjectCandidate.getNodeName(), nodesLoadedWithBaseProjectCandidate.getPort(), sessionBundle.mClusterName, 0);
                            if (requiredClusterInfo.equals(clusterInfo)) {
                                configSessionId = configSessionInfo.getSessionId();
                                found = true;
                                break;
                            }
                        }

                        // The first node that has a matching configuration session wins. The
                        // candidates come from a HashMap, so when several match, which one is used
                        // is unspecified.
                        if (found) {
                            break;
                        }
                    }

                    // Fails when no qualifying node has a configuration session of this master
                    // session.
                    if (configSessionId == null) {
                        throw new MSTRWebAPIException("Cannot find the node loaded with the base project with a configuration session");
                    } else {
                        // Same parameters as the user's search, but sent through the configuration
                        // session and with quickSearchCmd set to 18.
                        SynchronousQuickSearch qtParams = (new SynchronousQuickSearch.Builder(this.mSynchronousQuickSearch)).sessionID(configSessionId.getAugmentedSessionId()).quickSearchCmd(18).build();

                        String xmlResultString = CDSSXMLObjectServer.this.SynchronousQuickSearch(qtParams);

                        try {
                            // The reply is read as JSON. Anything other than status 200 with a
                            // "rec_query" string, including unparsable text, becomes an
                            // MSTRWebAPIException.
                            JSONObject qtResultJSON = new JSONObject(xmlResultString);
                            int status = qtResultJSON.getInt("status");
                            if (status != 200) {
                                throw new MSTRWebAPIException("Cannot get Recommendation Query String");
                            } else {
                                return qtResultJSON.getString("rec_query");
                            }
                        } catch (JSONException e) {
                            throw new MSTRWebAPIException("Error to parse the recommendation query string");
                        }
                    }
                }
            }
        }

        @Override
        public <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> overrideClusterNodes(ACMDistSessionMode<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> distSessionMode, List<CDSSXMLClusterNode> listOfValidNodes, List<CDSSXMLClusterNode> listOfInvalidatedNodes, Collection<String> filteredByProjectIds) throws MSTRWebAPIException {
            // Starts from the default node choice. The configuration project is added to the
            // project list of just one arbitrary node, so it is searched on a single node. This
            // happens only when types are given and no quick search mode is set. The node's
            // collection is changed in place, so it must be mutable. With no chosen nodes, nothing
            // is added.
            Map<TClusterNode, Collection<String>> result = distSessionMode.getClusterNodes(listOfValidNodes, listOfInvalidatedNodes, filteredByProjectIds);
            if (!StringUtils.isEmpty(this.mSynchronousQuickSearch.getTypes()) && StringUtils.isEmpty(this.mSynchronousQuickSearch.getQuickSearchMode())) {
                // Add the configuration project to one of the chosen nodes.
                Optional<Entry<TClusterNode, Collection<String>>> configNodeOptional = result.entrySet().stream().findAny();
                if (configNodeOptional.isPresent()) {
                    ((Collection)((Entry)configNodeOptional.get()).getValue()).add("38A062302D4411d28E71006008960167");
                }
            }

            return result;
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination target, Collection<String> sessionedProjectIds) throws MSTRWebAPIException {
            // The requested project list is split on single spaces and intersected with the
            // projects sessioned on this node, keeping the sessioned order. Requested "P1 P3"
            // against sessioned [P1, P2, P3] gives "P1 P3".
            this.mStartObject = this.mSynchronousQuickSearch.getStartObject();
            if (StringUtils.isNotEmpty(this.mSynchronousQuickSearch.getsXProjIDs())) {
                Set<String> specifiedProjectIds = new HashSet(Arrays.asList(this.mSynchronousQuickSearch.getsXProjIDs().split(" ")));
                this.mXProjIDs = (String)sessionedProjectIds.stream().filter(specifiedProjectIds::contains).collect(Collectors.joining(" "));
            } else {
                this.mXProjIDs = this.stringListToStringDelimited(sessionedProjectIds, " ");
            }

            // A count of -1 is kept as -1 so that extractPage leaves the merged list unpaged.
            // Otherwise the end index is exclusive, e.g. start 20 and count 10 give 30.
            if (StringUtils.isNotEmpty(this.mXProjIDs)) {
                if (this.mSynchronousQuickSearch.getCount() == -1) {
                    this.mEndIndex = this.mSynchronousQuickSearch.getCount();
                } else {
                    this.mEndIndex = this.mSynchronousQuickSearch.getCount() + this.mStartObject;
                }
            } else {
                this.mEndIndex = this.mSynchronousQuickSearch.getCount();
            }

            // When the caller restricted the projects and none of them is sessioned on this node,
            // no server call is made. The empty string then merges as an empty result, because
            // ResultXml skips parsing "".
            if (StringUtils.isNotEmpty(this.mSynchronousQuickSearch.getsXProjIDs()) && StringUtils.isEmpty(this.mXProjIDs)) {
                return "";
            } else {
                // The node receives its own session, its filtered project list, and the
                // recommendation query string, which may be null.
                SynchronousQuickSearch qtParams = (new SynchronousQuickSearch.Builder(this.mSynchronousQuickSearch)).sessionID(target.getSessionId().getAugmentedSessionId()).startObject(this.mStartObject).count(this.mSynchronousQuickSearch.getCount()).sXProjIDs(this.mXProjIDs).recommendationQueryString(this.mRecommendationQueryString).build();
                return CDSSXMLObjectServer.this.SynchronousQuickSearch(qtParams);
            }
        }

        @Override
        public <TClusterNode extends IDSSXMLClusterNode> void notifyClusterNodeChoices(Map<TClusterNode, Collection<String>> map, ACMDestination.SessionDestination destination) throws MSTRWebAPIException {
            // Calls accumulate, and a later map overwrites entries for the same nodes. The
            // recommendation query string is recomputed from every node seen so far.
            this.mNodes.putAll(map);
            this.mMasterSessionID = destination.getMasterSessionId();
            this.mRecommendationQueryString = this.getRecommendationQueryString(destination.getMasterSessionId());
        }

        @Override
        public void addToConsolidation(String dataString) throws MSTRWebAPIException {
            ResultXml resultXml = new ResultXml(dataString);
            this.mResultXml.merge(resultXml);
        }

        @Override
        public void setTime(long time) {
            this.mResultXml.setTime(time);
        }

        @Override
        public void extractPage() {
            this.mResultXml.extractPage(this.mStartObject, this.mEndIndex);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            return this.mResultXml.generateXml();
        }

        @Override
        public ACMConsolidator.SESSION_MODE getSessionMode() {
            return ACMConsolidator.SESSION_MODE.USE_CONFIG_SESSIONS;
        }

        @Override
        public ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() {
            return ACMConsolidator.STRING_DATA_FORMAT.XML;
        }

        private class ScoreNode implements Comparable<ScoreNode> {
            private final Node mNode;
            private final double mScore;

            public ScoreNode(Node node) {
                this.mNode = node;
                this.mScore = this.getScore();
            }

            /**
             * Reads the first "score" element at any depth. Without one, the score is -1.0, so
             * unscored objects sort after any non-negative score. Non-numeric text throws
             * NumberFormatException.
             */
            private double getScore() {
                double score = -1.0D;
                Element element = (Element)this.mNode;
                NodeList scoresNodeList = element.getElementsByTagName("score");
                if (scoresNodeList.getLength() > 0) {
                    String scoreStr = scoresNodeList.item(0).getTextContent();
                    if (scoreStr != null) {
                        score = Double.parseDouble(scoreStr);
                    }
                }

                return score;
            }

            // Higher scores sort first.
            @Override
            public int compareTo(ScoreNode other) {
                if (this.mScore < other.mScore) {
                    return 1;
                } else {
                    return this.mScore > other.mScore ? -1 : 0;
                }
            }
        }

        private class ResultXml {
            private long mCc = 0L;
            private long mSearchTime = 0L;
            private List<ScoreNode> mObjectsNodes = new ArrayList();

            public ResultXml(String xmlStr) throws MSTRWebAPIException {
                DOMSupport domSupport = DOMSupport.newInstance();
                if (!"".equalsIgnoreCase(xmlStr)) {
                    try {
                        Document xmlDocument = domSupport.parse(xmlStr);
                        Element root = xmlDocument.getDocumentElement();
                        NodeList ccNodes = root.getElementsByTagName("cc");
                        // Only the first "cc" element counts, and a missing one leaves 0. A
                        // non-numeric value throws NumberFormatException, which the catch below
                        // does not handle.
                        if (ccNodes.getLength() > 0) {
                            String ccStr = ccNodes.item(0).getTextContent();
                            if (ccStr != null) {
                                this.mCc = Long.parseLong(ccStr);
                            }
                        }

                        // Matches "objects" elements at any depth. Each one is kept with its owner
                        // document, so generateXml must copy it into the new document.
                        NodeList objectsNode = root.getElementsByTagName("objects");

                        for (int i = 0; i < objectsNode.getLength(); ++i) {
                            Node objItem = objectsNode.item(i);
                            ScoreNode scoreNode = new ScoreNode(objItem);
                            this.mObjectsNodes.add(scoreNode);
                        }
                    } catch (XMLSupportException e) {
                        throw new MSTRWebAPIException("Cannot parse XML" + e.getLocalizedMessage());
                    }
                }
            }

            public void merge(ResultXml resultXml) {
                // cc values are added across nodes. e.g. 12 from one node and 5 from another give
                // 17.
                this.mCc += resultXml.mCc;
                this.mObjectsNodes = MergeOrderedLists.merge(this.mObjectsNodes, resultXml.mObjectsNodes);
            }

            public void setTime(long searchTime) {
                this.mSearchTime = searchTime;
            }

            /**
             * Keeps positions from startIndex up to, but not including, endIndex. With 50 items,
             * start 20 and end 30 keep items 20 to 29. A negative end leaves the list whole, and a
             * start at or past the end empties it.
             */
            public void extractPage(int startIndex, int endIndex) {
                if (endIndex >= 0) {
                    List<ScoreNode> page = new ArrayList();
                    int i = 0;

                    for (ScoreNode scoreNode : this.mObjectsNodes) {
                        if (i >= endIndex) {
                            break;
                        }

                        if (i >= startIndex) {
                            page.add(scoreNode);
                        }
                        ++i;
                    }

                    this.mObjectsNodes = page;
                }
            }

            public String generateXml() throws MSTRWebAPIException {
                try {
                    DocumentBuilderFactory documentBuilderFactory = XMLUtils.newDocumentBuilderFactory();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document newDocument = documentBuilder.newDocument();
                    Element root = newDocument.createElement("searchResultJson");
                    Element ccElement = newDocument.createElement("cc");
                    ccElement.appendChild(newDocument.createTextNode(Long.toString(this.mCc)));
                    root.appendChild(ccElement);
                    Element searchTimeElement = newDocument.createElement("search_time");
                    searchTimeElement.appendChild(newDocument.createTextNode(Long.toString(this.mSearchTime)));
                    root.appendChild(searchTimeElement);
                    Element countElement = newDocument.createElement("cn");
                    // cn is the number of objects left after paging, while cc stays the sum
                    // reported by the nodes.
                    countElement.appendChild(newDocument.createTextNode(Long.toString((long)this.mObjectsNodes.size())));
                    root.appendChild(countElement);
                    Iterator<ScoreNode> it = this.mObjectsNodes.iterator();

                    while(it.hasNext()) {
                        ScoreNode item = it.next();
                        XMLHelpers.addNodeFromOtherDocument(item.mNode, root);
                    }

                    newDocument.appendChild(root);
                    String xmlStr = XMLHelpers.TransformDOMDocumentToString(newDocument);
                    return xmlStr;
                } catch (ParserConfigurationException e) {
                    throw new MSTRWebAPIException(e);
                }
            }
        }
    }

    /**
     * Merges library results from several nodes. Without the content-group or bundle flags, each
     * node returns a JSON array whose objects are concatenated. With either flag, each node
     * returns an object whose document and report contents are concatenated and whose bundles are
     * merged by id.
     */
    public class GULConsolidator implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {
        JSONArray mFullJson = new JSONArray();
        JSONArray mDocumentContents = new JSONArray();
        JSONArray mReportContents = new JSONArray();
        JSONArray mContentBundles = new JSONArray();
        Map<String, JSONObject> mContentBundleMap = new HashMap<>();
        private static final String DOCUMENT_CONTENTS = "documentContents";
        private static final String REPORT_CONTENTS = "reportContents";
        private static final String CONTENT_BUNDLES = "contentBundles";
        private static final String CONTENT_BUNDLE_ID = "id";
        private static final String CONTENTS = "contents";
        private final List<EnumDSSXMLLibraryOutputFlag> mFlag;
        private String mApplicationId;

        public GULConsolidator(List<EnumDSSXMLLibraryOutputFlag> flag) {
            this.mFlag = flag;
        }

        public GULConsolidator(List<EnumDSSXMLLibraryOutputFlag> flag, String applicationId) {
            this.mFlag = flag;
            this.mApplicationId = applicationId;
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination target, Collection<String> sessionedProjectIds) throws MSTRWebAPIException {
            // Uses the flags and application id fixed at construction.
            return this.remoteCall(target.getSessionId(), sessionedProjectIds, this.mFlag, this.mApplicationId);
        }

        /**
         * Same call without an application id.
         */
        public String remoteCall(IDSSXMLSessionId sessionId, Collection<String> projectIdList, List<EnumDSSXMLLibraryOutputFlag> flag) throws MSTRWebAPIException {
            return remoteCall(sessionId, projectIdList, flag, null);
        }

        public String remoteCall(IDSSXMLSessionId sessionId, Collection<String> projectIdList, List<EnumDSSXMLLibraryOutputFlag> flag, String applicationId) throws MSTRWebAPIException {
            String defReturnValue = null;

            try {
                // sessionId must not be null; it is dereferenced here before the command is built.
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "remoteCall", "ENTRY", new String[] { sessionId.getAugmentedSessionId() });
                }

                int rc;
                CDSSXMLCommand cmd = new CDSSXMLCommand();
                cmd.OpenCommand();
                cmd.OpenTag("gul");
                cmd.SessionID(sessionId.getAugmentedSessionId());
                int i = 0;
                for (String oneProjectId : projectIdList) {
                    // Project ids become the attributes pj0, pj1, ... in iteration order. An empty
                    // collection sends none.
                    String attrName = "pj" + Integer.toString(i);
                    cmd.Attribute(attrName, oneProjectId, false);
                    i++;
                }
                if (flag != null && !flag.isEmpty()) {
                    // The flags are OR-ed into one bitmask; flags with values 1 and 4 give 5. A
                    // null or empty list leaves fg out.
                    int flagValue = 0;
                    for (EnumDSSXMLLibraryOutputFlag oneFlag : flag) {
                        flagValue = oneFlag.getValue() | flagValue;
                    }
                    cmd.Attribute("fg", flagValue);
                }
                // The app attribute is sent only when the id is non-empty.
                if (StringUtils.isNotEmpty(applicationId)) {
                    cmd.Attribute("app", applicationId, false);
                }
                cmd.CloseNodeTag();
                cmd.CloseCommand();

                CDSSMsg msg = CDSSMsg.getInstance();
                cmd.Execute(sessionId.getAugmentedSessionId(), msg, 0);
                rc = msg.getResultCode();
                if (rc < 0) {
                    throw apiException(sessionId.getAugmentedSessionId(), msg, rc, "remoteCall");
                }

                msg.MsgBegin();
                defReturnValue = msg.UnPackString();
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "remoteCall", "RETURN");
                }
            }
            return defReturnValue;
        }

        public void startConsolidation(String jsonString) throws MSTRWebAPIException {
            try {
                if (isContentBundleIncluded() == true) {
                    handleLibraryContentJson(jsonString);
                } else {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        mFullJson.put(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException jsonException) {
                throw new MSTRWebAPIException(jsonException);
            }
        }

        private boolean isContentBundleIncluded() {
            if (mFlag == null) {
                return false;
            }
            return mFlag.contains(EnumDSSXMLLibraryOutputFlag.INCLUDE_CONTENT_GROUPS) || mFlag.contains(EnumDSSXMLLibraryOutputFlag.INCLUDE_BUNDLES);
        }

        private void handleLibraryContentJson(String jsonString) {
            JSONObject jsonObject = new JSONObject(jsonString);
            // handle document contents
            JSONArray jsonDocumentContents = jsonObject.getJSONArray(DOCUMENT_CONTENTS);
            for (int i = 0; i < jsonDocumentContents.length(); ++i) {
                mDocumentContents.put(jsonDocumentContents.getJSONObject(i));
            }
            // handle report contents if exists
            if (jsonObject.has(REPORT_CONTENTS)) {
                JSONArray jsonReportContents = jsonObject.getJSONArray(REPORT_CONTENTS);
                for (int i = 0; i < jsonReportContents.length(); ++i) {
                    mReportContents.put(jsonReportContents.getJSONObject(i));
                }
            }
            // handle bundle contents
            JSONArray jsonContentBundleArray = jsonObject.getJSONArray(CONTENT_BUNDLES);
            for (int i = 0; i < jsonContentBundleArray.length(); i++) {
                JSONObject jsonContentBundleObject = jsonContentBundleArray.getJSONObject(i);
                String id = jsonContentBundleObject.getString(CONTENT_BUNDLE_ID);
                // When a bundle id was already seen from another node, the earlier object's
                // contents are appended onto the new object, and the new object then replaces it.
                // All other fields come from the latest node. For example, node one with bundle B
                // holding [a], then node two with B holding [b], leaves node two's object with
                // contents [b, a]. JSONObject.append creates the contents array if the new object
                // has none.
                if (mContentBundleMap.containsKey(id) && mContentBundleMap.get(id).has(CONTENTS)) {
                    JSONArray contents = mContentBundleMap.get(id).getJSONArray(CONTENTS);
                    for (int j = 0; j < contents.length(); j++) {
                        jsonContentBundleObject.append(CONTENTS, contents.getJSONObject(j));
                    }
                }
                mContentBundleMap.put(id, jsonContentBundleObject);
            }
        }

        @Override
        public void addToConsolidation(String dataString) throws MSTRWebAPIException {
            startConsolidation(dataString);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            // Bundles come out in HashMap order, which is unspecified. reportContents is always
            // written, as an empty array if no node sent any.
            if (isContentBundleIncluded() == true) {
                JSONObject libraryContents = new JSONObject();
                for (JSONObject contentBundle : mContentBundleMap.values()) {
                    mContentBundles.put(contentBundle);
                }
                libraryContents.put(DOCUMENT_CONTENTS, mDocumentContents);
                libraryContents.put(REPORT_CONTENTS, mReportContents);
                libraryContents.put(CONTENT_BUNDLES, mContentBundles);
                return libraryContents.toString();
            } else {
                return mFullJson.toString();
            }
        }

        @Override
        public ACMConsolidator.SESSION_MODE getSessionMode() {
            return ACMConsolidator.SESSION_MODE.USE_CONFIG_SESSIONS;
        }

        @Override
        public ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() {
            return ACMConsolidator.STRING_DATA_FORMAT.JSON;
        }

    }

}
