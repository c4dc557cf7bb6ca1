/*
 * Declares calls that fetch VLDB property sets for a document or report instance, given object and
 * instance IDs and a list of property set constants.
 */
package com.ralrerix.webapi.rest.messages;

import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.rest.swagger.model.PropertySetInfos;

import java.util.List;

public abstract interface Messages {

    PropertySetInfos getVLDBPropertiesFromDocumentInstance (String documentId, String instanceId, List<Integer> propertySetConstant)  throws MSTRWebAPIException;

    PropertySetInfos getVLDBPropertiesFromReportInstance (String reportId, String instanceId, List<Integer> propertySetConstant)  throws MSTRWebAPIException;

}
