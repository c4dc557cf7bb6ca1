package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

// Server calls that build an XML command, run it, check the result code and return the unpacked reply,
// with logging on entry and exit.
class CDSSXMLObjectServer implements IDSSXMLObjectServer
{
    @Override
    public String PropagateToChildren(String serverSession, String objectID, int enumPropagateFlags) throws com.ralrerix.webapi.MSTRWebAPIException
    {
		// result starts as "", so if the call throws before unpacking, the RETURN log in finally
		// shows "" rather than a reply.
		String result="";
		
		// The isLoggable guard keeps the argument array and the flag formatting from being built
		// when FINE is off.
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"PropagateToChildren",
				"ENTRY",
				new String[] { 
					serverSession,
					objectID,
					com.ralrerix.utils.EnumValueFormatter.getString(
						enumPropagateFlags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("ppgacl");
            cmd.SessionID(serverSession);
            cmd.Attribute("did", objectID, false);
            // The int overload of Attribute is used here, while SaveAsObject and MoveObject
            // convert flags to a string themselves.
            cmd.Attribute("fg", enumPropagateFlags);
            // CloseTag ends the opening tag, so every attribute must be added before it. CloseNode
            // then closes the element by name, which must match the name given to OpenTag.
            cmd.CloseTag();
            cmd.CloseNode("ppgacl");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            // The reply lands in msg. The result code must be read from it before anything is
            // unpacked.
            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			// Only negative codes count as failures. Zero and positive codes go on to unpacking.
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "PropagateToChildren");
			}
            result = msg.UnPackString();

            // The return sits inside try, so finally runs after result is assigned and the RETURN
            // log shows the unpacked reply.
            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "PropagateToChildren",
                    "RETURN", 
                    result
                );
            }
        }
    }

	@Override
	public void ExecuteBulkSave(String serverSession, String saveObjectsXMLString) throws com.ralrerix.webapi.MSTRWebAPIException
    {
		String result="";

        if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			// The entry log takes no arguments, so saveObjectsXMLString never reaches the log.
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ExecuteBulkSave",
				"ENTRY");
	    }

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("save_objects");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            // The caller's XML goes in as the element body, after CloseTag and before CloseNode.
            // Moving it earlier would place it inside the opening tag.
            cmd.Node( saveObjectsXMLString );
            cmd.CloseNode("save_objects");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ExecuteBulkSave");
			}

        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ExecuteBulkSave",
                    "RETURN"
                );
            }
        }
    }

	@Override
	public String SaveAsObject(
        String serverSession, 
        String newObjectName, 
        int objectType, 
        String newFolderID, 
        String objectXmlString, 
        int flags,
        int extraFlags
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result="";
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			// This entry log includes the whole objectXmlString but leaves out extraFlags.
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"SaveAsObject",
				"ENTRY",
				new String[] { 
					serverSession,
					newObjectName,
					String.valueOf(objectType),
					newFolderID,
					objectXmlString,
					com.ralrerix.utils.EnumValueFormatter.getString(
						flags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("saveas_object");
            cmd.SessionID(serverSession);
            cmd.Attribute("n", newObjectName, true);
            // objectType and flags are sent as decimal strings; a flags value of 3 goes out as
            // fg="3".
            cmd.Attribute("ot", String.valueOf(objectType), false);
            cmd.Attribute("fdid", newFolderID, false);
            cmd.Attribute("fg", String.valueOf(flags), false);
            // An extraFlags of 0 leaves xfg out of the command entirely rather than sending
            // xfg="0".
            if (0 != extraFlags) {
                cmd.Attribute("xfg",String.valueOf(extraFlags), false);
            }
            cmd.CloseTag();

            cmd.Node( objectXmlString );
            cmd.CloseNode("saveas_object");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "SaveAsObject");
			}

            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "SaveAsObject",
                    "RETURN", 
                    result
                );
            }
        }
	}
	
	@Override
	public String MoveObject(
        String serverSession, 
        String objectId, 
        int objectType, 
        int flags,
        String newName,
        String newFolderID
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// Same as the seven-argument form with sendNotification false.
		return MoveObject(serverSession, objectId, objectType, flags, newName, newFolderID, false);
	}

	@Override
	public String MoveObject(
        String serverSession, 
        String objectId, 
        int objectType, 
        int flags, 
        String newName,
        String newFolderID,
        boolean sendNotification
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// result starts as "", so a MoveObject call that throws is logged on RETURN with "".
		String result="";
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"MoveObject",
				"ENTRY",
				new String[] { 
					serverSession,
					objectId,
					String.valueOf(objectType),
					com.ralrerix.utils.EnumValueFormatter.getString(
						flags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					),
					newName,
					newFolderID
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("move_object");
            cmd.SessionID(serverSession);
            cmd.Attribute("oid",objectId, false);
            cmd.Attribute("ot",String.valueOf(objectType), false);
            cmd.Attribute("fg",String.valueOf(flags), false);
            cmd.Attribute("n",newName, true);
            cmd.Attribute("fdid",newFolderID, false);
			
			// snc is written only when sendNotification is true. The six-argument overload passes
			// false, so it never sends snc.
			if (sendNotification)
				cmd.Attribute("snc", "1", false);

            cmd.CloseTag();
            cmd.CloseNode("move_object");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "MoveObject");
			}

            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE,
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "MoveObject",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public String GetServerDefID(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// result starts as null, so a call that throws is logged on RETURN with null.
		String result=null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetServerDefID",
				"ENTRY",
				new String[] { 
					serverSession
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsdid");
            cmd.SessionID(serverSession);
            // CloseNodeTag closes the element with no body. Attributes still have to come before
            // it.
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetServerDefID");
			}
            // MsgBegin is called on the reply after the result code check and before UnPackString;
            // keep that order.
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetServerDefID",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public String GetServerDef(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// Defaults isDataSource to false, which sends no isd attribute.
		return GetServerDef(serverSession, Boolean.valueOf(false));
	}
	
	@Override
	public String GetServerDef(String serverSession, Boolean isDataSource) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// Defaults to ATTEMPT_FAILOVER. Only the three-argument form lets a caller choose another
		// failover mode.
		return GetServerDef(serverSession, isDataSource, IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER);
	}
	
	public String GetServerDef(String serverSession, Boolean isDataSource, IDSSXMLServerSession.FAILOVER failover) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetServerDef",
				"ENTRY");
		}
		
        try {
            // This command carries no SessionID element. The session reaches the server only
            // through Execute, which in this overload also receives the failover choice.
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("get_svrdef_settings");
            // isDataSource is unboxed here, so a null Boolean throws NullPointerException before
            // any command is sent. Only true adds isd. The Attribute call is the sole statement
            // under this if, despite its indentation.
            if(isDataSource)
            cmd.Attribute("isd",1);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0, failover);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetServerDef");
			}
            msg.MsgBegin();
            result = msg.UnPackString();
            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetServerDef",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public void ApplyRuntimeSettings(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ApplyRuntimeSettings",
				"ENTRY",
				new String[] { 
					serverSession
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("arts");
            cmd.SessionID(serverSession);
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ApplyRuntimeSettings");
			}
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ApplyRuntimeSettings",
                    "RETURN"
                );
            }
        }
	}
	
	@Override
	public String GetSystemLinkID(
        String serverSession,
        String projectID,
        int linkType
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSystemLinkID",
				"ENTRY",
				new String[] { 
					serverSession,
					projectID,
					String.valueOf(linkType)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gslid");
            cmd.SessionID(serverSession);
            cmd.Attribute("pgd",projectID, false);
            cmd.Attribute("slnk",linkType);

            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetSystemLinkID");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetSystemLinkID",
                    "RETURN", 
                    result
                );
                // This check is nested inside the FINE check, so it fires only when both FINE and
                // FINEST are on. The RuntimeException is never thrown; it only carries the stack
                // of this call into the log. It is logged on every exit, whether the call
                // succeeded or threw.
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "GetSystemLinkID",
                        "EXCEPTION", 
                        new RuntimeException()
                    );
                }
            }
        }
	}
	
	@Override
	public String ManipulateUserAnswer(String serverSession, String answer) throws com.ralrerix.webapi.MSTRWebAPIException 
    {
        return ManipulateUserAnswer(serverSession, answer, 0);
    }

    @Override
    public String ManipulateUserAnswer ( String serverSession, String answer, int flags ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// result starts as null, so a call that throws is logged on RETURN with null.
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			// The entry log records serverSession and answer but not flags.
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ManipulateUserAnswer",
				"ENTRY",
				new String[] { 
					serverSession,
					answer
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("manipulate_user_answers");
            cmd.SessionID(serverSession);
            // A flags value of 0 sends no fg attribute. The two-argument overload always passes 0,
            // so it never sends fg.
            if(0 != flags) {
                cmd.Attribute("fg",flags );
            }
            cmd.CloseTag();

            cmd.Node( answer );
            cmd.CloseNode("manipulate_user_answers");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ManipulateUserAnswer");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ManipulateUserAnswer",
                    "RETURN", 
                    result
                );
                // Same FINEST stack record as in GetSystemLinkID. It is written on every exit and
                // only when FINE is also loggable.
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "ManipulateUserAnswer",
                        "EXCEPTION",
                        new RuntimeException()
                    );
                }
            }
        }
	}

	@Override
	public String GetSystemFunctions(String serverSession, int flags) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSystemFunctions",
				"ENTRY",
				new String[] { 
					serverSession, 
					String.valueOf(flags)
				});
		}
		
		// result is declared after the entry log, but finally still sees null if the call throws
		// before unpacking.
		String result = null;

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsfns");
            cmd.SessionID(serverSession);
            cmd.Attribute("fg", String.valueOf(flags), false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetSystemFunctions");
			}
            msg.MsgBegin();
            // Only a failure while unpacking is absorbed here. A negative result code above still
            // throws.
            try {
                result = msg.UnPackString();
            }
            catch (com.ralrerix.webapi.MSTRWebAPIException e){
                // an unreadable reply is treated as an empty list of functions
                result = "";
            }

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetSystemFunctions",
                    "RETURN", 
                    result
                );
            }
        }
	}

	@Override
	public String ObjectLock(String serverSession, String objectIXL) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ObjectLock",
				"ENTRY",
				new String[] { 
					serverSession,
					objectIXL
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("objlk");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            cmd.Node( objectIXL );
            cmd.CloseNode("objlk");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ObjectLock");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ObjectLock",
                    "RETURN",
                    result
                );
                // Same FINEST stack record. It is written on every exit and only when FINE is also
                // loggable.
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "ObjectLock",
                        "EXCEPTION",
                        new RuntimeException()
                    );
                }
            }
        }
	}
   
    @Override
    public String InvokeSourceManipulator(String serverSession, String ixl) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"InvokeSourceManipulator",
				"ENTRY",
				new String[] { 
					serverSession,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("ism");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("ism");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "InvokeSourceManipulator");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				// This RETURN log carries no result value, unlike most methods in this class.
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"InvokeSourceManipulator",
					"RETURN" );
			}
		}    
    }

    @Override
    public byte[] GetSourceManipulatorDelta (String sessionID, String ixl) throws MSTRWebAPIException {
		byte[] result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSourceManipulatorDelta",
				"ENTRY",
				new String[] { 
					sessionID,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("ism");
            cmd.SessionID(sessionID);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("ism");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetSourceManipulatorDelta");
			}
            msg.MsgBegin();
            
            // result is reset to null here, so a reply with no data returns null even though the
            // declaration already set it.
            result = null;
            // When the reply carries no data this returns null, not an empty array, so callers
            // must check for null. The IntWrapper passed to UnPackBinary is not kept.
            if(msg.isThereData())
                result = msg.UnPackBinary(new IntWrapper());

            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				// This RETURN log carries no result value, so the returned bytes never reach the
				// log.
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetSourceManipulatorDelta",
					"RETURN" );
			}
		}
    }

    @Override
    public String GetFilterExpression(String sessionID, String ixl) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetFilterExpression",
				"ENTRY",
				new String[] { 
					sessionID,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("FilterExp");
            cmd.SessionID(sessionID);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("FilterExp");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetFilterExpression");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString(); 
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetFilterExpression",
					"RETURN",
					result
				);
			}
		}
    }	

    @Override
    public String GetRootExpression(String sessionID, String did) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetRootExpression",
				"ENTRY",
				new String[] { 
					sessionID,
					did
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("get_root_exp");
            cmd.SessionID(sessionID);
            cmd.Attribute("did", did, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetRootExpression");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString();
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetRootExpression",
					"RETURN",
					result);
			}
		}
    }	
	
	@Override
	public String GetDimensionAttributeLock(String sessionID, String dmId) throws com.ralrerix.webapi.MSTRWebAPIException {
	    String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetDimensionAttributeLock",
				"ENTRY",
				new String[] { 
					sessionID,
					dmId
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gdmatlk");
            cmd.SessionID(sessionID);
            cmd.Attribute("dmid", dmId, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetDimensionAttributeLock");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString();
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetDimensionAttributeLock",
					"RETURN",
					result);
			}
		}
    }

}
