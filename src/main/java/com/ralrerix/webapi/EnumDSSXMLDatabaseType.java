/*
 * Declares int codes, one named constant per kind, for callers to compare against, store or pass
 * instead of a name. Fields in an interface are implicitly public, static and final, so code reads
 * them as EnumDSSXMLDatabaseType.Name, or by simple name in any class that implements the
 * interface. Every value is a compile-time constant, so the compiler copies the number into each
 * class that uses it. A changed value therefore reaches a caller only once that caller is
 * recompiled.
 */
package com.ralrerix.webapi;

/**
 * This interface represents the DSSXMLDatabaseType enumeration of data source types.
 */
public interface EnumDSSXMLDatabaseType {

    /**
     * Zero is also the default of any int field or array slot in Java, so a code that was never
     * assigned reads as this constant and not as any named kind.
     */
    public final static int DssXmlDatabaseTypeReserved = 0;
    /**
     * The named values run upward in steps of 100, for example 100, 200, 300. Because no two
     * constants share a value, all of them can be used as case labels in one switch without a
     * duplicate-label compile error.
     */
    public final static int DssXmlDBAccess = 100;
    public final static int DssXmlDBOracle = 200;
    public final static int DssXmlDBSQLServer = 300;
    public final static int DssXmlDBInformix = 400;
    public final static int DssXmlDBSybase = 500;
    public final static int DssXmlDBRedBrick = 600;
    public final static int DssXmlDBDB2 = 700;
    public final static int DssXmlDBTandem = 800;
    public final static int DssXmlDBTeradata = 900;
    /**
     * 1000 is an ordinary member of the sequence and is distinct from the zero above, so a check
     * for one does not match the other.
     */
    public final static int DssXmlDBUnknown = 1000;
    /**
     * Names are matched exactly, including case, so references must use each identifier as spelled
     * here; renaming one breaks every caller that uses the old spelling.
     */
    public final static int DssxmlDBGeneric = 1100;
    public final static int DssXmlDBSAP = 1200;
    public final static int DssXmlDBNetezza = 1300;
    public final static int DssXmlDBExcel = 1400;
    public final static int DssXmlDBMicrosoftAS = 1500;
    public final static int DssXmlDBEssBase = 1600;
    public final static int DssXmlDBMySQL = 1700;
    public final static int DssXmlDBPostgreSQL = 1800;
    public final static int DssXmlDBNeoview = 1900;
    public final static int DssXmlDBMetamatrix = 2000;
    public final static int DssXmlDBDATAllegro = 2100;
    public final static int DssXmlDBComposite = 2200;
    public final static int DssXmlDBAster = 2300;
    public final static int DssXmlDBVertica = 2400;
    public final static int DssXmlDBOpenAccess = 2500;
    public final static int DssXmlDBSybaseSQLAny = 2600;
    public final static int DssXmlDBSybaseIQ = 2700;
    public final static int DssXmlDBParAccel = 2800;
    public final static int DssXmlDBTM1 = 2900;
    public final static int DssXmlDBXquery = 3000;
    public final static int DssXmlDBHive = 3100;
    public final static int DssXmlDBSAND = 3200;
    public final static int DssXmlDBSalesforce = 3300;
    public final static int DssXmlDBHiveThrift = 3400;
    public final static int DssXmlDBVectorwise = 3500;
    public final static int DssXmlDBEnterpriseDB= 3600;
    public final static int DssXmlDBKognitioWX2 = 3700;
    public final static int DssXmlDBEXASolution = 3800;
    public final static int DssXmlDBInformatica = 3900;
    public final static int DssXmlDBSapHana= 4000;
    public final static int DssXmlDBImpala= 4100;
    public final static int DssXmlDBAmazonRedshift= 4200;
    public final static int DssXmlDBDenodo= 4300;
    public final static int DssXmlDBGoogleDrive = 4400;
    public final static int DssXmlDBDropBox = 4500;
    public final static int DssXmlDBGoogleAnalytics = 4600;
    public final static int DssXmlDBGoogleBigQuery = 4700;
    public final static int DssXmlDBConnectionCloud = 4800;
    public final static int DssXmlDBGoogleBigQueryFFSqlModel = 4900;
    /**
     * The sequence skips 5000 here, going from 4900 to 5100, so a lookup by the number 5000 finds
     * no constant.
     */
    public final static int DssXmlDBParStream = 5100;
    public final static int DssXmlDBMongoDB = 5200;
    public final static int DssXmlDBMarkLogic = 5300;
    public final static int DssXmlDBBigDataEngine = 5400;
    public final static int DssXmlDBSearchEngineSolr = 5500;
    public final static int DssXmlDBSplunk = 5600;
    public final static int DssXmlDBTwitter = 5700;
    public final static int DssXmlDBFacebook = 5800;
    /**
     * Values 5900 through 6300 are not assigned; the sequence resumes at 6400 after 5800.
     */
    public final static int DssXmlDBPig = 6400;
    public final static int DssXmlDBDataDirectCloud = 6500;
    public final static int DssXmlDBArcadiaPlatform = 6600;
    public final static int DssXmlDBMemSql = 6700;
    public final static int DssXmlDBPhoenix = 6800;
    public final static int DssXmlDBPivotalHAWQ = 6900;
    public final static int DssXmlDBAltibase = 7000;
    public final static int DssXmlDBCassandra = 7100;
    public final static int DssXmlDBPresto = 7200;
    public final static int DssXmlDBMapRDrill = 7300;
    public final static int DssXmlDBCirro = 7500;
    public final static int DssXmlDBSnowFlake = 7600;
    public final static int DssXmlDBURLAuth = 7700;
    public final static int DssXmlDBAmazonAurora = 7800;
    public final static int DssXmlDBGenericDataConnector = 7900;
    public final static int DssXmlDBAmazonAthena = 8000;
    public final static int DssXmlDBSparkSql = 8100;
    /**
     * From 8200 to 8400 nothing is assigned, and from here on several names lack the DB part of
     * the prefix, so a search by name prefix alone would miss them.
     */
    public final static int DssXmlDruid = 8500;
    public final static int DssXmlMongoBI = 8600;
    public final static int DssXmlAzureCosmosDB = 8700;
    public final static int DssXmlDBPaypal = 8800;
    public final static int DssXmlDBSquare = 8900;
    public final static int DssXmlDBConcur = 9000;
    public final static int DssXmlDBMarketo = 9100;
    public final static int DssXmlDBShopify = 9200;
    public final static int DssXmlDBHubspot = 9300;
    public final static int DssXmlDBServicenow = 9400;
    public final static int DssXmlDBEloqua = 9500;
    /**
     * 9600 and 9700 are skipped, and larger gaps follow, such as 9800 then 10300, so the values
     * cannot be read as consecutive indexes into an array.
     */
    public final static int DssXmlOdata = 9800;
    public final static int DssXmlDBMapD = 10300;
    public final static int DssXmlDBGBase8a = 10700;
    public final static int DssXmlYellowBrick = 10900;
    public final static int DssXmlIbmIps = 11100;
    public final static int DssXmlSaps4Hana = 11300;
    public final static int DssXmlSapBW4Hana = 11500;
    public final static int DssXmlElasticSearch = 11600;
    public final static int DssXmlAmazonDocumentDB = 11700;
    public final static int DssXmlAmazonDynamoDB = 11800;
    public final static int DssXmlFinancialForce = 11900;
    public final static int DssXmlMicrosoftDynamicsERP = 12000;
    public final static int DssXmlSugarCRM = 12100;
    public final static int DssXmlMicrosoftDynamicsCRM = 12200;
    public final static int DssXmlOracleEloqua = 12300;
    public final static int DssXmlOracleCXService = 12400;
    public final static int DssXmlOracleCXSales = 12500;
    public final static int DssXmlGoogleCloudSpanner = 12600;
    public final static int DssXmlNeo4j = 12700;
    public final static int DssXmlGithub = 12800;
    public final static int DssXmlServiceMax = 12900;
    public final static int DssXmlTeamCity = 13000;
    public final static int DssXmlJira = 13100;
    public final static int DssXmlSapBWOdata = 13700;
    public final static int DssXmlSapECCOdata = 13800;
    public final static int DssXmlDBMicrosoftDynamics365 = 13900;
    public final static int DssXmlStarburst = 14200;
    public final static int DssXmlTrino = 14300;
    public final static int DssXmlPalantirFoundry = 14500;
    public final static int DssXmlDremio = 14600;
    public final static int DssXmlDatabricks = 15100;
    /**
     * The largest jump in the list is from 15100 to 18100; anything that maps values to names has
     * to allow for these unassigned ranges.
     */
    public final static int DssXmlSparkConfig = 18100;
    public final static int DssXmlCloudElement = 18200;
    public final static int DssXmlSapHanaMdx = 18300;
    public final static int DssXmlCloudGateway = 18400;
    public final static int DssXmlCloudGatewayAwsS3 = 18500;
    public final static int DssXmlCloudGatewayAzureAdls2 = 18600;
    public final static int DssXmlCloudGatewayGoogleCloudStorage = 18700;
    public final static int DssXmlKyvosMdx = 18800;
    public final static int DssXmlPython = 19000;
    public final static int DssXmlKafka = 19100;
    /**
     * 19300 is the highest value declared. A new constant needs a number not already used, since a
     * duplicate would make a switch over these codes fail to compile.
     */
    public final static int DssXmlCloudGatewaySharePoint = 19300;

}
