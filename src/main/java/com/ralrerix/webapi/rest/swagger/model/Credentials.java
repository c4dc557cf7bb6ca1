/*
 * Fields start null and are stored as given, without checks; SessionApi.createSession reads both
 * getters to build its JSON body.
 */
package com.ralrerix.webapi.rest.swagger.model;

/**
 * The log-in request body: {"login":"...","password":"..."}.
 */
public class Credentials {
    private String login;
    private String password;

    /**
     * Leaves both fields null, so set them before passing this to createSession.
     */
    public Credentials() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
