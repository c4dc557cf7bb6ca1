/*
 * Keeps clusters in the order Add receives them; Add appends each one as given, duplicates and
 * null included.
 */
package com.ralrerix.webapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of the clusters returned by CDSSXMLAdmin.GetClusters().
 */
class CDSSXMLClusters implements IDSSXMLClusters
{
    private final List<CDSSXMLCluster> mClusters = new ArrayList<>();

    CDSSXMLClusters()
    {
    }

    void Add(CDSSXMLCluster cluster)
    {
        mClusters.add(cluster);
    }
}
