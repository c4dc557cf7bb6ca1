/*
 * Lists int codes for query-lite function types as constants on a final class, numbered without
 * gaps from 0 to 22. Each code is a plain ordinal rather than a bit, so codes cannot be combined,
 * and each negated test has a code of its own.
 */
package com.ralrerix.webapi;

public final class EnumDSSXMLQueryLiteFuncType
{
  /**
   * Zero, the default of an int field, maps to Reserved rather than to a real function.
   */
  public static final int DssXmlQueryLiteFuncTypeReserved = 0;
  public static final int DssXmlQueryLiteFuncTypeEquals = 1;
  public static final int DssXmlQueryLiteFuncTypeNotEqual = 2;
  public static final int DssXmlQueryLiteFuncTypeGreater = 3;
  public static final int DssXmlQueryLiteFuncTypeGreaterEqual = 4;
  public static final int DssXmlQueryLiteFuncTypeLess = 5;
  public static final int DssXmlQueryLiteFuncTypeLessEqual = 6;
  public static final int DssXmlQueryLiteFuncTypeIn = 7;
  public static final int DssXmlQueryLiteFuncTypeNotIn = 8;
  public static final int DssXmlQueryLiteFuncTypeIsNull = 9;
  public static final int DssXmlQueryLiteFuncTypeIsNotNull = 10;
  public static final int DssXmlQueryLiteFuncTypeLike = 11;
  public static final int DssXmlQueryLiteFuncTypeContains = 12;
  public static final int DssXmlQueryLiteFuncTypeBeginsWith = 13;
  public static final int DssXmlQueryLiteFuncTypeEndsWith = 14;
  /**
   * The negated text tests start here and do not sit at a fixed offset from their positive forms:
   * Contains 12 pairs with NotContains 15, but Like 11 pairs with NotLike 18.
   */
  public static final int DssXmlQueryLiteFuncTypeNotContains = 15;
  public static final int DssXmlQueryLiteFuncTypeNotBeginsWith = 16;
  public static final int DssXmlQueryLiteFuncTypeNotEndsWith = 17;
  public static final int DssXmlQueryLiteFuncTypeNotLike = 18;
  public static final int DssXmlQueryLiteFuncTypeCount = 19;
  public static final int DssXmlQueryLiteFuncTypeSum = 20;
  public static final int DssXmlQueryLiteFuncTypeAnd = 21;
  public static final int DssXmlQueryLiteFuncTypeHasBit = 22;
}
