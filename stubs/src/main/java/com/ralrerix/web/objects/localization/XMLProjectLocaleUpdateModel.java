// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.objects.localization;

/**
 * A change to a project's locales, as the web layer passes it: the locale-update XML the web
 * layer built. The library sends its string form as the content of the set-project-locales command.
 */
public class XMLProjectLocaleUpdateModel {
	private final String xml;

	public XMLProjectLocaleUpdateModel(String xml) {
		this.xml = xml;
	}

	/** The locale-update XML. */
	@Override
	public String toString() {
		return xml == null ? "" : xml;
	}
}
