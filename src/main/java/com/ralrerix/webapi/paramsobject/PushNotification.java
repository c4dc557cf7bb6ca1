/*
 * Holds the parameters of one push notification request: a delivery type, the user or group ids to
 * target, an object id, a background flag and a payload. The empty constructor and the setters let
 * the fields be filled one by one. validate checks the required parts and hands the payload check
 * on to PushNotificationPayload.validate.
 */
package com.ralrerix.webapi.paramsobject;

import java.util.List;

public class PushNotification {
    private int deliveryType;
    private List<String> userOrGroupIds;
    private String objectId;
    private boolean background;
    private PushNotificationPayload pushNotificationPayload;

    /**
     * Leaves every field at its default: null list, object id and payload, delivery type 0 and
     * background false.
     */
    public PushNotification() {
    }

    public PushNotification(int deliveryType, List<String> userOrGroupIds, String objectId,
                            PushNotificationPayload pushNotificationPayload) {
        // The four-argument form sets background to false.
        this(deliveryType, userOrGroupIds, objectId, false, pushNotificationPayload);
    }

    public PushNotification(int deliveryType, List<String> userOrGroupIds, String objectId, boolean background, PushNotificationPayload pushNotificationPayload) {
        this.deliveryType = deliveryType;
        // The list and payload are stored as given, so later changes the caller makes to the same
        // list show through here.
        this.userOrGroupIds = userOrGroupIds;
        this.pushNotificationPayload = pushNotificationPayload;
        this.objectId = objectId;
        this.background = background;
    }

    public void validate() throws Exception {
        // Throws when the id list is null or empty; this check runs first, so a missing id list is
        // reported before a missing payload.
        if (this.userOrGroupIds == null || this.userOrGroupIds.size() <= 0) {
            throw new Exception("You need to provide at least one user or group id");
        }
        if (this.pushNotificationPayload != null) {
            // A present payload is checked further, which in turn requires a push notification
            // element; any exception it throws passes up unchanged.
            this.pushNotificationPayload.validate();
        } else {
            throw new Exception("You need to provide a push notification payload");
        }
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public List<String> getUserOrGroupIds() {
        return userOrGroupIds;
    }

    public void setUserOrGroupIds(List<String> userOrGroupIds) {
        this.userOrGroupIds = userOrGroupIds;
    }

    public PushNotificationPayload getPushNotificationPayload() {
        return pushNotificationPayload;
    }

    public void setPushNotificationPayload(PushNotificationPayload pushNotificationPayload) {
        this.pushNotificationPayload = pushNotificationPayload;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "PushNotification{" +
                "deliveryType=" + deliveryType +
                ", userOrGroupIds=" + userOrGroupIds +
                ", objectId='" + objectId + '\'' +
                ", background=" + background +
                ", pushNotificationPayload=" + pushNotificationPayload +
                '}';
    }
}
