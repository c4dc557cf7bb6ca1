/*
 * Loads trace-log settings and an MSID timeout from ACMWebConf.xml into a lazily created
 * singleton, reading the file once when the first instance is built. The file is looked up in the
 * parent of the folder that holds this class's code source. Four Log fields start with defaults
 * and are replaced by matching entries found under Log elements, and the MsidTimeout text sets
 * mMsidTimeout. Read and parse failures are logged at INFO and keep the values held at that point.
 * Each Log writes through the static WriteStringToFile helper.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACMConfiguration {
    /**
     * Stays 0 when the file or its MsidTimeout element is absent or cannot be read.
     */
    public int mMsidTimeout = 0;
     
    /**
     * Every default log is off with an empty file name; only RefreshTrace defaults to appending.
     */
    public Log mRefreshTrace = new Log("RefreshTrace", false, "", true);
    public Log mCallTrace = new Log("CallTrace", false, "", false);
    public Log mConnectionTrace = new Log("ConnectionTrace", false, "", false);
    public Log mCommandTrace = new Log("CommandTrace", false, "", false);
    
    private static ACMConfiguration sConfiguration;

    /**
     * Private constructor; use getInstance() to obtain the configuration.
     */
    private ACMConfiguration(){
        super();
        // Reading happens in the constructor, so the first getInstance call does the file and XML
        // work.
        readSetupFile();
    }

    /**
     * Get the ACM configuration object (singleton).
     * 
     * @return an ACMConfiguration object.
     */
    public static synchronized ACMConfiguration getInstance(){
        // Synchronized, so concurrent first calls still build and read only one instance.
        if(sConfiguration == null){
            sConfiguration = new ACMConfiguration();
        }
        return sConfiguration;
    }
    
    /**
     * Retrieves the full path to the folder that contains this jar file.
     * @return the folder which contains this jar file.
     */
    private File getFolderOfJar() throws MSTRWebAPIException {
    	try {
            // Location of the jar or class folder this class was loaded from, with URI escapes
            // decoded by getPath.
            String jarPath = ACMConfiguration.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
    		String folderPath = new File(jarPath).getParentFile().getPath();
            return new File(folderPath);
    	} catch (URISyntaxException e) {
    		throw new ACMException("Trace file not found. Using defaults.");
    	}
    }

    /**
     * reads a file (ACMWebConf.xml) containing configuration information for
     * ACM and writes this information to an ACMConfiguration object. The
     * configuration information includes the names and status (on or off) of
     * various logs and the MSID timeout.
     */
    private void readSetupFile() {
        String inputXML = "";
        try {
            File jarDir = getFolderOfJar();
            // One level above the jar's folder: a jar at /a/lib/x.jar gives folder /a/lib, so
            // /a/ACMWebConf.xml is read.
            String path = jarDir.getParent();
            inputXML = ReadStringFromFile(path + File.separator + "ACMWebConf.xml");
        } catch  (MSTRWebAPIException e) {
        	ACMException ex = new ACMException("Cannot read ACMWebConf.xml. Using defaults. " + e.getLocalizedMessage());
            com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
            return;
        } catch (Throwable e) {
        	ACMException ex = new ACMException("Cannot read ACMWebConf.xml. Using defaults. " + e.getLocalizedMessage());
            com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
            return;
        }
        
        try {
            Element root = DOMSupport.newInstance().parse(inputXML).getDocumentElement();

            // Matches Log elements at any depth below the root, not only direct children.
            NodeList logs = root.getElementsByTagName("Log");
            for (int j = 0; j < logs.getLength(); j++) {
                Node currentNodeJ = logs.item(j); // this is one Log
                // (RefreshTrace etc)
                if (currentNodeJ.getNodeName().equals("Log")) {
                    NodeList pointError = currentNodeJ.getChildNodes();

                    // the elements of pointError should be the actual
                    // log instances
                    for (int k = 0; k < pointError.getLength(); k++) {
                        Node currentNodeK = pointError.item(k);
                        // Skips text and comment nodes such as the whitespace between child
                        // elements.
                        if (currentNodeK.getNodeType() == Node.ELEMENT_NODE) {
                            Log anEntry = new Log(currentNodeK);

                            // The child element's name, in any case, picks the field; unknown
                            // names are ignored and a later entry with the same name replaces an
                            // earlier one.
                            if (anEntry.mLogName.equalsIgnoreCase("RefreshTrace")) {
                                this.mRefreshTrace = anEntry;
                            } else if (anEntry.mLogName.equalsIgnoreCase("CallTrace")) {
                                this.mCallTrace = anEntry;
                            } else if (anEntry.mLogName.equalsIgnoreCase("ConnectionTrace")) {
                                this.mConnectionTrace = anEntry;
                            } else if (anEntry.mLogName.equalsIgnoreCase("CommandTrace")) {
                                this.mCommandTrace = anEntry;
                            }
                        }
                    }
                }
            }

		// read the msidTimeout configuration parameter
		NodeList msidTimeout = root.getElementsByTagName("MsidTimeout");
		// Every MsidTimeout element is applied in document order, so the last one wins.
		for (int j = 0; j < msidTimeout.getLength(); j++) {
			Node currentNodeJ = msidTimeout.item(j);
			if (currentNodeJ.getNodeName().equals("MsidTimeout")) {
				NodeList pointError = currentNodeJ.getChildNodes();
				String timeoutValue = null;
				// Only the first child is read; for the text in <MsidTimeout>30</MsidTimeout> this
				// gives 30, while surrounding whitespace makes parseInt throw.
				Node currentNodeK = pointError.item(0);
				if (currentNodeK != null)
					timeoutValue = currentNodeK.getNodeValue();
				if (timeoutValue != null)
					mMsidTimeout = Integer.parseInt(timeoutValue);
			}
		}
        } catch  (XMLSupportException | NumberFormatException e) {
        	ACMException ex = new ACMException("Cannot parse ACMWebConf.xml. Using defaults. " + e.getLocalizedMessage());
            com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ex);
            return;
        }
    }

    /**
     * Reads the whole content of the given file.
     * 
     * @throws MSTRWebAPIException
     */
    public static String ReadStringFromFile(String filename) throws MSTRWebAPIException {
        // The comparison with "" is a non-empty test, so an empty name takes the else branch.
        if (filename != null && filename.compareToIgnoreCase("") != 0) {
            String inputLine;
            StringBuffer sb = new StringBuffer();

            try {
                File log = new File(filename);
                try (FileReader in = new FileReader(log); BufferedReader br = new BufferedReader(in);){
                    // readLine drops line terminators, and each line is re-terminated with the
                    // platform separator, so the result always ends with one even if the file did
                    // not.
                    while ((inputLine = br.readLine()) != null)	{
                        sb.append(inputLine);
                        sb.append(System.getProperty("line.separator"));
                    }
                }
            } catch (FileNotFoundException e) {
                throw new ACMException("Error in ReadStringFromFile: " + filename
                        + " does not exist. " + e.getLocalizedMessage());
            } catch (IOException e) {
                throw new ACMException("Error in ReadStringFromFile: " + filename
                        + " does not exist. " + e.getLocalizedMessage());
            } catch (Throwable e) {
                throw new ACMException("Error in ReadStringFromFile: " + filename
                        + " does not exist. " + e.getLocalizedMessage());
            }

            return sb.toString();
        } else {
            // The assertion fires only when assertions are enabled; the exception is thrown either
            // way.
            assert (false);
            throw new ACMException("ReadStringFromFile: The file name cannot be null.");
        }
    }

    /**
     * Writes the content to the given file, optionally appending it.
     * 
     * @throws MSTRWebAPIException
     */
    public static void WriteStringToFile(String filename, String content, boolean bAppend) throws MSTRWebAPIException {
        if (filename != null && filename.compareToIgnoreCase("") != 0) {
            // Empty content is rejected by throwing, so a Log asked to write "" drops it through
            // its caught exception.
            if (content != null && content.compareToIgnoreCase("") != 0) {
                String inputLine;

                try {
                    File log = new File(filename);
                    try (FileWriter out = new FileWriter(log, bAppend);
                            BufferedWriter bw = new BufferedWriter(out);) {
                        // The length is read after the writer opens; append mode keeps existing
                        // bytes, so a separator is added only when the file already has content,
                        // while overwrite mode truncates to 0 and adds none.
                        if (bAppend && log.length() > 0) {
                            inputLine = System.getProperty("line.separator");
                            bw.write(inputLine);
                        }

                        bw.write(content);
                    }
                } catch (FileNotFoundException e) {
                    throw new ACMException("Could not write to file " + filename + ". "
                            + e.getLocalizedMessage());
                } catch (IOException e) {
                    throw new ACMException("Could not write to file " + filename + ". "
                            + e.getLocalizedMessage());
                } catch (Throwable e) {
                    throw new ACMException("Could not write to file " + filename + ". "
                            + e.getLocalizedMessage());
                }
            } else {
                assert (false);
                throw new ACMException("AppendStringToFile: The content cannot be null.");
            }
        } else {
            assert (false);
            throw new ACMException("AppendStringToFile: The file name cannot be null.");
        }
    }

    /**
     * Settings for one trace log: its name, whether it is on, the target file and whether writes
     * append or overwrite.
     */
    public static class Log {
        public String mLogName;
        public boolean mOnOff;
        public String mFileName;
        public boolean mAppend;
        
        public Log(String logName, boolean onOff, String fileName, boolean append) {
            this.mLogName = logName;
            this.mOnOff = onOff;
            this.mFileName = fileName;
            this.mAppend = append;
        }

        /**
         * The element's own name becomes the log name; a Status attribute equal to On in any case
         * turns the log on, and FileName and Append children supply the rest.
         */
        public Log(Node currentNodeK) {
            org.w3c.dom.Node onOffNode;

            this.mLogName = currentNodeK.getNodeName();
            onOffNode = currentNodeK.getAttributes().getNamedItem("Status");
            if (onOffNode != null) {
                this.mOnOff = onOffNode.getNodeValue().equalsIgnoreCase("On");
            } else {
                this.mOnOff = false;
            }
            
            String fileName = "";
            // Without an Append child the log appends, and without a FileName child the file name
            // stays empty.
            boolean append = true;

            NodeList logFile = currentNodeK.getChildNodes();
            for (int m = 0; m < logFile.getLength(); m++) {
                Node currentNodeM = logFile.item(m);
                
                if (currentNodeM.getNodeName().equalsIgnoreCase("FileName")) {
                	Node fileNameText = currentNodeM.getChildNodes().item(0);
                	// An empty FileName element has no text child and gives "".
                	fileName= fileNameText != null ? fileNameText.getNodeValue() : null;
                	if (fileName == null) {
                		fileName = "";
                	}
                }
                else if (currentNodeM.getNodeName().equalsIgnoreCase("Append")) {
                    Node appendText = currentNodeM.getChildNodes().item(0);
                    String appendStr = appendText != null ? appendText.getNodeValue() : null;
                    if (appendStr != null) {
                    	// Any text other than true, in any case, switches appending off.
                    	append = appendStr.equalsIgnoreCase("true");
                    }
                }
            }
            
            this.mFileName = fileName;
            this.mAppend = append;        
        }

        /**
         * logs data to a file but only if a log is turned on. This is a
         * flexibile method of printing out any string data to any file. If the
         * file does not exist it will be created.
         */
        public void log(String message) {
            if (mOnOff) {
                try {
                    // Write failures are caught and dropped, so logging never raises an error to
                    // the caller.
                    WriteStringToFile(mFileName, message, mAppend);
                } catch (MSTRWebAPIException e) {
                }
            }
        }
        
        /**
         * Adds the current time since midnight in seconds as an entry to each line before logging the message
         * @param message
         */
        public void logWithNow(String message) {
            if (mOnOff) {
                try {                    
                    StringBuffer sb = new StringBuffer(message);
                    // At 01:02:05 this builds the text Now="3725" with a leading space.
                    String now = " Now=\"" +Integer.toString(getSecondsSinceMidnight(Calendar.getInstance())) + "\"";

                    //the new text will be inserted before the '>'
                    int gtLocation = sb.indexOf(">");
                    if (gtLocation >= 0) {
                        // Replacing an empty range inserts the text, so <Call a="1"> becomes <Call
                        // a="1" Now="3725">; a message with no '>' is written unchanged.
                        sb.replace(gtLocation, gtLocation, now);
                    }
                    
                    WriteStringToFile(mFileName, sb.toString(), mAppend);
                } catch (MSTRWebAPIException e) {
                }
            }
        }
        /**
         * Returns the number of seconds since midnight from the given time data
         * @param ct
         */
        public static int getSecondsSinceMidnight(Calendar ct) {
            // Midnight of the current day in the default time zone.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);

            Calendar mark = ct;
            // The millisecond difference is cast to int before dividing by 1000, so 01:02:05.500
            // gives 3725500 ms and then 3725; a ct from an earlier day gives a negative result.
            return (int)(mark.getTimeInMillis() - midnight.getTimeInMillis()) / 1000;
        }
    }
}
