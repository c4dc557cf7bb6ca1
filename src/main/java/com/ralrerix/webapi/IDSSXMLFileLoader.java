/*
 * Declares loading a message's graph image and saving it to a named file. A loaded image is either
 * returned as bytes, returned together with a status out-parameter, or pushed to an
 * IContentConsumer.
 */
package com.ralrerix.webapi;

/**
 * Loading and saving of graph images.
 */
public interface IDSSXMLFileLoader {

	/**
	 * Throws unless the graph is ready.
	 */
	public byte[] LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType,
			String optionsNode) throws MSTRWebAPIException;

	/**
	 * Also takes an IntWrapper status out-parameter.
	 */
	public byte[] LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType,
			String optionsNode, IntWrapper status) throws MSTRWebAPIException;

	public void LoadGraph(String sessionId, String messageId, String graphNode, int stateId, int imageType,
			String optionsNode, IContentConsumer consumer) throws MSTRWebAPIException;

	public void SaveGraph(String sessionId, String messageId, String fileName, String graphNode, int stateId,
			int imageType, String optionsNode) throws MSTRWebAPIException;
}
