/*
 * Holds the body of a push notification: the element to show, a map of data, and optional
 * priority, collapse key, time to live and extra properties. Priority, collapse key and time to
 * live are kept as strings. validate requires only the element and passes its checks on to
 * PushNotificationElement.validate; the other fields are not checked here.
 */
package com.ralrerix.webapi.paramsobject;

import java.util.Map;

public class PushNotificationPayload {
    private PushNotificationElement pushNotificationElement;
    private Map<String, String> data;
    private String priority;
    private String collapseKey;
    private String timeToLive;
    private Map<String, String> extraProperties;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public PushNotificationPayload() {
    }

    public PushNotificationPayload(PushNotificationElement pushNotificationElement,
                                   Map<String, String> data, String priority, String collapseKey, String timeToLive,
                                   Map<String, String> extraProperties) {
        // Delegates element and data to the two-argument constructor, then sets the optional
        // fields.
        this(pushNotificationElement, data);
        this.priority = priority;
        this.collapseKey = collapseKey;
        this.timeToLive = timeToLive;
        this.extraProperties = extraProperties;
    }


    public PushNotificationPayload(PushNotificationElement pushNotificationElement,
                                   Map<String, String> data) {
        // Both maps are stored by reference, not copied.
        this.pushNotificationElement = pushNotificationElement;
        this.data = data;
    }

    public void validate() throws Exception {
        // A null element throws with a message; a present one runs its own checks, whose
        // exceptions pass up unchanged.
        if (this.pushNotificationElement != null) {
            this.pushNotificationElement.validate();
        } else {
            throw new Exception("You need to provide a push notification element");
        }
    }

    public PushNotificationElement getPushNotificationElement() {
        return pushNotificationElement;
    }

    public void setPushNotificationElement(PushNotificationElement pushNotificationElement) {
        this.pushNotificationElement = pushNotificationElement;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public String getTimeToLive() {
        return timeToLive;
    }

    /**
     * Time to live is kept as a string; no format or range is checked here.
     */
    public void setTimeToLive(String timeToLive) {
        this.timeToLive = timeToLive;
    }

    public Map<String, String> getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(Map<String, String> extraProperties) {
        this.extraProperties = extraProperties;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Maps are printed with their own toString, and a null map or string shows as null.
        return "PushNotificationPayload{" +
                "pushNotificationElement=" + pushNotificationElement +
                ", data=" + data +
                ", priority='" + priority + '\'' +
                ", collapseKey='" + collapseKey + '\'' +
                ", timeToLive='" + timeToLive + '\'' +
                ", extraProperties=" + extraProperties +
                '}';
    }
}
