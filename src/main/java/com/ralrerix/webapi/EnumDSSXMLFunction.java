/*
 * Gives each expression function or operator an int code. Every code from 0 through 116 is taken,
 * in groups: arithmetic and comparison operators, aggregations, logic and set operators, running
 * and moving functions, text tests, and date and string functions, with each name mapping to one
 * code. Above 116 only a few scattered codes appear, then an end marker at 188 and a code of 1000
 * kept apart, while -1 is the only negative value.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLFunction
{
    /**
     * The only negative code, so a check for codes at or above zero excludes it while still
     * admitting the reserved 0.
     */
    public final static int DssXmlFunctionCustom              =    -1;
    public final static int DssXmlFunctionReserved            =   0;
    /**
     * Plus through LessEqual, 1 to 11, are the basic arithmetic, sign and comparison operators;
     * Equals, NotEqual, GreaterEqual and LessEqual have enhanced forms at 35 to 38, but Greater
     * and Less do not.
     */
    public final static int DssXmlFunctionPlus                =   1;
    public final static int DssXmlFunctionMinus               =   2;
    public final static int DssXmlFunctionTimes               =   3;
    public final static int DssXmlFunctionDivide              =   4;
    public final static int DssXmlFunctionUnaryMinus          =   5;
    public final static int DssXmlFunctionEquals              =   6;
    public final static int DssXmlFunctionNotEqual            =   7;
    public final static int DssXmlFunctionGreater             =   8;
    public final static int DssXmlFunctionLess                =   9;
    public final static int DssXmlFunctionGreaterEqual        =  10;
    public final static int DssXmlFunctionLessEqual           =  11;
    /**
     * Aggregation codes Sum to Max run 12 to 16; more aggregations such as Product, Median, Mode,
     * Stdev, Var and Geomean follow at 29 to 34.
     */
    public final static int DssXmlFunctionSum                 =  12;
    public final static int DssXmlFunctionCount               =  13;
    public final static int DssXmlFunctionAvg                 =  14;
    public final static int DssXmlFunctionMin                 =  15;
    public final static int DssXmlFunctionMax                 =  16;
    /**
     * Between, Like and In each have a negated form declared later with its own code: NotBetween
     * 44, NotLike 43, NotIn 57.
     */
    public final static int DssXmlFunctionBetween             =  17;
    public final static int DssXmlFunctionLike                =  18;
    public final static int DssXmlFunctionAnd                 =  19;
    public final static int DssXmlFunctionOr                  =  20;
    public final static int DssXmlFunctionNot                 =  21;
    public final static int DssXmlFunctionIn                  =  22;
    public final static int DssXmlFunctionRank                =  23;
    public final static int DssXmlFunctionAbs                 =  24;
    public final static int DssXmlFunctionRunningSum          =  25;
    public final static int DssXmlFunctionRunningAvg          =  26;
    /**
     * MovingSum is 28 and MovingAvg 27, so declaration order here does not follow numeric order;
     * these are plain constants, not enum ordinals, so only the values count.
     */
    public final static int DssXmlFunctionMovingSum           =  28;
    public final static int DssXmlFunctionMovingAvg           =  27;
    public final static int DssXmlFunctionProduct             =  29;
    public final static int DssXmlFunctionMedian              =  30;
    public final static int DssXmlFunctionMode                =  31;
    public final static int DssXmlFunctionStdev               =  32;
    public final static int DssXmlFunctionVar                 =  33;
    public final static int DssXmlFunctionGeomean             =  34;
    /**
     * Enhanced comparison variants; NotBetweenEnhanced completes this set at 71 rather than next
     * to BetweenEnhanced 39.
     */
    public final static int DssXmlFunctionEqualEnhanced       =  35;
    public final static int DssXmlFunctionNotEqualEnhanced    =  36;
    public final static int DssXmlFunctionGreaterEqualEnhanced=  37;
    public final static int DssXmlFunctionLessEqualEnhanced   =  38;
    public final static int DssXmlFunctionBetweenEnhanced     =  39;
    /**
     * Three banding codes in a row; a fourth, BandingM, is far off at 137.
     */
    public final static int DssXmlFunctionBanding             =  40;
    public final static int DssXmlFunctionBandingC            =  41;
    public final static int DssXmlFunctionBandingP            =  42;
    public final static int DssXmlFunctionNotLike             =  43;
    public final static int DssXmlFunctionNotBetween          =  44;
    public final static int DssXmlFunctionIntersect           =  45;
    public final static int DssXmlFunctionIntersectIn         =  46;
    public final static int DssXmlFunctionNullToZero          =  47;
    public final static int DssXmlFunctionZeroToNull          =  48;
    /**
     * Apply family, 49 to 53, plus ApplyOptional at 129 well outside this run.
     */
    public final static int DssXmlFunctionApplySimple         =  49;
    public final static int DssXmlFunctionApplyAggregation    =  50;
    public final static int DssXmlFunctionApplyLogic          =  51;
    public final static int DssXmlFunctionApplyComparison     =  52;
    public final static int DssXmlFunctionApplyRelative       =  53;
    public final static int DssXmlFunctionIsNull              =  54;
    public final static int DssXmlFunctionIsNotNull           =  55;
    public final static int DssXmlFunctionUcase               =  56;
    public final static int DssXmlFunctionNotIn               =  57;
    public final static int DssXmlFunctionNTile               =  58;
    public final static int DssXmlFunctionPercentile          =  59;
    /**
     * Moving and running variants 60 to 70 extend the earlier running codes 25 and 26 and moving
     * codes 27 and 28.
     */
    public final static int DssXmlFunctionMovingMax           =  60;
    public final static int DssXmlFunctionMovingMin           =  61;
    public final static int DssXmlFunctionMovingDifference    =  62;
    public final static int DssXmlFunctionMovingStdev         =  63;
    public final static int DssXmlFunctionExpWghMovingAvg     =  64;
    public final static int DssXmlFunctionMovingCount         =  65;
    public final static int DssXmlFunctionRunningMax          =  66;
    public final static int DssXmlFunctionRunningMin          =  67;
    public final static int DssXmlFunctionRunningStdev        =  68;
    public final static int DssXmlFunctionRunningCount        =  69;
    public final static int DssXmlFunctionExpWghRunningAvg    =  70;
    public final static int DssXmlFunctionNotBetweenEnhanced  =  71;
    public final static int DssXmlFunctionConcat              =  72;
    public final static int DssXmlFunctionFirstInRange        =  73;
    public final static int DssXmlFunctionLastInRange         =  74;
    public final static int DssXmlFunctionValueSegment        =  75;
    /**
     * Each negated text test sits three codes after its positive form: Contains 76 to NotContains
     * 79, BeginsWith 77 to 80, EndsWith 78 to 81.
     */
    public final static int DssXmlFunctionContains            =  76;
    public final static int DssXmlFunctionBeginsWith          =  77;
    public final static int DssXmlFunctionEndsWith            =  78;
    public final static int DssXmlFunctionNotContains         =  79;
    public final static int DssXmlFunctionNotBeginsWith       =  80;
    public final static int DssXmlFunctionNotEndsWith         =  81;
    public final static int DssXmlFunctionCase                =  82;
    public final static int DssXmlFunctionCaseV               =  83;
    /**
     * StdevP, RunningStdevP and MovingStdevP, 84 to 86, parallel Stdev 32, RunningStdev 68 and
     * MovingStdev 63; VarP at 89 parallels Var 33.
     */
    public final static int DssXmlFunctionStdevP              =  84;
    public final static int DssXmlFunctionRunningStdevP       =  85;
    public final static int DssXmlFunctionMovingStdevP        =  86;
    public final static int DssXmlFunctionNTileS              =  87;
    public final static int DssXmlFunctionNTileVS             =  88;
    public final static int DssXmlFunctionVarP                =  89;
    /**
     * Date and time functions run 90 to 103, from CurrentDate through MilliSecond.
     */
    public final static int DssXmlFunctionCurrentDate         =  90;
    public final static int DssXmlFunctionDayOfMonth          =  91;
    public final static int DssXmlFunctionDayOfWeek           =  92;
    public final static int DssXmlFunctionDayOfYear           =  93;
    public final static int DssXmlFunctionWeek                =  94;
    public final static int DssXmlFunctionMonth               =  95;
    public final static int DssXmlFunctionQuarter             =  96;
    public final static int DssXmlFunctionYear                =  97;
    public final static int DssXmlFunctionCurrentDateTime     =  98;
    public final static int DssXmlFunctionCurrentTime         =  99;
    public final static int DssXmlFunctionHour                = 100;
    public final static int DssXmlFunctionMinute              = 101;
    public final static int DssXmlFunctionSecond              = 102;
    public final static int DssXmlFunctionMilliSecond         = 103;
    /**
     * String functions run 104 to 114, then Greatest and Least close the contiguous block at 116.
     */
    public final static int DssXmlFunctionConcatNoBlank       = 104;
    public final static int DssXmlFunctionLength              = 105;
    public final static int DssXmlFunctionLower               = 106;
    public final static int DssXmlFunctionLTrim               = 107;
    public final static int DssXmlFunctionPosition            = 108;
    public final static int DssXmlFunctionRTrim               = 109;
    public final static int DssXmlFunctionSubStr              = 110;
    public final static int DssXmlFunctionInitCap             = 111;
    public final static int DssXmlFunctionTrim                = 112;
    public final static int DssXmlFunctionRightStr            = 113;
    public final static int DssXmlFunctionLeftStr             = 114;
    public final static int DssXmlFunctionGreatest            = 115;
    public final static int DssXmlFunctionLeast               = 116;
    /**
     * Codes from here are sparse: 117 to 128 and the other gaps between these values have no
     * constant in this interface.
     */
    public final static int DssXmlFunctionApplyOptional       = 129;
    /**
     * Add, Average and Multiply have codes 134 to 136, separate from Plus 1, Avg 14 and Times 3,
     * so a test against one code does not match the other.
     */
    public final static int DssXmlFunctionAdd                 = 134;
    public final static int DssXMlFunctionAverage             = 135;
    public final static int DssXMLFunctionMultiply            = 136;
    public final static int DssXmlFunctionBandingM            = 137;
    public final static int DssXmlFunctionRepeat              = 146;
    public final static int DssXmlFunctionSearch              = 158;
	public final static int DssXmlFunctionDescendants         =  187;
    /**
     * Set one above Descendants 187, the highest ordinary function code here.
     */
    public final static int DssXmlFunctionReservedLastOne     =  188;
    /**
     * 1000 lies far above the end marker 188, so it stays outside the range that marker closes.
     */
    public final static int DssXmlFunctionTuple               = 1000;    // Multiple entries
} // public interface EnumDSSXMLFunction
