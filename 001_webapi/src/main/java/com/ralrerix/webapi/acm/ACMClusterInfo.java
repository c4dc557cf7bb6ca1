/*
 * Identifies a cluster machine by name and port, with an application type carried along. The
 * constructor resolves the given machine through the admin cluster-node lookup to its node name.
 * If the lookup returns null or throws, the name is kept as given. Equality and hashing ignore the
 * application type.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;
import java.util.Objects;

public class ACMClusterInfo {
	public final String mMachineName;
	public final Integer mMachinePort;
	public final int mApplicationType;
    private static final int DEFAULT_PORT_NUMBER = 34952;
	
	public ACMClusterInfo(String machine, int port, int applicationType) {
		// Use machine NAME rather than specified in connection
		String machineName = machine;
		try {
			IDSSXMLClusterNode clusterNode = DSSXMLClassFactory.getAdminInstance().FindClusterNode(machine);

			if (clusterNode != null) {
				machineName = clusterNode.getNodeName();
			}
		} catch (MSTRWebAPIException e) {
			// Just use machine as specified
		}
		this.mMachineName = machineName;
		this.mMachinePort = port;
		mApplicationType = applicationType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ACMClusterInfo) {
			ACMClusterInfo other = (ACMClusterInfo) obj;
			// A port of 0 counts as 34952, so ("HostA", 0) equals ("hosta", 34952).
			Integer thisPort = mMachinePort == 0 ? DEFAULT_PORT_NUMBER : mMachinePort;
			Integer otherPort = other.mMachinePort == 0 ? DEFAULT_PORT_NUMBER : other.mMachinePort;
			return this.mMachineName.equalsIgnoreCase(other.mMachineName) && thisPort.equals(otherPort);
		}
		return false;
	}

	@Override
	public int hashCode() {
		Integer port = mMachinePort == 0 ? DEFAULT_PORT_NUMBER : mMachinePort;
		// Lowercasing makes names that differ only in case hash alike, in line with
		// equalsIgnoreCase.
		String name = mMachineName == null ? null : mMachineName.toLowerCase(Locale.ROOT);
		return Objects.hash(name, port);
	}
}
