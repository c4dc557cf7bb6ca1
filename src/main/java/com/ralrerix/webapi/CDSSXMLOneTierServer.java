/*
 * Implements IDSSXMLOneTierServer with no state and no methods beyond a package-private
 * constructor.
 */
package com.ralrerix.webapi;

class CDSSXMLOneTierServer implements IDSSXMLOneTierServer
{
    CDSSXMLOneTierServer()
    {
    }
}
