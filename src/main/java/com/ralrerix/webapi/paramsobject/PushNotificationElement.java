package com.ralrerix.webapi.paramsobject;

import java.util.Map;

/**
 * The visible part of a push notification: title, body, icon and extra properties, each sent as a tag
 * of the notification. Fields are mutable and stored as given.
 */
public class PushNotificationElement {
    private String title;
    private String body;
    private String icon;
    private Map<String, String> extraProperties;

    public PushNotificationElement() {
    }

    public PushNotificationElement(String title, String body, String icon) {
        this(title, body, icon, null);
    }

    public PushNotificationElement(String title, String body, String icon, Map<String, String> extraProperties) {
        this.title = title;
        this.body = body;
        this.icon = icon;
        this.extraProperties = extraProperties;
    }

    /**
     * A notification needs a title or a body; icon and extraProperties are optional.
     */
    public void validate() throws Exception {
        if ((this.title == null || this.title.isEmpty()) && (this.body == null || this.body.isEmpty())) {
            throw new Exception("You need to provide a title or a body for the push notification");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Map<String, String> getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(Map<String, String> extraProperties) {
        this.extraProperties = extraProperties;
    }

    @Override
    public String toString() {
        return "PushNotificationElement{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", icon='" + icon + '\'' +
                ", extraProperties=" + extraProperties +
                '}';
    }
}
