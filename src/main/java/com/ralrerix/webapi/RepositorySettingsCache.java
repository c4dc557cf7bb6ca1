/*
 * Singleton cache of a server's repository settings, keyed by a ServerInfoImpl hint built from
 * server name and port. On a miss, load asks that server for its properties and flattens the
 * returned XML into a string map. The getSettings overloads build the key and return that map
 * through get.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebIServerSession;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class RepositorySettingsCache extends CacheBase {
	private static final RepositorySettingsCache instance = new RepositorySettingsCache();
	
	public static RepositorySettingsCache getInstance() {
		return instance;
	}
	
	protected RepositorySettingsCache() throws IllegalArgumentException {
		super("sprs", false, -3, -2);
	}
	
	@Override
	protected Object getKey(CacheHint hint) throws CacheException {
		return hint;
	}
	
	@Override
	@SuppressWarnings("serial")
	protected Object load(CacheHint hint) throws CacheException {
		// The hint must be a ServerInfoImpl; any other CacheHint fails here with a
		// ClassCastException.
		String serverName = ((ServerInfoImpl) hint).getServerName();
		int serverPort = ((ServerInfoImpl) hint).getServerPort();
		CDSSXMLServerSessionImpl cmd = new CDSSXMLServerSessionImpl();
		final Map<String, String> settings = new HashMap<String, String>();
		
		cmd.putServerName( serverName );
		cmd.putPort( serverPort );
		
		try {
			// A null reply skips parsing and yields an empty map.
			java.lang.String szXMLGetReposSettings = cmd.GetServerProperties(null);
			if( szXMLGetReposSettings != null ) {
				
				// collects every attribute of every element into the settings map
				class ServerPropertiesHandler extends AbstractHandler {
					protected void doStartElement(String namespaceURI, String localName, String qName,
							AttributesXt attributes) throws org.xml.sax.SAXException{
						for (int i = 0 ; i < attributes.getAttrs().getLength() ; i++) {
							// Attributes from all elements land in one flat map keyed by local
							// name, so a later attribute with the same name overwrites an earlier
							// one.
							settings.put(attributes.getLocalName(i), attributes.getValue(i));
						}
					}
					protected void doEndElement(String namespaceURI, String localName, String qName)
							throws org.xml.sax.SAXException{
					}
				};
				
				SAXSupport.getInstance().parse(szXMLGetReposSettings, new ServerPropertiesHandler());
			}
		} catch (MSTRWebAPIException e) {
			// Errors are not rethrown: the map gathered so far, possibly empty, is returned as the
			// loaded value.
			return settings;
		} catch (SAXException e) {
			return settings;
		}
		
		return settings;
	}
	
	@Override
	public Map<String, String> get(CacheHint hint) throws CacheException {
		Map<String, String> settings = (Map<String, String>) super.get(hint);
		return settings;
	}
	
	public Map<String, String> getSettings(String serverName, int serverPort) throws CacheException {
		return this.get(new ServerInfoImpl(serverName, serverPort));
	}
	
	public Map<String, String> getSettings(WebIServerSession session) throws CacheException {
		// A null session returns null without touching the cache.
		if (session != null) {
			return this.getSettings(session.getServerName(), session.getServerPort());
		}
		return null;
	}
}
