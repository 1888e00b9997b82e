/*
 * Holds the data of a user's Google account as plain fields with getters and setters, and checks
 * none of the values. In setupNavigationDrawerContent its name and email override those of the
 * local account when both accounts are present.
 */
package org.calbetor.quickquizz.model;

/**
 * Cuenta de Google de un usuario.
 */
public class GoogleAccount {
    // @CAMPOS//
    private String id;
    private String email;
    private String name;
    private String token;
    private String avatar;

    // @CONSTRUCTORES//
    public GoogleAccount() {
        //Constructor vacío
    }

    /**
     * Stores the arguments as given, in field order: id, email, name, token, avatar.
     */
    public GoogleAccount(String id, String email, String name, String token, String avatar) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.token = token;
        this.avatar = avatar;
    }

    // @METODOS//
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
