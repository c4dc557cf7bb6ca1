package com.ralrerix.webapi.rest.objects;

/**
 * Objects on the Library REST server, reached through a session. Counterpart of
 * {@link com.ralrerix.webapi.rest.messages.Messages}.
 */
public abstract interface Objects {

}
