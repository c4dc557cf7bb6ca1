/*
 * An empty IDSSXMLMDXCubeServer implementation, with only a package-private constructor.
 */
package com.ralrerix.webapi;

class CDSSXMLMDXCubeServer implements IDSSXMLMDXCubeServer
{
    CDSSXMLMDXCubeServer()
    {
    }
}
