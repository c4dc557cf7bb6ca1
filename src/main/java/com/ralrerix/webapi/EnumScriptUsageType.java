/*
 * Sequential script usage codes 0 to 2, not bit flags.
 */
package com.ralrerix.webapi;

	public interface EnumScriptUsageType {
		static final int ScriptUsageTypeCommandManager = 0;
		static final int ScriptUsageTypeDatasource = 1;
		static final int ScriptUsageTypeTransaction = 2;
	}
