package com.ralrerix.webapi;

/**
 * This enum defines the Cube Republish behavior type, i.e. whether to Replace, Differential Update
 * (ADD TO) or Upsert(RIF) the current cube data upon (forced) republish.
 */
public interface EnumDSSCubeRepublishBehaviorType
{
    /**
     * 0: Reserved Value.
     */
	public static final int DssCubeRepublishReserved = 0;
	
    /**
     * 1: During Republish, Data is replaced, i.e. everything that's in the current cube is discarded.
     */
	public static final int DssCubeRepublishReplaceCube = 1;
	
    /**
     * 2: During Republish, new data is added to the current Cube Data.
     */
	public static final int DssCubeRepublishAddToCube = 2;
	
    /**
     * 3: Reserved Value.
     */
	public static final int DssCubeRepublishDynamicRepublish = 3;
	
    /**
     * 4: During republish, Data will be upserted into the current Cube through a UPSERT operation.
     */
	public static final int DssCubeRepublishUpsert = 4;	
	
    /**
     * 5: During Incremental republish, Data will be updated into the current cube through a UPDATE operation.
     */
	public static final int DssCubeRepublishUpdate = 5;
	
	/**
	 * 6: error value
	 */
	public static final int DssCubeRepublishBehaviorTypeMax = 6;
}
