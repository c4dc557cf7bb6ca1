/*
 * Builds an XML description of the host (machine identifier, OS name and version, processor count
 * with its source, and JRE version and vendor) and sends it to the server as a single command over
 * a checked-out cluster connection. sendLicenseInformation wraps the XML from
 * getLicenseInformationXML in a command, sends it and reads the reply. A negative result code or
 * any Throwable only produces a warning log, so callers never see a failure.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * The purpose of this class is to abstract out operations involved in License Management.
 *   
 */
class WebLicenseManagementHelper {
	
    private static final String CLASSNAME = WebLicenseManagementHelper.class.getName();

    /**
     * Setup XML for the machine information and submit it to the IServer.
     */
    static void sendLicenseInformation(CDSSXMLClusterNode.CheckoutConnection connection) {
    	final String METHOD = "sendLicenseInformation";
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, METHOD, "ENTRY", connection.mConnection);
        }
	    try { 
	        CDSSMsg msg = CDSSMsg.getInstance(); 

			CDSSXMLCommand cmd 				= new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.Node(getLicenseInformationXML());
			cmd.CloseCommand();
			
		    msg.setEncoding("UnicodeLittleUnmarked");
		    cmd.SendandReceive(null, 0, connection, msg, 0); 
		    // MsgBegin must run before getResultCode and UnPackString read the reply.
		    msg.MsgBegin(); 
		    
		    // On a negative result, the string unpacked from the reply is logged and the method
		    // still returns normally.
		    if ( msg.getResultCode() < 0) {
                Log.logger.logp(Level.WARNING, CLASSNAME, METHOD, msg.UnPackString());
		    }
		} catch (Throwable t) {
            // Catching Throwable also swallows Errors, so a failed license send cannot abort the
            // caller.
            Log.logger.logp(Level.WARNING, CLASSNAME, METHOD, "Error sending license information to the server", t);
		} finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.FINER, CLASSNAME, METHOD, "RETURN");
            }
		}
    }

    /**
     * Creates the xml describing the machine's information.  This includes the machine identifier,
     * OS, processor count and JRE details.
     */
	private static String getLicenseInformationXML() {
		LicenseInfo licenseInfo = LicenseInfo.getInstance();
		LicenseInfo.ProcessorCount procCount = licenseInfo.getProcessorCount();
		
        XMLBuilder xmlBuilder = new XMLBuilder();
        // Each child below is closed with closeElement before the next opens, and closeAll at the
        // end closes jre and both enclosing elements.
        xmlBuilder.addChild("web_license_info");
        xmlBuilder.addChild("machine_info");
        xmlBuilder.addChild("address");
        xmlBuilder.addText(licenseInfo.getMachineIdentifier());
        xmlBuilder.closeElement();
        xmlBuilder.addChild("os_name");
        xmlBuilder.addText(licenseInfo.getOSName());
        xmlBuilder.closeElement();
        xmlBuilder.addChild("os_version");
        xmlBuilder.addText(licenseInfo.getOSVersion());
        xmlBuilder.closeElement();
        xmlBuilder.addChild("processor_count");
        xmlBuilder.addAttribute("source", procCount.getSource());
        // The count is numeric, so it is converted with String.valueOf before being added as text.
        xmlBuilder.addText(String.valueOf(procCount.getCount()));
        xmlBuilder.closeElement();
        xmlBuilder.addChild("jre");
        xmlBuilder.addAttribute("version", licenseInfo.getJavaVersion());
        xmlBuilder.addAttribute("vendor", licenseInfo.getJavaVendor());
        xmlBuilder.closeAll();
        
        return xmlBuilder.getBuffer().toString();
	}
    
}
