package org.calbetor.quickquizz.model;

/**
 * Usuario del API REST, con su cuenta local, su cuenta de Google o ambas.
 */
public class Usuario {
    // @CAMPOS//
    private String id;
    private LocalAccount local;
    private GoogleAccount google;
    private String token;

    // @CONSTRUCTORES//
    public Usuario() {
        //Constructor vacío
    }

    // @METODOS//
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalAccount getLocal() {
        return local;
    }

    public void setLocal(LocalAccount local) {
        this.local = local;
    }

    public GoogleAccount getGoogle() {
        return google;
    }

    public void setGoogle(GoogleAccount google) {
        this.google = google;
    }

    /**
     * Token GCM del usuario; Parser no lo guarda, asi que queda null.
     */
    public String getToken() {
        return token;
    }
}
