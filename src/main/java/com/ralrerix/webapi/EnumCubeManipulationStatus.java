package com.ralrerix.webapi;

/**
 * This enum string defines status of a cube manipulation request in IDssXmlModelInfo::GetCubeManipulationStatus(see
 * also IDssXmlCube::m_manipulationStatusType).
 */
public interface EnumCubeManipulationStatus
{
    /** No manipulation applied. */
    public static final int ManipulationReserved = 0;
    
    /** There is a manipulation request, whether the manipulation was actually done or not is unknown. */
    public static final int ManipulationRequestReceived = 1;
    
    /** The manipulation was done through IDssXmlModelInfo::Manipulate. */
    public static final int ManipulationDoneSuccess = 2;
    
    /** Manipulation failed through IDssXmlModelInfo::Manipulate. */
    public static final int ManipulationDoneFailed = 3;
    
    /** Manipulation failed to start.*/
    public static final int ManipulationRequestHandlingFailed = 4;
}
