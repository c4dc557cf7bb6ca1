package com.ralrerix.webapi;

/**
 * The clusters known to the admin, as returned by IDSSXMLAdmin.GetClusters().
 */
public interface IDSSXMLClusters {
}
