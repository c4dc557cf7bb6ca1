/*
 * Holds one shared factory, built once when the class loads, that wraps a given session in message
 * or object API helpers. Each create method passes the session straight to the matching
 * implementation's own create method, so the helpers use that session's settings.
 */
package com.ralrerix.webapi.rest;

import com.ralrerix.webapi.rest.messages.Messages;
import com.ralrerix.webapi.rest.messages.MessagesImpl;
import com.ralrerix.webapi.rest.objects.Objects;
import com.ralrerix.webapi.rest.objects.ObjectsImpl;

@SuppressWarnings("unused")
public class RestFactory {

	private static final String CLASSNAME = RestFactory.class.getName();

	private static RestFactory instance;

	static {
		instance = new RestFactory();
	}

	public static RestFactory getInstance() {
		return instance;
	}

	private RestFactory() {
	}

	public Messages createMessage(final ISession pISession) {
		return MessagesImpl.create(pISession);
	}

	public Objects createObject(final ISession pISession) {
		return ObjectsImpl.create(pISession);
	}

}
