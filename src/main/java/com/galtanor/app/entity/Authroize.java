package com.galtanor.app.entity;

/**
 * The stored login (greenDAO entity, table AUTHROIZE): the token, its expiry and the user id. Gson
 * also parses the login response body into it.
 */
public class Authroize {

    private Long id;
    private String token;
    private long expires;
    private int userId;

    public Authroize() {
    }

    public Authroize(Long id, String token, long expires, int userId) {
        this.id = id;
        this.token = token;
        this.expires = expires;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
