/*
 * Defines a session-id abstraction with three typed sub-interfaces (master, config and project),
 * each narrowing Clone to return its own type, plus accessors for server node name, port and
 * optional locale, return value, message id and project id fields that come as get, add and has
 * triples. The nested Factory turns a string into an IDSSXMLSessionIdParser, then switches on the
 * parser's type to build the matching ACMSessionId implementation.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.acm.ACMSessionId;

public interface IDSSXMLSessionId {
   public enum TYPE {MASTER_SESSION_ID, CONFIG_SESSION_ID, PROJECT_SESSION_ID}
   
   public interface IMasterSessionId extends IDSSXMLSessionId { 
      public  IDSSXMLSessionId.IMasterSessionId Clone () throws MSTRWebAPIException; 
   }
   
   public interface IConfigSessionId extends IDSSXMLSessionId { 
      public  IDSSXMLSessionId.IConfigSessionId Clone() throws MSTRWebAPIException; 
   }
   
   public interface IProjectSessionId extends IDSSXMLSessionId { 
      public  IDSSXMLSessionId.IProjectSessionId Clone () throws MSTRWebAPIException; 
   }

   TYPE getType ();
   
   public IDSSXMLSessionId.IMasterSessionId  castMasterSessionId()  throws MSTRWebAPIException; 
   public IDSSXMLSessionId.IConfigSessionId   castConfigSessionId() throws MSTRWebAPIException; 
   public IDSSXMLSessionId.IProjectSessionId castProjectSessionId() throws MSTRWebAPIException; 
   
   public IDSSXMLSessionId Clone  () throws MSTRWebAPIException; 
   
   String getSessionId ();
   String getIServerNodeName ();
   int getPort ();

   int getLocale ()           throws MSTRWebAPIException;
   void addLocale (int value) throws MSTRWebAPIException;
   boolean hasLocale ();

   int getRetVal()                throws MSTRWebAPIException;
   void addRetVal (int value)     throws MSTRWebAPIException;
   boolean hasRetVal ();

   String getMessageId()              throws MSTRWebAPIException;
   void addMessageId (String value)   throws MSTRWebAPIException;
   boolean hasMessageId ();

   String getProjectId ()            throws MSTRWebAPIException;
   void addProjectId (String value)  throws MSTRWebAPIException;
   boolean hasProjectId ();
   
   String getAugmentedSessionId ();

   public static class Factory {
       
       /**
        * Delegates to the parser overload, so the string route and the parser route share one type
        * dispatch.
        */
       public static IDSSXMLSessionId CreateSessionId (String value) throws MSTRWebAPIException {
           return CreateSessionId( IDSSXMLSessionIdParser.instance (value) );
       }
       
       public static IDSSXMLSessionId CreateSessionId (IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
               
           IDSSXMLSessionId sessionIdImpl = null;
           // The TYPE reported by the parser alone picks the implementation class, and the parser
           // is handed on to its constructor.
           switch(parser.getType())
           {
              case MASTER_SESSION_ID : sessionIdImpl = new ACMSessionId.MasterSessionId(parser); break;
              case CONFIG_SESSION_ID : sessionIdImpl = new ACMSessionId.ConfigSessionId(parser); break;
              case PROJECT_SESSION_ID: sessionIdImpl = new ACMSessionId.ProjectSessionId(parser); break;
              // Guards against any TYPE constant that has no case here.
              default:
                 throw new MSTRWebAPIException("Unknown session type");
           }
          
           return sessionIdImpl;
       }
   }
}
