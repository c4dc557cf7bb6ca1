package com.ralrerix.webapi;

/**
 * This enum defines the "data distribution modes", as part of configuring filter and template. In
 * each mode, the filter and template definition is modified differently to maximize efficiency of
 * the query on a given platform. It is not always effective to modify the filter and template and
 * the data distribution is more complex than the below modes may show. Therefore you should select
 * the mode that best fits your data distribution. Do not use the last mode unless you
 * need to change innermost WHERE clause.
 */

public interface EnumDSSDataDistributionMode {
  /**
   * Mode 0: No Data Distribution, Fetch the Query without modification. Choose this option when,
   * (i) the Data Source type is not Teradata, or (ii) your data distribution does not separate data
   * by Attribute Elements, or when (iii) you would like to change the default behavior of Teradata
   * by first fetching, then computing a large Filter. Note: By not changing anything, you will
   * cause Your Query to be split into pieces when firing against Teradata, and independently
   * computed by table - this is how Teradata works internally.
   */
  public static final int DssDataDistributionModeNoDistributeFetching = 0;

  /**
   * Mode 1: Put primary partitioning attrs in base window * Use this option when, (i) you have a
   * non Teradata database, or (ii) database tables are horizontally partitioned by an attribute's
   * elements, or you may need to change this, (iii) you would like to change the default behavior
   * of Teradata by computing a large Filter first, then fetching for each window.
   */
  public static final int DssDataDistributionModeUseAEPartition = 1;

  /**
   * Mode 2: Push AE partition into innermost WHERE(when a LEFT JOIN column exists AND when 1 is
   * not the selected option) Use this option when, (i) you have a non Teradata database, or (ii)
   * database tables are horizontally partitioned by an attribute's elements, or you may need to
   * change this, (iii) you would like to change the default behavior of Teradata.
   */
  public static final int DssDataDistributionModePartitionByAttribute = 2;

  /**
   * Mode 3: Use Database's built-in algorithm by Add into the Filter; * ONLY FOR TERADATA DATA
   * SOURCES. Choose this option set ONLY when, (i) the order of computational
   * evaluation/fetch/merge is not that which you may need to change. This options will modify the
   * query to make Teradata consolidate all of your application queries into one, and execute in
   * the most optimal way for your data distribution.
   */
  public static final int DssDataDistributionModeUseDatabaseFunctionality = 3;

};
