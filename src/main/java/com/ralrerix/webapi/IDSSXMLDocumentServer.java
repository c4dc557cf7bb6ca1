/*
 * Declares the calls that run document instances on a server and fetch their results. These cover
 * executing, prompting, refreshing, drilling, rebuilding and saving; results as strings, JSON,
 * binary or streams; graphs and dataset elements; dashboard import and export; images; and
 * shortcut cache information. Execute is addressed by objectId, while most other calls take an
 * instanceId together with the sessionState. Status comes back through IntWrapper and
 * StringWrapper arguments beside the return value, and binary output arrives as a returned byte
 * array or goes into an IContentConsumer. Most operations are overload chains in which each longer
 * form appends parameters to a shorter one.
 */
package com.ralrerix.webapi;

import com.ralrerix.web.objects.PersonalViewExecutionInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Many parameters are adjacent Strings or ints, so arguments given in the wrong order still
 * compile; the parameter names are the only guide at a call site.
 */
public interface IDSSXMLDocumentServer {
    /**
     * Defaults for the optional inputs are DEFAULT_AnswerPrompt_executionFlags,
     * DEFAULT_AnswerPrompt_resultFlags and DEFAULT_AnswerPrompt_styleXSL. reportStatus is an
     * IntWrapper, so a status can return beside the string.
     */
    public String AnswerPrompt(String sessionState, String instanceId, String promptAnswer, int executionFlags,
            int resultFlags, String styleXSL, IntWrapper reportStatus) throws MSTRWebAPIException;

    /**
     * Returns void, so apart from an exception the caller learns results only through the
     * oldDrillInfo object it passes in.
     */
    public void Drill(String sessionState, String instanceId, String newDrill, int executionFlags, int resultFlags,
            StringWrapper oldDrillInfo) throws MSTRWebAPIException;

