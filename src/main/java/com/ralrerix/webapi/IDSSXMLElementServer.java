/*
 * Declares element browsing: GetElements and GetElementsEx read a block of an attribute's
 * elements, bounded by blockBegin and blockCount, and GetHierarchy reads a dimension's hierarchy
 * to a number of levels.
 */
package com.ralrerix.webapi;

/**
 * Browsing of attribute elements and hierarchies.
 */
public interface IDSSXMLElementServer {

	public String GetElements(String sessionId, String attributeId, String firstNode, String secondNode, String thirdNode,
			String fourthNode, int flags, int blockBegin, int blockCount) throws MSTRWebAPIException;

	/**
	 * Same as GetElements, plus a fifth node string.
	 */
	public String GetElementsEx(String sessionId, String attributeId, String firstNode, String secondNode,
			String thirdNode, String fourthNode, int flags, int blockBegin, int blockCount, String fifthNode)
			throws MSTRWebAPIException;

	public String GetHierarchy(String sessionId, String dimensionId, String attributeId, String nodeXml, int flags,
			int levels, int blockCount) throws MSTRWebAPIException;
}
