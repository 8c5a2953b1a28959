/*
 * Holds an id, a token and its token type as strings with plain accessors. Unlike Account it has
 * no account or password fields, and every field is null until set.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class TokenBean {
    private String id;
    private String token;
    private String token_type;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }
}
