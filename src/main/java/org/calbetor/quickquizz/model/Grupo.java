/*
 * Holds a group's id, its name and its counts of themes and participants, and lets a group travel
 * in Intents and Bundles as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel stores no field names.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.calbetor.quickquizz.logging.L;

/**
 * Grupo de usuarios; viaja entre pantallas como Parcelable.
 */
public class Grupo implements Parcelable {
    // @CAMPOS//
    private String id;
    private String nombre;
    /**
     * No range is enforced on the counts; negative values are stored as given.
     */
    private int numeroTematicas;
    private int numeroParticipantes;

    // @CONSTRUCTORES//
    public Grupo() {
        //Constructor vacío
    }

    /**
     * Lee los campos en el mismo orden en que los escribe writeToParcel.
     */
    public Grupo(Parcel input) {
        this.id = input.readString();
        this.nombre = input.readString();
        this.numeroTematicas = input.readInt();
        this.numeroParticipantes = input.readInt();
    }

    // @METODOS//
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getNumeroTematicas() {
        return numeroTematicas;
    }

    public void setNumeroTematicas(int numeroTematicas) {
        this.numeroTematicas = numeroTematicas;
    }

    public int getNumeroParticipantes() {
        return numeroParticipantes;
    }

    public void setNumeroParticipantes(int numeroParticipantes) {
        this.numeroParticipantes = numeroParticipantes;
    }

    // @IMPLEMENT PARCELABLE//
    public static final Creator<Grupo> CREATOR = new Creator<Grupo>() {

        @Override
        public Grupo createFromParcel(Parcel in) {
            // Logs each time a group is rebuilt from a Parcel, for example when a Bundle holding
            // one is read.
            L.m("create from parcel :Grupo");
            return new Grupo(in);
        }

        @Override
        public Grupo[] newArray(int size) {
            return new Grupo[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, nombre, numeroTematicas, numeroParticipantes; swapping the two int
        // writes without changing the constructor would silently exchange the counts on the
        // receiving side.
        dest.writeString(this.id);
        dest.writeString(this.nombre);
        dest.writeInt(this.numeroTematicas);
        dest.writeInt(this.numeroParticipantes);
    }

}
