package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebFailedServerException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Cluster administration. The commands carry no session: each goes to a node by name (and port)
 * through this library's cluster map. Calls that change membership or project loading then
 * invalidate and refresh the library's own view of that cluster, so later calls see the change.
 */
class CDSSXMLClusterAdmin implements IDSSXMLClusterAdmin
{
	private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLClusterAdmin";
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	CDSSXMLClusterAdmin()
	{
	}

	/**
	 * Asks exactly the node at host and port for the membership of its cluster and returns the
	 * reply XML as it is.
	 */
	public String GetClusterMembership(String host, int port) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetClusterMembership", "ENTRY", new Object[] { host, String.valueOf(port) });
		String result = null;
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(XMLTags.Tag_GetClusterMembership);
			command.CloseNodeTag();
			command.CloseCommand();
			CDSSMsg msg = execute(command, host, port, true, "GetClusterMembership");
			result = readString(msg);
			return result;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetClusterMembership", "RETURN", result);
		}
	}

	public void JoinCluster(String host, String newNodeMachine) throws MSTRWebAPIException
	{
		changeMembership(XMLTags.Tag_JoinCluster, "JoinCluster", host, newNodeMachine);
	}

	public void LeaveCluster(String host, String removedNodeMachine) throws MSTRWebAPIException
	{
		changeMembership(XMLTags.Tag_LeaveCluster, "LeaveCluster", host, removedNodeMachine);
	}

	/**
	 * Sends the join or leave to host on any port, naming the other machine in n, then refreshes
	 * the map's view of host's cluster.
	 */
	private void changeMembership(String tag, String method, String host, String nodeMachine) throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, method, "ENTRY", new Object[] { host, nodeMachine });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(tag);
			command.Attribute("n", nodeMachine, true);
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, host, IDSSXMLAdmin.UNSPECIFIED_Connect_port, true, method);
			refreshClusterView(host, IDSSXMLAdmin.UNSPECIFIED_Connect_port, method);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, method, "RETURN");
		}
	}

	public void ManageServerProject(String clusterName, int nodePort, String nodeName, int action, int flags)
			throws MSTRWebAPIException
	{
		manageServerProject(clusterName, nodePort, nodeName, action, flags, null);
	}

	public void ManageServerProject(String clusterName, int nodePort, String nodeName, int action, int flags, int runMode)
			throws MSTRWebAPIException
	{
		manageServerProject(clusterName, nodePort, nodeName, action, flags, Integer.valueOf(runMode));
	}

	/**
	 * Sends the project action to exactly nodeName:nodePort; rm is written only by the overload
	 * that takes a run mode. The node's cluster is refreshed afterwards so the map shows the new
	 * project states.
	 */
	private void manageServerProject(String clusterName, int nodePort, String nodeName, int action, int flags, Integer runMode)
			throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "ManageServerProject", "ENTRY", new Object[] { clusterName, String.valueOf(nodePort), nodeName,
				String.valueOf(action), String.valueOf(flags), runMode });
		try
		{
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(XMLTags.Tag_ManageServerProject);
			command.Attribute("cln", clusterName, true);
			command.Attribute(XMLTags.Att_ProjectAction, action);
			command.Attribute("fg", flags);
			if (runMode != null)
				command.Attribute("rm", runMode.intValue());
			command.CloseNodeTag();
			command.CloseCommand();
			execute(command, nodeName, nodePort, true, "ManageServerProject");
			refreshClusterView(nodeName, nodePort, "ManageServerProject");
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "ManageServerProject", "RETURN");
		}
	}

	/**
	 * Sends the project action for the whole cluster to nodeName, or, when no node is named, to
	 * the first active node the map holds for clusterName; another node of the cluster is tried if
	 * that one fails. The reply lists the servers on which the action failed
	 * (&lt;failedsvrs&gt;&lt;failedsvr n=".."/&gt;&lt;/failedsvrs&gt;); if there are any, a
	 * WebFailedServerException naming them is thrown after the map's view has been refreshed.
	 */
	public void ManageClusterProject(String clusterName, String nodeName, int action, int flags)
			throws MSTRWebAPIException, WebFailedServerException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "ManageClusterProject", "ENTRY", new Object[] { clusterName, nodeName, String.valueOf(action), String.valueOf(flags) });
		try
		{
			String target = nodeName;
			int targetPort = IDSSXMLAdmin.UNSPECIFIED_Connect_port;
			if (target == null || target.length() == 0)
			{
				List<CDSSXMLClusterNode> nodes = ACMClusterMap.getInstance().<CDSSXMLClusterNode>getClusterNodes(clusterName, ACMClusterMap.SORT.NO_SORT, ACMClusterMap.ACTIVE_MODES.ACTIVE);
				if (nodes.isEmpty())
				{
					MSTRWebAPIException e = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206923, new String[] { String.valueOf(clusterName) }), -2147206923);
					Log.logger.logp(Level.SEVERE, CLASSNAME, "ManageClusterProject", "EXCEPTION", e);
					throw e;
				}
				target = nodes.get(0).getNodeName();
				targetPort = nodes.get(0).getPort();
			}
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag(XMLTags.Tag_ManageClusterProject);
			command.Attribute("cln", clusterName, true);
			command.Attribute(XMLTags.Att_ProjectAction, action);
			command.Attribute("fg", flags);
			command.CloseNodeTag();
			command.CloseCommand();
			CDSSMsg msg = execute(command, target, targetPort, false, "ManageClusterProject");
			String reply = readString(msg);
			refreshClusterView(target, targetPort, "ManageClusterProject");

			List<String> failed = new ArrayList<String>();
			if (reply.length() > 0)
			{
				FailedServerHandler handler = new FailedServerHandler();
				try
				{
					SAXSupport.getInstance().parse(reply, handler);
				}
				catch (SAXException e)
				{
					Log.logger.logp(Level.SEVERE, CLASSNAME, "ManageClusterProject", "EXCEPTION", e);
					throw new MSTRWebAPIException(e);
				}
				failed = handler.failedServers;
			}
			if (!failed.isEmpty())
			{
				WebFailedServerException e = new WebFailedServerException("Project action failed on: " + String.join(", ", failed));
				Log.logger.logp(Level.SEVERE, CLASSNAME, "ManageClusterProject", "EXCEPTION", e);
				throw e;
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "ManageClusterProject", "RETURN");
		}
	}

	/**
	 * Collects the n of every failedsvr element.
	 */
	private static class FailedServerHandler extends AbstractHandler
	{
		final List<String> failedServers = new ArrayList<String>();

		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception
		{
			if (XMLTags.Tag_FailedServer.equals(qName))
				failedServers.add(atts.getStrValue("n", ""));
		}
	}

	/**
	 * Marks the membership of host's cluster as stale and reloads it into the cluster map. The
	 * command itself has already succeeded, so a failed refresh is only logged.
	 */
	private static void refreshClusterView(String host, int port, String method)
	{
		IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
		try
		{
			admin.invalidateClusterMembershipCache(host, port);
			admin.RefreshCluster(host, port);
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, method, "Cluster refresh failed", e);
		}
	}

	/**
	 * Sends the command without a session to host:port (port -1 matches any port). With
	 * exactNode only that node is asked; otherwise the other nodes of its cluster are tried when it
	 * fails. A negative result code is thrown with the server's text, or the localized text for
	 * the code when none can be unpacked.
	 */
	private static CDSSMsg execute(CDSSXMLCommand command, String host, int port, boolean exactNode, String method) throws MSTRWebAPIException
	{
		CDSSMsg msg = CDSSMsg.getInstance();
		command.ExecuteSessionlessJobOnServer(host, port, msg, 0, false, exactNode);
		int code = msg.getResultCode();
		if (code < 0)
			throw EXCEPTION_HELPER.apiException(null, msg, code, method);
		return msg;
	}

	/**
	 * The reply's one string; an empty reply gives "".
	 */
	private static String readString(CDSSMsg msg) throws MSTRWebAPIException
	{
		msg.MsgBegin();
		if (!msg.isThereData())
			return "";
		return msg.UnPackString();
	}
}