    /**
     * This is the shortest Execute. It carries prompt answers in promptsAnswerXMLIn and has no
     * view filter or sort; promptsAnswerXMLOut and instanceStatus are objects the caller supplies
     * to receive data.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXMLIn, StringWrapper promptsAnswerXMLOut, IntWrapper instanceStatus)
            throws MSTRWebAPIException;

    /**
     * Replaces the prompt answer input with viewFilterXML and sortByXML, so it takes no prompt
     * answers. Overload resolution picks it by its nine parameters against eight.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut, IntWrapper instanceStatus)
            throws MSTRWebAPIException;

    /**
     * displayMode sits between styleXSL and instanceStatus, and the next form omits it.
     */
    public String GetExecutionResults(String sessionState, String instanceId, int resultFlags, String styleXSL,
            int displayMode, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * Omits displayMode; instanceStatus stays last.
     */
    public String GetExecutionResults(String sessionState, String instanceId, int resultFlags, String styleXSL,
            IntWrapper instanceStatus) throws MSTRWebAPIException;

    public String GetPromptAnswer(String sessionState, String instanceId) throws MSTRWebAPIException;

    /**
     * Differs from GetPromptAnswer only by the trailing queryBuilder, and HasPromptAnswerEx
     * extends HasPromptAnswer the same way.
     */
    public String GetPromptAnswerEx(String sessionState, String instanceId, String queryBuilder)
            throws MSTRWebAPIException;

    /**
     * Returns a boolean, and totalNum is a StringWrapper, so that value comes back as text rather
     * than as a number.
     */
    public boolean HasPromptAnswer(String sessionState, String instanceId, StringWrapper totalNum)
            throws MSTRWebAPIException;

    public boolean HasPromptAnswerEx(String sessionState, String instanceId, StringWrapper totalNum, String queryBuilder)
            throws MSTRWebAPIException;

    /**
     * The Refresh overloads grow by appending sortByXML and then executionInfo before
     * reportStatus, which stays last. A further form inserts executionTimeout after resultFlags.
     */
    public String Refresh(String sessionState, String instanceId, int executionFlags, int resultFlags,
            String promptsAnswerXMLIn, String viewFilterXML, IntWrapper reportStatus) throws MSTRWebAPIException;

    public String Refresh(String sessionState, String instanceId, int executionFlags, int resultFlags,
            String promptsAnswerXMLIn, String viewFilterXML, String sortByXML, IntWrapper reportStatus)
            throws MSTRWebAPIException;

    /**
     * executionInfo goes after sortByXML, keeping reportStatus last.
     */
    public String Refresh(String sessionState, String instanceId, int executionFlags, int resultFlags,
            String promptsAnswerXMLIn, String viewFilterXML, String sortByXML, String executionInfo,
            IntWrapper reportStatus) throws MSTRWebAPIException;

    /**
     * Unlike Execute it takes an instanceId, and it puts executionTimeout between styleXSL and
     * promptsAnswerXMLIn.
     */
    public String ReBuildDocument(String sessionState, String instanceId, int executionFlags, int resultFlags,
            String styleXSL, int executionTimeout, String promptsAnswerXMLIn, String viewFilterXML,
            StringWrapper promptsAnswerXMLOut, IntWrapper reportStatus) throws MSTRWebAPIException;

    /**
     * Identical to the previous ReBuildDocument except for the trailing smartExecutionMode int.
     */
    public String ReBuildDocument(String sessionState, String instanceId, int executionFlags, int resultFlags,
            String styleXSL, int executionTimeout, String promptsAnswerXMLIn, String viewFilterXML,
            StringWrapper promptsAnswerXMLOut, IntWrapper reportStatus, int smartExecutionMode)
            throws MSTRWebAPIException;

    /**
     * The SaveAs chain appends updateInfo, then objectStatus, then executionFlags. folderId,
     * savedInstanceId and name are adjacent strings whose order must match.
     */
    public String SaveAs(String sessionState, String instanceId, String folderId, String savedInstanceId, String name,
            int saveContent, int executionTimeout) throws MSTRWebAPIException;

    public String SaveAs(String sessionState, String instanceId, String folderId, String savedInstanceId, String name,
            int saveContent, int executionTimeout, String updateInfo) throws MSTRWebAPIException;

    /**
     * Adds objectStatus as an IntWrapper after updateInfo.
     */
    public String SaveAs(String sessionState, String instanceId, String folderId, String savedInstanceId, String name,
            int saveContent, int executionTimeout, String updateInfo, IntWrapper objectStatus)
            throws MSTRWebAPIException;

    /**
     * Takes the same leading seven parameters as SaveAs but no updateInfo, with objectStatus
     * before executionFlags.
     */
    public String SaveAsReport(String sessionState, String instanceId, String folderId, String savedInstanceId,
            String name, int saveContent, int executionTimeout, IntWrapper objectStatus, int executionFlags)
            throws MSTRWebAPIException;

    /**
     * The fullest SaveAs: the updateInfo and objectStatus form plus executionFlags.
     */
    public String SaveAs(String sessionState, String instanceId, String folderId, String savedInstanceId, String name,
            int saveContent, int executionTimeout, String updateInfo, IntWrapper objectStatus, int executionFlags)
            throws MSTRWebAPIException;

    /**
     * Unlike SaveAs, folderId comes after segmentName, and the extra options arrive as one JSON
     * string.
     */
    public String SaveAsSegment(String sessionState, String instanceId, String segmentName, String folderId,
            String description, int executionTimeout, String saveAsSegmentModelJSONStr) throws MSTRWebAPIException;

    /**
     * The two GetExecutionResultsEx forms differ in count. This one has requestedRows and
     * requestedCols where the other has displayMode, so passing six arguments instead of seven
     * selects the displayMode meaning.
     */
    public String GetExecutionResultsEx(String sessionState, String instanceId, int resultFlags, int requestedRows,
            int requestedCols, String styleXSL, IntWrapper instanceStatus) throws MSTRWebAPIException;

    public String GetExecutionResultsEx(String sessionState, String instanceId, int resultFlags, int displayMode,
            String styleXSL, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * Returns byte[], while GetExportFormatData returns byte[][] and takes row and column counts
     * instead of type and zorder.
     */
    public byte[] GetFormatData(String sessionState, String instanceId, int type, int zorder, String dataFormat,
            IntWrapper instanceStatus) throws MSTRWebAPIException;

    public byte[][] GetExportFormatData(String sessionState, String instanceId, int requestedRows, int requestedCols,
            String dataFormat, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * The parameter order is width, format, height, with format between the two sizes.
     * LoadGraphData takes the same inputs but returns byte[][]. The void LoadGraph form replaces
     * errorcode with an IContentConsumer.
     */
    public byte[] LoadGraph(String sessionState, String instanceId, int width, String format, int height, String map,
            int valueporttype, String cssclass, IntWrapper errorcode) throws MSTRWebAPIException;

    public byte[][] LoadGraphData(String sessionState, String instanceId, int width, String format, int height,
            String map, int valueporttype, String cssclass, IntWrapper errorcode) throws MSTRWebAPIException;

    /**
     * Each longer GetDocumentDatasetElements appends to the previous one: size, then view, then
     * sort with contentSortInfo, then bAllUsers, then caller. return_limit and return_total are
     * ints placed around the string lastIdentifier.
     */
    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags)
            throws MSTRWebAPIException;

    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags, int size)
            throws MSTRWebAPIException;

    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags, int size,
            String view) throws MSTRWebAPIException;

    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags, int size,
            String view, String sort, String contentSortInfo) throws MSTRWebAPIException;

    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags, int size,
            String view, String sort, String contentSortInfo, boolean bAllUsers) throws MSTRWebAPIException;

    /**
     * The longest GetDocumentDatasetElements, with fourteen parameters ending in the caller
     * string.
     */
    public String GetDocumentDatasetElements(String sessionState, String instanceId, String searchPattern,
            String searchField, int return_limit, String lastIdentifier, int return_total, int resultFlags, int size,
            String view,String sort, String contentSortInfo, boolean bAllUsers, String caller) throws MSTRWebAPIException;

    
    /**
     * Returns void and takes an IContentConsumer, so any binary output reaches the caller through
     * that consumer.
     */
    public void SendBinaryData(String sessionState, String instanceID, int requestedRows, int requestedColumns,
            String xslStylesheet, IContentConsumer iContentConsumer) throws MSTRWebAPIException;

    /**
     * Returns a string and takes objectStatus as an IntWrapper; clientDefElements and rankFilter
     * are adjacent strings, followed by the boolean bReport.
     */
    public String SaveDerivedElements(String sessionState, String instanceID, String elementName, String folderID,
            String description, String clientDefElements, String rankFilter, boolean bReport, IntWrapper objectStatus)
            throws MSTRWebAPIException;

    /**
     * Returns void, so output goes into iContentConsumer. packageSize is an Integer, so a caller
     * may pass null, which an int parameter would not accept.
     */
    public void SendExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, int displayMode, Integer packageSize, String style, IntWrapper instanceStatus,
            IContentConsumer iContentConsumer) throws MSTRWebAPIException;

    /**
     * Inserts penetrationInfo before style. The parameter is declared as HashMap, so a caller
     * holding another Map type must copy it into a HashMap first.
     */
    public void SendExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, int displayMode, Integer packageSize, HashMap<String, String> penetrationInfo,
            String style, IntWrapper instanceStatus, IContentConsumer iContentConsumer) throws MSTRWebAPIException;

    /**
     * The deprecated form lacks displayMode and packageSize, which the forms above take.
     */
    @Deprecated
    public void SendExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, String style, IntWrapper instanceStatus, IContentConsumer iContentConsumer)
            throws MSTRWebAPIException;

    /**
     * The returning counterpart of SendExecutionResultsInBinary: the same inputs without the
     * consumer, with the data as the byte array result.
     */
    public byte[] GetExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, int displayMode, Integer packageSize, String style, IntWrapper instanceStatus)
            throws MSTRWebAPIException;

    /**
     * Returns a JSON string and takes a contentFilterExpr; the second form only appends
     * smartExecutionMode.
     */
    public String GetCacheInfoJsonResult(String sessionState, String instanceID, int requestedRows, int requestedColumns,
            int displayMode, String contentFilterExpr, IntWrapper instanceStatus) throws MSTRWebAPIException;

    public String GetCacheInfoJsonResult(String sessionState, String instanceID, int requestedRows, int requestedColumns,
            int displayMode, String contentFilterExpr, IntWrapper instanceStatus, int smartExecutionMode)
            throws MSTRWebAPIException;

    /**
     * Matches the penetrationInfo form of SendExecutionResultsInBinary without the consumer.
     */
    public byte[] GetExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, int displayMode, Integer packageSize, HashMap<String, String> penetrationInfo,
            String style, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * Deprecated like its Send counterpart, and likewise without displayMode or packageSize.
     */
    @Deprecated
    public byte[] GetExecutionResultsInBinary(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, String style, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * Returns an IResultsAsStream and, unlike the string and binary result calls, takes no status
     * wrapper; the next form drops displayMode.
     */
    public IResultsAsStream GetExecutionResultsAsStream(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, String style, int displayMode) throws MSTRWebAPIException;

    public IResultsAsStream GetExecutionResultsAsStream(String sessionState, String instanceId, int requestedRows,
            int requestedColumns, String style) throws MSTRWebAPIException;

    /**
     * Same leading inputs as the byte-returning LoadGraph, but errorcode is replaced by an
     * IContentConsumer and nothing is returned.
     */
    public void LoadGraph(String sessionState, String instanceId, int width, String format, int height, String map,
            int valueporttype, String cssclass, IContentConsumer iContentConsumer) throws MSTRWebAPIException;

    /**
     * Begins the long Execute chain. Each form below repeats these ten parameters and appends
     * more: reference and elementId, then version, transactionEnabled, personalViewExecutionInfo,
     * displayMode, componentInfo, isRootDossier and later options.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * reference and elementId are adjacent strings appended after instanceStatus.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId) throws MSTRWebAPIException;

    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version) throws MSTRWebAPIException;

    /**
     * transactionEnabled is the first boolean in the chain.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled)
            throws MSTRWebAPIException;

    /**
     * Adds a PersonalViewExecutionInfo argument after transactionEnabled.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo) throws MSTRWebAPIException;

    /**
     * displayMode is a String in the Execute chain, unlike the int displayMode of the
     * result-fetching calls.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo)
            throws MSTRWebAPIException;

    /**
     * isRootDossier is appended as a boolean after componentInfo.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier) throws MSTRWebAPIException;

    /**
     * bRebuild and the next form's initialSectionCount fill the same slot. Overload resolution
     * picks between them by boolean versus int, so an int argument selects the initialSectionCount
     * form.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, boolean bRebuild) throws MSTRWebAPIException;

    /**
     * The forms that follow build on this one, keeping initialSectionCount rather than bRebuild.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, int initialSectionCount) throws MSTRWebAPIException;

    /**
     * Stops at displayMode without componentInfo; since both this and the componentInfo form end
     * in Strings, the argument count decides which one runs.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode) throws MSTRWebAPIException;

    /**
     * optionalReturnAttrs is a String array. From here each form adds one trailing parameter:
     * smartExecutionMode, then autoSaveStatus, then bAllDatasets.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, int initialSectionCount, String[] optionalReturnAttrs) throws MSTRWebAPIException;

    /**
     * smartExecutionMode is an int here, as in ReBuildDocument and the JSON result calls, while
     * getDossierShortcutCacheInfoJsonResult takes it as a String.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, int initialSectionCount, String[] optionalReturnAttrs, int smartExecutionMode)
            throws MSTRWebAPIException;

    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, int initialSectionCount, String[] optionalReturnAttrs, int smartExecutionMode,
            String autoSaveStatus) throws MSTRWebAPIException;

    /**
     * The longest Execute, with 23 parameters; bAllDatasets follows autoSaveStatus.
     */
    public String Execute(String sessionState, String objectId, int executionFlags, int resultFlags, String styleXSL,
            String promptsAnswerXML, String viewFilterXML, String sortByXML, StringWrapper promptsAnswerXMLOut,
            IntWrapper instanceStatus, String reference, String elementId, int version, boolean transactionEnabled,
            PersonalViewExecutionInfo personalViewExecutionInfo, String displayMode, String componentInfo,
            boolean isRootDossier, int initialSectionCount, String[] optionalReturnAttrs, int smartExecutionMode,
            String autoSaveStatus, boolean bAllDatasets) throws MSTRWebAPIException;

    /*********************************************************************************************
     *
     * Functions regarding Import/Export dashboard begin
     *
     ********************************************************************************************/
    public String ImportDashboard(String sessionState, InputStream inputStream, long totalSize, String errMsg,
            IntWrapper status) throws MSTRWebAPIException;

    /**
     * Takes no stream and returns nothing; it shares the asyncJobId parameter with
     * ImportAsyncDashboard and adds folderId.
     */
    public void ResumeImportAsyncDashboard(String sessionState, String asyncJobId, String folderId)
            throws MSTRWebAPIException;

    /**
     * Adds importDashboardModelJSONStr and asyncJobId to ImportDashboard's inputs before status.
     * totalSize is a long, so sizes beyond the int range fit.
     */
    public String ImportAsyncDashboard(String sessionState, InputStream inputStream, long totalSize, String errMsg,
            String importDashboardModelJSONStr, String asyncJobId, IntWrapper status) throws MSTRWebAPIException;

    /**
     * Returns the export as bytes, configured by a single JSON string, with status supplied as an
     * IntWrapper.
     */
    public byte[] ExportDashboard(String sessionState, String exportDashboardModelJSONStr, IntWrapper status)
            throws MSTRWebAPIException;

    /*********************************************************************************************
     *
     * Functions regarding Import/Export dashboard End
     *
     ********************************************************************************************/

    public int getJobID();

    /**
     * Declared without public, yet as an interface method it is public and abstract all the same.
     */
    String GetJsonResults(String sessionState, String instanceId, int requestedRows, int requestedColumns,
            int displayMode, String resultFormat, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * displayMode here comes after chapterKey, not after row and column counts as in
     * GetJsonResults.
     */
    String GetDossierTocResults(String sessionState, String instanceId, String resultFormat, String chapterKey,
            int displayMode, IntWrapper instanceStatus) throws MSTRWebAPIException;

    /**
     * Appends smartExecutionMode to the form above.
     */
    public String GetJsonResults(String sessionState, String instanceId, int requestedRows, int requestedColumns,
            int displayMode, String resultFormat, IntWrapper instanceStatus, int smartExecutionMode)
            throws MSTRWebAPIException;

    /**
     * Returns Object, so callers cast the result. It inserts widgetResultsType before
     * smartExecutionMode, and its nine parameters separate it from the eight-parameter String
     * form.
     */
    public Object GetJsonResults(String sessionState, String instanceId, int requestedRows, int requestedColumns,
            int displayMode, String resultFormat, IntWrapper instanceStatus, int widgetResultsType,
            int smartExecutionMode) throws MSTRWebAPIException;

    /**
     * isRsd is a Boolean, so null is a possible argument besides true and false.
     */
    public String getManifest(String sessionState, String instanceId, String webAppLocale, Boolean isRsd)
            throws MSTRWebAPIException;

    /**
     * Identical to the executionInfo Refresh except for executionTimeout inserted after
     * resultFlags, giving ten parameters against nine.
     */
    public String Refresh(String sessionState, String instanceId, int executionFlags, int resultFlags,
            int executionTimeout, String promptsAnswerXMLIn, String viewFilterXML, String sortByXML, String executionInfo,
            IntWrapper reportStatus) throws MSTRWebAPIException;

    /**
     * These DEFAULT_ values are compile-time constants, so Java copies them into every class that
     * reads them; changing one takes effect only after those classes are recompiled.
     */
    public static final String DEFAULT_AnswerPrompt_styleXSL = "";

    /**
     * Every flag default in this group is 0.
     */
    public static final int DEFAULT_AnswerPrompt_executionFlags = 0;
    public static final int DEFAULT_AnswerPrompt_resultFlags = 0;
    public static final int DEFAULT_Execute_executionFlags = 0;
    public static final int DEFAULT_Execute_resultFlags = 0;
    public static final int DEFAULT_ExecuteDynamicDoc_executionFlags = 0;
    public static final int DEFAULT_ExecuteDynamicDoc_resultFlags = 0;
    public static final int DEFAULT_GetExecutionResults_resultFlags = 0;
    public static final int DEFAULT_Refresh_executionFlags = 0;
    public static final int DEFAULT_Refresh_resultFlags = 0;

    public static final String DEFAULT_Execute_promptAnswer = "";
    public static final String DEFAULT_Execute_styleXSL = "";

    public static final String DEFAULT_GetExecutionResults_styleXSL = "";

    public static final String DEFAULT_ExecuteDynamicDoc_promptAnswer = "";
    public static final String DEFAULT_ExecuteDynamicDoc_contentSetting = "";
    public static final String DEFAULT_ExecuteDynamicDoc_styleXSL = "";

    public static final String DEFAULT_Refresh_promptAnswer = "";

    public static final String DEFAULT_Refresh_styleXSL = "";

    /**
     * Four string key constants; like the defaults above, they are inlined into the classes that
     * read them.
     */
    public static final String MOBILE_PROPERTY_ENCRYPT = "encrypt";
    public static final String MOBILE_PROPERTY_DEVICE_TOKEN = "device_token";
    public static final String MOBILE_PROPERTY_APP_ID = "mobile_app_id";
    public static final String MOBILE_PROPERTY_TOKEN_TYPE = "token_type";

    /**
     * Takes sessionId where most methods here take sessionState.
     */
    public String getBaseGraphProperties(String sessionId, String instanceId) throws MSTRWebAPIException;

    public String getDocumentLinksValidationInfo(String sessionState, String instanceId, int packageSize, String options)
            throws MSTRWebAPIException;

    /**
     * The second getElementFromGraph adds offsetX and offsetY between mapHeight and elementKey.
     * mapWidth and mapHeight are adjacent ints, so their order must be kept.
     */
    public String getElementFromGraph(String sessionId, String instanceId, String mapCode, String widgetKey,
            int mapWidth, int mapHeight, String elementKey) throws MSTRWebAPIException;

    public String getElementFromGraph(String sessionId, String instanceId, String mapCode, String widgetKey,
            int mapWidth, int mapHeight, int offsetX, int offsetY, String elementKey) throws MSTRWebAPIException;

    /**
     * Takes the same parameters, in the same order, as the shortest SaveAs.
     */
    public String SaveAsTheme(String sessionState, String instanceId, String folderId, String savedInstanceId,
            String name, int saveContent, int executionTimeout) throws MSTRWebAPIException;

    /**
     * Takes seventeen inputs ending with the image InputStream. top, left and width are three ints
     * in a row with no height; projectId is an int and requestId a long, while the other
     * identifiers are strings.
     */
    public String importImageToDocument(String sessionState, String instanceId, String chapterKey, int top, int left,
            int width, String pageKey, String image, String imageFormat, String docType, String visualizationKey,
            int displayMode, long requestId, String sourcePlatform, String clientVersion, int projectId,
            InputStream inputStream) throws MSTRWebAPIException;

    /**
     * Looks up by image name within one instance and returns a string rather than a boolean.
     */
    public String checkImageExist(String sessionState, String instanceId, String imageName) throws MSTRWebAPIException;

    /**
     * API for getting shortcutInfo of a dossier.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDocumentShortcutInfo(String sessionState, String instanceId) throws MSTRWebAPIException;

    /**
     * API for getting shortcutInfo of a dossier instance.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDocumentInstanceShortcutInfo(String sessionState, String instanceId) throws MSTRWebAPIException;

    /**
     * API for getting shortcutInfo of a dossier.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @param smartExecutionMode smartExecutionMode
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDocumentShortcutInfo(String sessionState, String instanceId, int smartExecutionMode) throws MSTRWebAPIException;

    /**
     * API for getting shortcutInfo of a dossier instance.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @param smartExecutionMode smartExecutionMode
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDocumentInstanceShortcutInfo(String sessionState, String instanceId, int smartExecutionMode) throws MSTRWebAPIException;

    /**
     * API for getting predicted size of a dossier instance.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getMSTRPredictedFileSize(String sessionState, String instanceId) throws MSTRWebAPIException;

    /**
     * API for update dossier shortcut caches in binary.
     * @param sessionState sessionState
     * @param instanceId instanceId
     * @return byte[]
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    byte[] getDossierShortcutCachesInBinary(String sessionState, String instanceId) throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode)
            throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @param ctrlKey ctrlKey
     * @param estimateBy estimateBy
     * @param hookInfo hookInfo
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode,
            Integer ctrlKey, Integer estimateBy, String hookInfo) throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @param ctrlKey ctrlKey
     * @param estimateBy estimateBy
     * @param cacheType cacheType
     * @param hookInfo hookInfo
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode,
            Integer ctrlKey, Integer estimateBy, Integer cacheType, String hookInfo) throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @param objectPath objectPath
     * @param ctrlKey ctrlKey
     * @param estimateBy estimateBy
     * @param cacheType cacheType
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode,
            String objectPath, Integer ctrlKey, Integer estimateBy, Integer cacheType) throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @param objectPath objectPath
     * @param ctrlKey ctrlKey
     * @param estimateBy estimateBy
     * @param cacheType cacheType
     * @param hookInfo hookInfo
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode,
            String objectPath, Integer ctrlKey, Integer estimateBy, Integer cacheType, String hookInfo)
            throws MSTRWebAPIException;

    /**
     * API for getting predicted size of all the shortcut infos.
     * @param sessionState sessionState
     * @param docInstanceID docInstanceID
     * @param smartExecutionMode smartExecutionMode
     * @param objectPath objectPath
     * @param ctrlKey ctrlKey
     * @param estimateBy estimateBy
     * @param cacheType cacheType
     * @param hookInfo hookInfo
     * @param extraInfo extraInfo
     * @return String
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    String getDossierShortcutCacheInfoJsonResult(String sessionState, int docInstanceID, String smartExecutionMode,
            String objectPath, Integer ctrlKey, Integer estimateBy, Integer cacheType, String hookInfo,
            String extraInfo) throws MSTRWebAPIException;

    /**
     * API for getting shortcutInfos of several dossier shortcuts.
     * @param sessionState sessionState
     * @param shortcutIds shortcutIds
     * @param smartExecutionMode smartExecutionMode
     * @return StringFormatAndErrorData
     * @throws MSTRWebAPIException MSTRWebAPIException
     */
    IDSSXMLObjectServer.StringFormatAndErrorData GetDocumentShortcutInfos(String sessionState, Map<String, ProjectIdAndShortcutIds> shortcutIds, int smartExecutionMode) throws MSTRWebAPIException;
}
