package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

/**
 * Used to detect the presence of prompt answers from the server.  
 * Only the "pct" attribute of the <rsc> element is checked.
 *
 */
class HasPromptAnswerHandler extends AbstractHandler
{
	private static final String CLASS_NAME = "com.ralrerix.webapi.HasPromptAnswerHandler";

	private boolean hasPromptAnswer = false;
    
    // Default construct
    public HasPromptAnswerHandler() {}
    
    @Override
    protected void doStartElement(String namespaceURI, String localName,
			String qName, AttributesXt atts) throws Exception {

		// Each rsc element overwrites the flag, so with several the last one decides. A missing
		// pct counts as 0, giving false.
		if ("rsc".equals(localName)) {
			 // Check if the value of atrribute is gt 0, if gt 0 set hasPromptAnswer to true, else false.
	           if(atts.getIntValue("pct", 0)> 0)
	          	  this.hasPromptAnswer = true;
	           else
	        	  this.hasPromptAnswer = false;
		}
		
	}
	
    /**
    * 
    * @param xml
    * @return true if the <rsc> element has a prompt count greater than 0, else false
    */
      boolean hasPromptAnswer(final String xml) {
    	  // Parse errors are logged and swallowed. The result is then whatever was set before the
    	  // error, or false if no rsc was read.
    	  try
        {
        	SAXSupport.getInstance().parse(xml, this);
        }
        catch (Exception e) // Ignore parsing exception
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "hasPromptAnswer", "Error while parsing the prompt answer",e);
        }

    	  // The flag is never reset, so reusing an instance on XML without rsc returns the
    	  // previous answer.
    	  return this.hasPromptAnswer;
     }

	@Override
	protected void doEndElement(String namespaceURI, String localName,
			String qName) throws Exception {
	}

}
