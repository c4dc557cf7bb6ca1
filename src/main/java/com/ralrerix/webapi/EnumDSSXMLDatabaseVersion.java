/*
 * Holds integer codes for database and data-source versions as members of an interface, so a class
 * that implements it, or code that imports the members statically, can use the bare names. The
 * codes form one flat number space: -1 and 0 are special markers, and named versions are positive,
 * with gaps. A few numbers carry two names: deprecated members keep their value beside an alias,
 * and two deprecated members reuse a number another name already holds. Every member is a
 * compile-time constant, so callers compiled against it carry the numbers inline, and changing an
 * existing value means recompiling them.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLDatabaseVersion {

	/**
	 * Both -1 and 0 sit below every version code, which starts at 1, so a test such as code > 0
	 * separates a named version from the default and reserved markers.
	 */
	int DssXmlDatabaseVersionDefault = -1;
	int DssXmlDatabaseVersionReserved = 0;
	
	/**
	 * Blank lines only group entries for the eye; as interface members, all of these are
	 * implicitly public static final int fields in one flat list.
	 */
	int DssXmlDBTandemMPD45 = 1;
	int DssXmlDBTandemMX1 = 2;
	int DssXmlDBTandemMPD42 = 3;

	int DssXmlDBTeradataV2R1 = 4;
	int DssXmlDBTeradataV2R20002 = 5;
	int DssXmlDBTeradataV2R21 = 6;
	int DssXmlDBTeradatav2R3 = 7;

	int DssXmlDBOracle733 = 8;
	int DssXmlDBOracle8003 = 9;

	int DssXmlDBSQLServer65 = 10;
	int DssXmlDBSQLServer70 = 11;

	int DssXmlDBAccess20 = 12;
	int DssXmlDBAccess70 = 13;

	int DssXmlDBSybaseAdaptive115 = 14;
	int DssXmlDBSybaseSQL112 = 15;
	int DssXmlDBSybaseIQ112 = 16;

	int DssXmlDBIBMDB2OS39041 = 17;
	int DssXmlDBIBMDB2OS39050 = 18;
	int DssXmlDBIBMUDBSMP50 = 19;
	int DssXmlDBIBMUDBEEE50 = 20;
	int DssXmlDBIBMDB2PE12 = 21;
	int DssXmlDBIBMDB2CS212 = 22;
	int DssXmlDBIBMDB2400V3R7 = 23;
	int DssXmlDBIBMDB2400V4R1 = 24;
	int DssXmlDBIBMDB2400V4R2 = 25;

	int DssXmlDBInformixODS724UC1 = 26;
	/**
	 * Deprecated, and its value 82 is the one DssXmlDBInformixIDS10 holds further down, so code
	 * that receives 82 cannot tell these two names apart, and a switch may list only one of them
	 * as a case label.
	 */
	@Deprecated
	int DssXmlDBInformixIDS11 = 82;
	/**
	 * Declared after the 82 entry yet valued 27, continuing the run from 26; position in the file
	 * does not follow value, so finding the next free code means checking the values rather than
	 * the last line.
	 */
	int DssXmlDBInformixXPS82 = 27;
	
	

	int DssXmlDBAdabaseD6112 = 28;

	int DssXmlDBRedBrick5007 = 29;
	int DssXmlDBRedBrick5012 = 30;
	int DssXmlDBRedBrick5105 = 31;

	int DssXmlDBTeradataNTV2R2 = 32;
	int DssXmlDBTeradataNTV2R3 = 33;
	int DssXmlDBOracle8i = 34;
	int DssXmlDBSybaseIQ12 = 35;
	int DssXmlDBIBMUDB52 = 36;
	int DssXmlDBIBMDB2400V4R3 = 37;
	int DssXmlDBInformixODS731 = 38;
	int DssXmlDBInformixUDO92 = 39;
	int DssXmlDBInformixXPS83 = 40;
	int DssXmlDBIBMUDB61 = 41;

	int DssXmlDBOracle805 = 42;
	int DssXmlDBOracle8iR2 = 43;
	int DssXmlDBIBMUDB7 = 44;

	int DssXmlDBIBMDB2OS39062 = 45;
	int DssXmlDBIBMDB2OS3907 = 46;
	int DssXmlDBIBMDB2400V4R4 = 47;
	int DssXmlDBIBMDB2400V4R5 = 48;
	int DssXmlDBRedBrick6 = 49;

	int DssXmlDBTeradataV2R4 = 50;
	int DssXmlDBSybaseAdaptive12 = 51;

	int DssXmlDBSQLServer2000 = 52;
	int DssXmlDBAccess2000 = 53;
	
	int DssXmlDBInformix10 = 54;

	int DssXmlDBOracle8iR3 = 55;
	int DssXmlDBOracle9i = 56;
	
	int DssXmlRedBrick61 = 57;

	int DssXmlDBIBMUDB8 = 58;
	int DssXmlDBOracle8iR2SE = 59;

	/**
	 * 61 follows 59 directly, so 60 has no name here and carries no gap marker.
	 */
	int DssXmlDBTeradataV2R41 = 61;

	int DssXmlDBAccess2002 = 62;
	int DssXmlDBIBMDB2400V5R1 = 63;
	int DssXmlDBSybaseAdaptive125 = 64;
	int DssXmlDBRedBrick62 = 65;
	int DssXmlDBIBMDB2400V5R2 = 66;
	
	int DssXmlDBTeradataV2R5 = 67;
	/**
	 * Names with DssXmlMDX, such as this one, share the same ascending number space as the
	 * DssXmlDB names around them.
	 */
	int DssXmlMDXSAPBW30 = 68;
	int DssXmlDBOracle10g = 69;
	int DssXmlDBTeradataV2R51 = 70;

	int DssXmlDBInformixIDS93 = 71;
	int DssXmlDBInformixIDS94 = 72;
	
	int DssXmlDBRedBrick63 = 73;
	int DssXmlDBIBMDB2OS3908 = 74;
	int DssXmlDBNetezza22 = 75;
	int DssXmlDBExcel2003 = 76;

	int DssXmlDBNetezza25 = 77;
    int DssXmlMDXEssbaseHyperion = 78;
    int DssXmlMDXMicrosoftAS2005 = 79;
	int DssXmlDBMySQL50 = 80;
    int DssXmlDBPostgreSQL81 = 81; 
    /**
     * Deprecated and valued 94, the same number DssXmlDBPostgreSQL82 holds below, so a lookup by
     * value gives one code for both names; it also sits out of value order between 81 and 82.
     */
    @Deprecated
    int DssXmlDBPostgreSQL83 = 94;
    /**
     * Non-deprecated holder of 82, which the deprecated DssXmlDBInformixIDS11 above also uses.
     */
    int DssXmlDBInformixIDS10 = 82;
    int DssXmlDBOracle10gR2 = 83;
    int DssXmlDBTeradataV2R6 = 84;
    int DssXmlDBTeradataV2R61 = 85;
    int DssXmlDBSybaseASE15 = 86;
    int DssXmlDBSQLServer2005 = 87;

	int DssXmlMDXMicrosoftAS2000 = 88;
    int DssXmlDBIBMDB2400V5R4 = 89;
    @Deprecated
    int DssXmlDBNetezza30 = 90;
    /**
     * Alias of the deprecated DssXmlDBNetezza30, so it also equals 90 and remains a compile-time
     * constant usable as a case label; DssXmlDBHPNeoview22, DssXmlDBNetezza4 and
     * DssXmlDBTeradata12 follow the same pattern, so callers can move to the new name without any
     * change in the number.
     */
    int DssXmlDBNetezza3 = DssXmlDBNetezza30;
    int DssXmlDBSybaseIQ127 = 91;
    int DssXmlDBIBMUDB91 = 92;
    int DssXmlDBTeradataV2R62 = 93;
    /**
     * Non-deprecated holder of 94, shared with DssXmlDBPostgreSQL83 above.
     */
    int DssXmlDBPostgreSQL82 = 94; 
    @Deprecated
    int DssXmlDBHPNeoview20 = 95;
    /**
     * Equals 95 through DssXmlDBHPNeoview20, so both names compare equal.
     */
    int DssXmlDBHPNeoview22 = DssXmlDBHPNeoview20;
    int DssXmlDBOracle11g = 96;
    @Deprecated
    int DssXmlDBNetezza40 = 97;
    int DssXmlDBNetezza4 = DssXmlDBNetezza40;
    int DssXmlMDXEssbaseHyperion9 = 98;
    int DssXmlDBGreenplum3x = 99;
    int DssXmlDBHPNeoview23 = 100;
    int DssXmlDBIBMUDB95 = 101;
    @Deprecated
    int DssXmlDBTeradata120 = 102;
    int DssXmlDBTeradata12 = DssXmlDBTeradata120;
    int DssXmlDBIBMUDB91zOS = 103;
    int DssXmlDBAccess2007 = 104;
    int DssXmlDBIBMDB2400V6R1 = 105;
    int DssXmlDBMetamatrix55 = 106;
    int DssXmlDBDATAllegro3x = 107;
    int DssXmlDBComposite450 = 108;
    
    int DssXmlDBAccess2003 = 109;
    int DssXmlDBSQLServer2008 = 110;
    int DssXmlDBMySQL51 = 111;
    int DssXmlMDXMicrosoftAS2008  = 112;
    
    int DssXmlDBAsternCluster30 = 113;
    
    int DssXmlDBVertica25 = 114;
    int DssXmlMDXEssbaseHyperion9x = 115;
    int DssXmlDBOpenAccess14 = 116;
    int DssXmlDBSybaseSQLAny11 = 117;
    int DssXmlDBNetezza46 = 118;
    int DssXmlDBTeradata13 = 119; 
    int DssXmlDBSybaseIQ15 = 120;
    int DssXmlDBSybaseIQ151 = 121;
    int DssXmlDBHPNeoview24 = 122;
    int DssXmlDBIBMUDB97 = 123;
    int DssXmlDBNetezza50 = 124;
    int DssXmlDBVertica30 = 125;
    
    int DssXmlMDXSAPBW7x = 126; 
    
    int DssXmlDBOracle11gR2 = 127;
    int DssXmlDBInformixIDS115 = 128;
    int DssXmlDBPostgreSQL84 = 129;
    int DssXmlDBSQLServer2008NativeClient  = 130;
    int DssXmlDBParAccel2x = 131;
    int DssXmlDBNetezza4xDBlytix10 = 132;
    
    int DssXmlMDXTM1x = 133; //TM1 connector
    int DssXmlDBIBMDB2400V7R1 = 134;
    int DssXmlDBAsternCluster40 = 135;
    int DssXmlDBInfobright33 = 136;
    int DssXmlDBVertica40 = 137;
    int DssXmlDBHive05x = 138;
    int DssXmlDBSybaseIQ152 = 139;
    int DssXmlDBAsternCluster45 = 140;
    int DssXmlDBGreenplum4x = 141;
    
    int DssXmlXQuery1x = 142;
    int DssXmlDBHPNeoview25 = 143;
    
    int DssXmlMDXEssbaseHyperion11x = 144; 
    
    int DssXmlDBSANDCDBMS61 = 145;
    /**
     * Spelled with the capitalised DSSXml prefix, unlike its neighbours, so a search or reflection
     * filter on DssXml misses it; its value 146 still follows 145 in sequence.
     */
    int DSSXmlDBComposite510 = 146;
    
    int DssXmlDBNetezza60 = 147;
    
    int DssXmlDBSQLServer2008R2ParallelDataWH = 148;
    
    int DssXmlDBPostgreSQL90 = 149;
    int DssXmlDBTeradata131 = 150;
    int DssXmlDBParAccel3x = 151;
    int DssXmlDBHive06x = 152;
    int DssXmlDBHive07x = 153;
    
    int DssXmlDBSalesforce1 = 154;
    int DssXmlDBPostgreSQL91 = 155;

    int DssXmlDBHiveThrift1 = 156;
    int DssXmlDBIBMUDBV10zOS = 157;
    int DssXmlDBVectorWise15 = 158;
    int DssXmlDBSQLServer2012 = 159;
    
    int DssXmlDBInfobright40 = 160;
    int DssXmlDBSybaseIQ153 = 161;
    
    int DssXmlDBSybaseIQ154 = 162;
    int DssXmlDBEnterpriseDB9x = 163;
    int DssXmlDBKognitioWX27x = 164;
    
    int DssXmlDBEXASolution3x = 165;
    int DssXmlDBEXASolution40 = 166;
   
    int DssXmlDBVertica5051 = 167;
    int DssXmlDBParAccel31x = 168;
    int DssXmlDBParAccel35x = 169;
    
    int DssXmlDBComposite6x = 170;
    int DssXmlDBInformatica91x = 171;
    int DssXmlDBIBMUDB101 = 172;
   
    int DssXmlDBAsternCluster46 = 173;
    int DssXmlDBVectorWise20x = 174;
    
    int DssXmlMDXMicrosoftAS2005and08BinaryConnector = 175;
    int DssXmlMDXMicrosoftAS2012BinaryConnector = 176;
    
    int DssXmlDBTeradata14 = 177;
    int DssXmlDBHiveThrift08x = 178;
    int DssXmlDBHive08x = 179;
    int DssXmlDBVertica60 = 180;
    
    int DssXmlDBSAPHANA1 = 181;
    
    int DssXmlMDXMicrosoftAS2012 = 182;
      
    int DssXmlDBInformixIDS117 = 183;
    int DssXmlDBAsternCluster50 = 184;
   
    int DssXmlDBNetezza70 = 185;
    
   
    int DssXmlDBHive09x = 186;
    int DssXmlDBHiveThrift09x = 187;
    int DssXmlDBImpala1x = 188;
    int DssXmlDBParAccel40x = 189;
    int DssXmlDBAmazonRedShif = 190;
    
    int DssXmlDBSQLDBforWindowsAzure = 191;
    int DssXmlDBInformatica95 = 192;
    int DssXmlOracleEssbase93 = 193;
    int DssXmlDBDenodo50 = 194;
    int DssXmlDBSQLServer2012ParallelDataWH = 195;
    int DssXmlDBGoogleBigQuery1 = 196;

    
    int DssXmlDBIBMInfoSphereBigInsights2x = 197;
    int DssXmlDBConnectionCloud1 = 198;
    
    int DssXmlDBVectorWise30x    = 199;
    
    int DssXmlDBMariaDB5x = 200;
    int DssXmlDBCalpontInfiniDB = 201; 
    int DssXmlDBIBMUDB105 = 202;
    int DssXmlDBSAPHANA1SP5 = 203;
    
    int DssXmlDBHive10x = 204;
    int DssXmlDBHive11x = 205;
    
    int DssXmlDBTeradata141 = 206;      
    int DssXmlDBSANDCDBMS71 = 207;    
    int DssXmlDBAsternCluster51 = 208;
    
    int DssXmlDBSybaseIQ160 = 209;
    int DssXmlDBInformixIDS12x = 210;
    int DssXmlDBKognitioWX28x = 211;
 
    int DssXmlDBOracle12c = 212;
    int DssXmlDBIngres10s = 213;
    int DssXmlDBIMDB = 214;    
    int DssXmlDBParStream3x = 215;
    int DssXmlDBMongoDB2x = 216; 
    
    int DssXmlDBMarkLogic7x = 217; 
    int DssXmlBigDataEngine1 = 218;
    int DssXmlSearchEngineSolrV1 = 219;
    
    int DssXmlDBSAPHANA1SP7 = 220;
    
    int DssXmlDBSplunk6 = 221;
    int DssXmlDbHive12x = 222;
    int DssXmlDBXQuery4BIProductConnector = 223;
    int DssXmlDBSQLServer2014 = 224;
    
    int DssXmlDBPigApacheAndCloudera = 225;
    int DssXmlDBSparkShark09x = 226;
    int DssXmlDBHive13x = 227;
    
    int DssXmlDBSAPHANA1SP8 = 228;
    int DssXmlDBParAccel5x = 229;
    int DssXmlDBSybaseASE16 = 230;
    
    int DssXmlDBEXASolution5x = 231;
    int DssXmlDBIBMUDBV11zOS = 232;
    int DssXmlDBVertica7x = 233;
    int DssXmlDBIBMInfoSphereBigInsights3x = 234;
    
    int DssXmlDBAsternCluster6 = 235;
    int DssXmlDBIBMNetezza71x = 236;
    int DssXmlDBMariaDB10x = 237;
    
    int DssXmlDBTeradata15 = 238;
    int DssXmlDBDataDirectCloudv1 = 239;
    int DssXmlDBArcadiaPlatform1 = 240;
    int DssXmlDBMemSQL26 = 241;
    int DssXmlDBApachePhoenix3x = 242;
    int DssXmlDBPivotalHAWQ2x = 243;
    int DssXmlDBApachePhoenix4x = 244;
    int DssXmlDBInformatica96x = 245;
    int DssXmlDBApacheSpark1x = 246;
    int DssXmlDBAltibase63x = 247;
    int DssXmlDBActianVector4x = 248;
    int DssXmlDBCassandra2x = 249;
    int DssXmlDBPresto1x = 250;
    int DssXmlDBHive14x = 251;

    int DssXmlDBSAPHANA1SP9 = 252;
    int DssXmlDBParAccel51x = 253;
    int DssXmlDBMAPRDRILL06x = 254;
    int DssXmlDBImpala2x = 255;
    
    int DssXmlDBCirro1x = 256;
    int DssXmlDBCiscoDataVirtualization7x = 257;
    int DssXmlDBTeradata151 = 258;
    int DssXmlDBIBMNetezza72x = 259;
    /**
     * Named with DssDB rather than DssXmlDB, as is DssDBCassandra3 at 272, so a prefix filter
     * skips both; 260 follows 259 in sequence.
     */
    int DssDBSnowflake1x = 260;
    int DssXmlDBPivotalHAWQ3x = 261;
    
    int DssXmlDBHiveDuplicate11x = 262; //hive version like DssXmlDBHive11x(205)
    int DssXmlDBMAPRDRILL1x = 263;
    int DssXmlDBMongoDB3x = 264;
    int DssXmlDBApacheSpark15 = 265;
    int DssXmlDBSQLServer2016 = 266;
    
    int DssXmlDBTeradata160 = 267;
    int DssXmlDBIBMUDB111 = 268;
    int DssXmlDBAmazonAurora1 = 269;
    
    int DssXmlDBOracle122 = 270;    
    int DssXmlDBSAPHANA2 = 271;
    int DssDBCassandra3 = 272;
    int DssXmlDBAmazonAthena1 = 273;
    
	int DssXmlSparkSQL2x = 274;
    int DssXmlHive2x = 275;
    
	/**
	 * The eight DssXmlDB entries from 276 to 283 and the eight DssXml entries from 285 to 292
	 * repeat the same service names with different numbers, so the two groups are separate codes,
	 * and a caller must pick the one that matches the value it actually receives.
	 */
	int DssXmlDBPaypal = 276;
    int DssXmlDBSquare = 277;
    int DssXmlDBConcur = 278;
    int DssXmlDBMarketo = 279;
    int DssXmlDBShopify = 280;
    int DssXmlDBHubSpot = 281;
    int DssXmlDBServicenow = 282;
    int DssXmlDBEloqua = 283;

    // gap 284
    int DssXmlPaypal = 285;
    int DssXmlSquare = 286;
    int DssXmlConcur = 287;
    int DssXmlMarketo = 288;
    int DssXmlShopify = 289;
    int DssXmlHubspot = 290;
    int DssXmlServiceNow = 291;
    int DssXmlEloqua = 292;

    int DssXmlDBSQLServer2017 = 293;
    int DssXmlAzureSynapseAnalytics = 294;
    
    /**
     * 296 follows 294, so 295 has no name here, although it lacks a gap marker like the one for
     * 284.
     */
    int DssXmlDBGreenplum7x = 296;

    int DssXmlDBAmazonAuroraPostgresCompatible = 297;

    // gap 298
    // gap 299
    int DssXmlDBOdata = 300;

    // gap 301
    // gap 302
    int DssXmlDBMapD = 303;
    int DssXmlDBOracle18c = 304;

    // gap 305
    int DssXmlDBMySQL8x = 306;
    int DssXmlDBDenodo70 = 307;
    int DssXmlDBGBase8a = 308;

    // gap 309
    int DssXmlDBYellowBrick = 310;
    int DssXmlDBImpala3x = 311;
    int DssXmlHive3x = 312;

    // gap 313
    // gap 314
    // gap 315
    int DssXmlDBOracle19c = 316;
    int DssXmlDBSQLServer2019 = 317;

    int DssXmlIBMIPS = 318;
    int DssXmlIBMIntegratedAnalytics = 319;

    int DssXmlSAPS4HANA = 320;
    int DssXmlDBTeradata17 = 321;
    int DssXmlSAPBW4HANA = 322;

    // gap 323
    int DssXmlDBElasticSearch = 324;
    
    int DssXmlAmazonDocumentDB = 325;
    int DssXmlAmazonDynamoDB = 326;
    int DssXmlFinancialForce = 327;
    
    int DssXmlMicrosoftDynamicsERP = 328;
    int DssXmlSugarCRM = 329;
    int DssXmlMicrosoftDynamicsCRM = 330;
    
    int DssXmlOracleEloqua = 331;
    int DssXmlOracleCXService = 332;
    int DssXmlOracleCXSales = 333;
    
    int DssXmlGoogleCloudSpanner = 334;
    
    int DssXmlNeo4j = 335;
    int DssXmlGithub = 336;
    
    int DssXmlServiceMax = 337;
    int DssXmlTeamCity = 338;
    int DssXmlJira = 339;
    
    int DssXmlSAPBWOdata = 340;
    int DssXmlSAPECCOdata = 341;
     
    // gap 342
    
    int DssXmlExasol = 343;
    int DssXmlDBOracle21c = 344; 

    int DssXmlDatabricks = 345;
    int DssXmlMicrosoftDynamics365 = 346;

    // gap 347
 	// gap 348
    int DssXmlPython = 349;
    
    // gap 350
    int DssXmlStarburst = 351;
 
 	// gap 352 -> 396 inclusive
    int DssXmlDBTrino = 397;
    
    /**
     * The sequence jumps from 397 to 574, so 398 through 573 have no name in this interface, and a
     * code in that range matches no member here.
     */
    int DssXmlMstrDataImportServer1 = 574;
    int DssXmlMDXMicrosoftAS2016BinaryConnector = 575;
    int DssXmlMDXMicrosoftAS2017BinaryConnector = 576;
	int DssXmlMDXMicrosoftASAzureBinaryConnector = 577;
	int DssXmlMDXSAPHANA2x = 578;
    int DssXmlCloudGateway_V1 = 579;
    int DssXmlCloudGatewayAwsS3_V1 = 580;	// AWS Simple Storage Service (S3)
    int DssXmlCloudGatewayAzureADLS2D_V1 = 581;	// Azure Data Lake Storage Gen2
    int DssXmlCloudGatewayGoogleCloudStorage_V1 = 582;
    int DssXmlKyvos = 583;
    
    /**
     * 586 leaves 584 and 585 unnamed; 587 is likewise skipped before the last entry at 588, the
     * highest code in the interface.
     */
    int DssXmlKafka = 586;
// gap
	int DssXmlCloudGatewaySharePoint_V1 = 588;
}
