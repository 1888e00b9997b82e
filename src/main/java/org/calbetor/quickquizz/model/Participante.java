/*
 * Holds one participant of a group, meaning the profile a user has in that group, and lets it
 * travel between Android components as a Parcelable. writeToParcel puts the six fields into the
 * Parcel as strings in a fixed order. CREATOR rebuilds the object through the Parcel constructor,
 * which must read them back in that same order.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.calbetor.quickquizz.logging.L;

/**
 * Participante de un grupo: un usuario con su perfil en ese grupo.
 */
public class Participante implements Parcelable {
    // @CAMPOS//
    private String id;
    /**
     * usuarioId and grupoId link the participant to a user and a group by id, while id identifies
     * the participant record itself.
     */
    private String nombre;
    private String avatar;
    private String perfil;
    private String usuarioId;
    private String grupoId;

    // @CONSTRUCTORES//
    public Participante() {
        //Constructor vacío
    }

    /**
     * Lee los campos en el mismo orden en que los escribe writeToParcel.
     */
    public Participante(Parcel input) {
        // Reading is purely positional, because a Parcel carries no field names. Moving one of
        // these lines, or one in writeToParcel, would hand every later value to the wrong field.
        this.id = input.readString();
        this.nombre = input.readString();
        this.avatar = input.readString();
        this.perfil = input.readString();
        this.usuarioId = input.readString();
        this.grupoId = input.readString();
    }

    // @METODOS//
    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public String getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(String grupoId) {
        this.grupoId = grupoId;
    }

    // @IMPLEMENT PARCELABLE//
    public static final Creator<Participante> CREATOR = new Creator<Participante>() {

        @Override
        public Participante createFromParcel(Parcel in) {
            L.m("create from parcel :Participante");
            return new Participante(in);
        }

        @Override
        public Participante[] newArray(int size) {
            // Returns an array of the requested size with every slot null, which the caller fills.
            return new Participante[size];
        }

    };

    @Override
    public int describeContents() {
        // Zero, since the object writes only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings in the order the Parcel constructor reads them. A null field is
        // written as a null string and read back as null.
        dest.writeString(this.id);
        dest.writeString(this.nombre);
        dest.writeString(this.avatar);
        dest.writeString(this.perfil);
        dest.writeString(this.usuarioId);
        dest.writeString(this.grupoId);
    }

}
