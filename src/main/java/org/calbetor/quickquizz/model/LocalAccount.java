package org.calbetor.quickquizz.model;

/**
 * Cuenta local (email y contraseña) de un usuario.
 */
public class LocalAccount {
    // @CAMPOS//
    private String password;
    private String email;
    private String nombre;

    // @CONSTRUCTORES//
    public LocalAccount(String password, String email, String nombre) {
        this.password = password;
        this.email = email;
        this.nombre = nombre;
    }

    // @METODOS//
    public String getEmail() {
        return email;
    }

    public String getNombre() {
        return nombre;
    }
}
