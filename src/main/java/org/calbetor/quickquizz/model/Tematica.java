/*
 * Holds a topic of a group (its id, name, number of questions and owning group id) and passes it
 * between screens as a Parcelable. writeToParcel writes string, string, int, string. The Parcel
 * constructor, called from CREATOR, reads the same types in the same order.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.calbetor.quickquizz.logging.L;

/**
 * Temática de un grupo; viaja entre pantallas como Parcelable.
 */
public class Tematica implements Parcelable {
    // @CAMPOS//
    private String id;
    private String nombre;
    /**
     * A plain int, so it is 0 after the no-argument constructor and is never null.
     */
    private int numeroPreguntas;
    private String grupoId;

    // @CONSTRUCTORES//
    public Tematica() {
        //Constructor vacío
    }

    /**
     * Lee los campos en el mismo orden en que los escribe writeToParcel.
     */
    public Tematica(Parcel input) {
        this.id = input.readString();
        this.nombre = input.readString();
        // The int sits third in the Parcel. Reading it at another position, or as a string, would
        // also misalign grupoId after it.
        this.numeroPreguntas = input.readInt();
        this.grupoId = input.readString();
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

    public int getNumeroPreguntas() {
        return numeroPreguntas;
    }

    public void setNumeroPreguntas(int numeroPreguntas) {
        this.numeroPreguntas = numeroPreguntas;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(String grupoId) {
        this.grupoId = grupoId;
    }

    // @IMPLEMENT PARCELABLE//
    public static final Creator<Tematica> CREATOR = new Creator<Tematica>() {

        @Override
        public Tematica createFromParcel(Parcel in) {
            L.m("create from parcel :Tematica");
            return new Tematica(in);
        }

        @Override
        public Tematica[] newArray(int size) {
            return new Tematica[size];
        }

    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must mirror the Parcel constructor exactly.
        dest.writeString(this.id);
        dest.writeString(this.nombre);
        dest.writeInt(this.numeroPreguntas);
        dest.writeString(this.grupoId);
    }

}
