/*
 * Holds a machine name, port and application type, with equality and hashing that treat port 0 as
 * the default port 34952 and ignore the application type.
 */
package com.ralrerix.webapi.acm;

import java.util.Objects;

public class ACMClusterInfo {
	
	public ACMClusterInfo(String machineName, int machinePort, int applicationType) {
		super();
		mMachineName = machineName;
		mMachinePort = machinePort;
		mApplicationType = applicationType;
	}
	public final String mMachineName;
	/**
	 * Boxed from the int argument, so ports are compared with equals rather than by reference.
	 */
	public final Integer mMachinePort;
	public final int mApplicationType;
	
	private static final int DEFAULT_PORT_NUMBER = 34952;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ACMClusterInfo))
			return false;
		ACMClusterInfo ti = (ACMClusterInfo) obj;
		
		// For example, ports 0 and 34952 compare equal here, and hashCode maps both to the same
		// value to stay consistent.
		Integer effectivePort  = (this.mMachinePort == 0 ? DEFAULT_PORT_NUMBER : this.mMachinePort);
		Integer tiEffectivePort =  (ti.mMachinePort == 0 ? DEFAULT_PORT_NUMBER : ti.mMachinePort);
		return this.mMachineName.equals(ti.mMachineName)
				&& effectivePort.equals(tiEffectivePort);
	}
	@Override
	public int hashCode() {
		Integer efectivePort = (this.mMachinePort == 0 ? DEFAULT_PORT_NUMBER : this.mMachinePort);
		return Objects.hash(this.mMachineName, efectivePort);
	}
}
