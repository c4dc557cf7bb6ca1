/*
 * Enum of external notification kinds, each carrying a fixed int code, with a reverse lookup from
 * code to constant.
 */
package com.ralrerix.webapi;

public enum EnumDSSXMLExternalNotificationType {
	
	DssXmlNotificationTypeReserved(0x0000),
	DssXmlNotificationTypeDossierCommentPushNotification(0x0001),  // dossier comment push notifications for Mobile
	DssXmlNotificationUserCreationEmailNotification(0x0002),
	DssXmlNotificationDossierPublicationEmailNotification(0x0003);
	
	private int value;
	
	private EnumDSSXMLExternalNotificationType (int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Scans values() in order; an unknown code such as 7 returns DssXmlNotificationTypeReserved,
	 * never null, so callers cannot tell it from a real 0.
	 */
	public static EnumDSSXMLExternalNotificationType getEnumConstantByValue(int value) {
		for(EnumDSSXMLExternalNotificationType item : EnumDSSXMLExternalNotificationType.values()) {
			if(item.getValue() == value) return item;
		}
		return DssXmlNotificationTypeReserved;
	}

}
