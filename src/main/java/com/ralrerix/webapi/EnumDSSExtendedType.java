/*
 * Report-source type codes: small sequential values 1 to 4 for the non-import sources, and spaced
 * values from 0x100 upward for data import.
 */
package com.ralrerix.webapi;

/**
 * The values are codes, not bits, since 3 equals 1 | 2. Every data-import constant has 0x100 set
 * and they step by 0x10, as in 0x110, 0x120 and 0x130, while none of 1 to 4 has that bit.
 */
public interface EnumDSSExtendedType {
  // DssXtReportSource
  public static final int DssExtendedTypeRelational                   = 0x00000001,
                          DssExtendedTypeMDX                          = 0x00000002,
                          DssExtendedTypeCustomSQLFreeForm            = 0x00000003,
                          DssExtendedTypeCustomSQLWizard              = 0x00000004,
 // 5 - 255 reserved
                          /*** 0x00000100-0x00000FFF reserved for data importing ***/
                          DssExtendedTypeDataImport                   = 0x00000100,
                          DssExtendedTypeDataImportFileExcel          = 0x00000110,
                          DssExtendedTypeDataImportFileText           = 0x00000120,
                          DssExtendedTypeDataImportCustomSQL          = 0x00000130,
                          DssExtendedTypeDataImportTable              = 0x00000140,
                          // reserved
                          DssExtendedTypeDataImportCustomSQLWizard    = 0x00000160,
                          // reserved
                          DssExtendedTypeDataImportSpark              = 0x000001a0;
}
