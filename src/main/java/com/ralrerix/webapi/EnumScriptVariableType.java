/*
 * Prompt types 1 to 5 are sequential codes, not bit flags; the two larger values sit far outside
 * that range.
 */
package com.ralrerix.webapi;

public interface EnumScriptVariableType
{
	static final int DssTextPrompt		= 0x01;
	static final int DssNumericalPrompt	= 0x02;
	static final int DssDatePrompt		= 0x03;
	static final int DssSensitivePrompt	= 0x04;
	static final int DssDateTimePrompt	= 0x05;
	
	static final int DssScriptValueTypeSystemPrompt = 0x100A; //4106
	static final int DssScriptValueTypeTxnRowProvenance = 0x8001; //32769
	
}
