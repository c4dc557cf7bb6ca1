/*
 * Declares the calls a client makes to a subscription server for contacts, subscriptions,
 * addresses, devices, events and the schedules and users tied to projects and objects. Every
 * method takes a session ID first and can throw MSTRWebAPIException. Most structured data moves as
 * plain strings: payloads go in as XML-named String parameters, and 20 of the 34 methods return a
 * String. Several operations are overloaded, with the longer forms adding paging, detail, filter
 * or object-list arguments to the shorter ones.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;

import java.util.List;

public interface IDSSXMLSubscriptionServer {
   /**
    * Paged contact listing: blockBegin and blockCount pick the window, and sortBy and sortOrder
    * set the ordering before that window is cut.
    */
   String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails) throws MSTRWebAPIException;

   /**
    * Same query as the overload above, plus a filter string and filterFlags that control how that
    * filter is applied.
    */
   String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails, String filter, int filterFlags) throws MSTRWebAPIException;

   /**
    * Same query again, but narrowed by a list of ObjectIdTypeAndProjectId entries rather than by a
    * filter string.
    */
   String GetAllContacts(String sessionID, int blockBegin, int blockCount, int sortBy, int sortOrder, int flags, String searchPattern, String groupID, int contactType, int status, boolean includeDetails, List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException;

   String GetContact(String sessionID, String contactID, int flags, boolean includeDetails) throws MSTRWebAPIException;

   void RemoveContact(String sessionID, String contactID) throws MSTRWebAPIException;

   void DisableContact(String sessionID, String contactID) throws MSTRWebAPIException;

   void SaveContact(String sessionID, String contactID, String contactXML) throws MSTRWebAPIException;

   void EnableContact(String sessionID, String contactID) throws MSTRWebAPIException;

   String GetSubscriptions(String sessionID, String projectID, int blockBegin, int blockCount, int flags) throws MSTRWebAPIException;

   String GetSubscriptions(String sessionID, String projectID, int blockBegin, int blockCount, int flags, boolean includeDetails) throws MSTRWebAPIException;

   /**
    * Filters subscriptions by owner, contact, object, trigger and delivery type. Unlike the two
    * overloads above it takes no flags argument.
    */
   String GetSubscriptions(String sessionID, String projectID, String ownerID, String contactID, String objectID, String triggerID, String deliveryType, int blockBegin, int blockCount) throws MSTRWebAPIException;

   String GetSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException;

   void RemoveSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException;

   /**
    * Returns nothing. The overload below takes the same arguments plus a StringWrapper named
    * result.
    */
   @Deprecated
   void SaveSubscription(String sessionID, String subscriptionXML) throws MSTRWebAPIException;

   void SaveSubscription(String sessionID, String subscriptionXML, StringWrapper result) throws MSTRWebAPIException;

   String GetAllDevices(String sessionID) throws MSTRWebAPIException;

   String SaveAddress(String sessionID, String contactID, String addressXML) throws MSTRWebAPIException;

   String SaveAddress(String sessionID, String contactID, String addressXML, String options) throws MSTRWebAPIException;

   String GetAddress(String sessionID, String addressID) throws MSTRWebAPIException;

   /**
    * contactIDs is a single String even though it can name several contacts; the signature does
    * not fix how they are separated.
    */
   void LinkContactsWithUser(String sessionID, String contactIDs, String userID) throws MSTRWebAPIException;

   void TriggerEvent(String sessionID, String eventID) throws MSTRWebAPIException;

   boolean CheckNCSCS(String sessionID) throws MSTRWebAPIException;

   String GetProjectDSSettings(String sessionID, String projectID) throws MSTRWebAPIException;

   /**
    * Takes the same filter arguments as the filtered GetSubscriptions, with flags in place of
    * paging, and returns the count as a String.
    */
   String GetSubscriptionCount(String sessionID, String projectID, String ownerID, String contactID, String objectID, String triggerID, String deliveryType, int flags) throws MSTRWebAPIException;

   String AddRecipients(String sessionID, String recipientsXML) throws MSTRWebAPIException;

   void SaveProjectsAssociatedSchedules(String sessionID, String schedulesXML) throws MSTRWebAPIException;

   /**
    * Added and removed schedules are passed as separate strings, so a single call can both attach
    * and detach schedules for one object.
    */
   void SaveObjectAssociatedSchedules(String sessionID, String projectID, String objectID, int objectType, String addedSchedules, String removedSchedules) throws MSTRWebAPIException;

   String GetProjectsAssociatedSchedules(String sessionID) throws MSTRWebAPIException;

   String GetObjectAssociatedSchedules(String sessionID, String objectID, int objectType, String projectID) throws MSTRWebAPIException;

   /**
    * removeAddresses chooses whether the contacts' addresses are deleted along with the contacts.
    */
   void RemoveContacts(String sessionID, String contactIDs, boolean removeAddresses) throws MSTRWebAPIException;

   String GetContactsBySearch(String sessionID, int blockBegin, int blockCount, int flags, String searchPattern, String options) throws MSTRWebAPIException;

   /**
    * Follows the same added/removed pattern as SaveObjectAssociatedSchedules, but for users.
    */
   void SaveObjectAssociatedUsers(String sessionID, String projectID, String objectID, int objectType, String addedUsers, String removedUsers) throws MSTRWebAPIException;

   /**
    * Begins with a lower-case letter, unlike most methods here, so callers must use that exact
    * name.
    */
   String getObjectAssociatedUsers(String sessionID, String objectID, int objectType, String projectID) throws MSTRWebAPIException;

   String checkSubscriptionACL(String sessionID, String objectID, int objectType, String projectID, String userID) throws MSTRWebAPIException;
}
