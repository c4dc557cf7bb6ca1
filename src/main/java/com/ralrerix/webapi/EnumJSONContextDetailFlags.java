package com.ralrerix.webapi;

/**
 * Flags to use combined to determine what details of the context you want in the rest Datasets object
 *
 */
public enum EnumJSONContextDetailFlags {
	
	/** Defined context */
	CURRENT_LAYOUT_DEFINITION(0x1),

	/** Binary content */
	IMAGE_BINARY(0x2),

	/** Exclude data (excluded from data part or "exportContents")*/
	EXCLUDE_DATA_RESULT_FRON_DATA_PART(0x4),

	/** See Data functionality*/
	PARTIAL_RETRIEVAL(0x10),

	/** json compression. */
	COMPRESSED_JSON(0x20),

	JSON_FOR_CUBE(0x40),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_RAW(0x400),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_FORMATTED(0x800),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_EXTRAS(0x1000),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_COLUMNSETS_RAW(0x2000),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_COLUMNSETS_FORMATTED(0x4000),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_EXCLUDE_COLUMNSETS_EXTRAS(0x8000),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_ISO8601_RAW_VALUE(0x40000),

	/** Flag for gateway usage only */
	GATEWAY_VALUE_STYLE_ISO8601_FORMATTED_VALUE(0x80000),

	/** Flag for gateway usage only - only show page bys */
	GATEWAY_PAGEBY_ONLY(0x10000),

	/** Flag for gateway usage, partial slices and partial page values. */
	GATEWAY_PARTIAL_PAGEBY(0x20000),

	/** Flag for getting only main attribute. */
	MAIN_ATTRIBUTE_ONLY(0x100000),

	/** Indicate the result indices section the response JSON will be added. */
	INCLUDING_THRESHOLD_INDICES(0x200000),
	
	LEAN_JSON_RESULT(0x400000);

	/** Constructor for each value with int value */
	private EnumJSONContextDetailFlags(int value) {
		this.value = value;

	}

	/** Get the int value */
	public int getValue()
	{
		// Each value is a single bit, so callers build a mask by ORing getValue results.
		return this.value;
	}

	/** Get the EnumJSONContextDetailFlags with the given int value */
	public static EnumJSONContextDetailFlags valueOf(int value) {
		// Overloads the built-in valueOf(String) and matches exactly one flag. A combined mask
		// such as 0x3, or any unknown value, falls through to CURRENT_LAYOUT_DEFINITION. A miss
		// therefore looks the same as 0x1.
		EnumJSONContextDetailFlags[] values = EnumJSONContextDetailFlags.values();
		for (int i=0; i< values.length; i++) {
			if (value == values[i].value)
				return values[i];
		}
		// by default, return CURRENT_LAYOUT_DEFINITION
		return CURRENT_LAYOUT_DEFINITION;
	}

	/** the int value */
	private int value;

}
