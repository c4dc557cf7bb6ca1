package com.ralrerix.webapi.restApi;

import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This interface serves as a foundational component for executing requests
 * through an `IServerRestClientCluster` object, facilitating operations
 * across an I-Server cluster.
 */
public interface IServerRestClientClusterBase
{
	/**
	 * Executes operations on the I-Server cluster using the provided
	 * `IServerRestClientCluster` object.
	 *
	 * @param restClientCluster the `IServerRestClientCluster` object that
	 *                          facilitates REST API calls to the I-Server
	 *                          cluster
	 * @return a `StringFormatAndErrorData` object containing the results of
	 * the operations.
	 * @throws MSTRWebAPIException if there is an error during the operation
	 *                             execution.
	 */
	IDSSXMLObjectServer.StringFormatAndErrorData execute (IServerRestClientCluster restClientCluster)
			throws MSTRWebAPIException;
}
