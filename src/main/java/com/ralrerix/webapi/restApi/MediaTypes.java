/*
 * Lists the media-type strings the REST client knows and maps a string back to its constant.
 */
package com.ralrerix.webapi.restApi;

public enum MediaTypes {

    APPLICATION_XML("application/xml"),
    APPLICATION_JSON("application/json"),
    APPLICATION_OCTET_STREAM("application/octet-stream"),
    TEXT_PLAIN("text/plain"),
    TEXT_XML("text/xml"),
    MEDIA_TYPE_WILDCARD("*");
    private String value;

    MediaTypes(String value)
    {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static MediaTypes getEnumConstantByValue(String value) {
        for(MediaTypes mediaTypes : MediaTypes.values()) {
            if(mediaTypes.getValue().equals(value))
                return mediaTypes;
        }
        // The match is exact and case-sensitive, so any unmatched value, including null or
        // "text/html", falls back to APPLICATION_JSON.
        return APPLICATION_JSON;
    }



}
