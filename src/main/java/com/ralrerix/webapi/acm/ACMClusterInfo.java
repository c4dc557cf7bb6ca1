/*
 * Identifies a cluster machine by host name and port, resolving the name through the admin cluster
 * lookup when constructed. Equality and hashing use only the machine name, compared without case,
 * and the port; the cluster name and application type play no part.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.ACMSDKHelpers;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Objects;

public class ACMClusterInfo {
    public final int mApplicationType;
    public final String mClusterName;
    public final String mMachineName;
    public final Integer mMachinePort;

    public ACMClusterInfo(String machineName, int machinePort, String clusterName, int applicationType) {
        String realMachineName = machineName;

        try {
            // If the lookup throws or finds no node, the machine name is kept exactly as the
            // caller passed it.
            IDSSXMLClusterNode node = DSSXMLClassFactory.getAdminInstance().FindClusterNode(machineName, machinePort);
            if (node != null) {
                realMachineName = node.getNodeName();
            }
        } catch (MSTRWebAPIException e) {
        }

        this.mMachineName = realMachineName;
        this.mMachinePort = machinePort;
        this.mClusterName = clusterName;
        this.mApplicationType = applicationType;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ACMClusterInfo)) {
            return false;
        } else {
            ACMClusterInfo clusterInfo = (ACMClusterInfo)obj;
            return this.mMachineName.equalsIgnoreCase(clusterInfo.mMachineName) && ACMSDKHelpers.portCompare(this.mMachinePort, clusterInfo.mMachinePort);
        }
    }

    public int hashCode() {
        Integer machinePort = ACMSDKHelpers.portResolve(this.mMachinePort);
        return Objects.hash(new Object[]{caseKey(this.mMachineName), machinePort});
    }

    private static String caseKey(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder key = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            // Upper-casing then lower-casing each char mirrors the per-character test
            // equalsIgnoreCase applies, so names that equals treats as the same, such as "HostA"
            // and "hosta", give the same hash key.
            key.append(Character.toLowerCase(Character.toUpperCase(name.charAt(i))));
        }
        return key.toString();
    }
}
