/*
 * Holds one question's data (text fields, counters, dates with separate long time values and a
 * list of Respuesta objects) and lets Android pass it between components as a Parcel.
 * writeToParcel writes every field in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence, so the two must change together.
 * Nullable Date fields travel as their millisecond value, with -1 marking null. The answer list is
 * handed to Respuesta's own Parcel code as a typed list. Apart from that, the class is plain
 * getters and setters with no validation.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.calbetor.quickquizz.logging.L;

public class Pregunta implements Parcelable {

    /**
     * Android's Parcelable factory: createFromParcel logs a debug line through L.m and then
     * rebuilds the object with the Parcel constructor, while newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Pregunta> CREATOR = new Creator<Pregunta>() {

        @Override
        public Pregunta createFromParcel(Parcel in) {
            L.m("create from parcel :Pregunta");
            return new Pregunta(in);
        }

        @Override
        public Pregunta[] newArray(int size) {
            return new Pregunta[size];
        }
    };
    // @CAMPOS//
    private String id;
    private String titulo;
    private String enunciado;
    private String tipo;
    /**
     * Stored on its own and sent as an int; nothing in this class keeps it equal to
     * respuestas.size().
     */
    private int numeroRespuestas;
    private Date fechaAlta;
    private Date fechaBaja;
    /**
     * A long kept beside fechaAlta and parcelled separately from it; the class never combines or
     * compares the two.
     */
    private long horaAlta;
    private long horaBaja;
    private Date fechaPublicacion;
    private long horaPublicacion;
    private Date fechaLimite;
    private long horaLimite;
    private String avatarQuizzer;
    private String nombreQuizzer;
    private String nombreGrupo;
    private String nombreTematica;
    private int numeroParticipantes;
    private int numeroContestaciones;
    /**
     * May be null when set through the full constructor or setRespuestas; only the no-argument and
     * Parcel constructors always create a list.
     */
    private ArrayList<Respuesta> respuestas;
    private int totalesRespuestas;
    private String grupoId;
    private String tematicaId;

    // @CONSTRUCTORES//
    public Pregunta() {
        // Starts with an empty list, so getRespuestas does not return null for an object built
        // this way until setRespuestas changes it.
        respuestas = new ArrayList<Respuesta>();
    }

    /**
     * Assigns every argument as given: the list reference is kept, not copied, so later changes
     * the caller makes to that list show up in this question, and no value is checked.
     */
    public Pregunta(String id, String titulo, String enunciado, String tipo, int numeroRespuestas, Date fechaAlta,
                    Date fechaBaja, long horaAlta, long horaBaja, Date fechaPublicacion, long horaPublicacion,
                    Date fechaLimite, long horaLimite, String avatarQuizzer, String nombreQuizzer, String nombreGrupo,
                    String nombreTematica, int numeroParticipantes, int numeroContestaciones, ArrayList<Respuesta> respuestas,
                    int totalesRespuestas, String grupoId, String tematicaId) {
        super();
        this.id = id;
        this.titulo = titulo;
        this.enunciado = enunciado;
        this.tipo = tipo;
        this.numeroRespuestas = numeroRespuestas;
        this.fechaAlta = fechaAlta;
        this.fechaBaja = fechaBaja;
        this.horaAlta = horaAlta;
        this.horaBaja = horaBaja;
        this.fechaPublicacion = fechaPublicacion;
        this.horaPublicacion = horaPublicacion;
        this.fechaLimite = fechaLimite;
        this.horaLimite = horaLimite;
        this.avatarQuizzer = avatarQuizzer;
        this.nombreQuizzer = nombreQuizzer;
        this.nombreGrupo = nombreGrupo;
        this.nombreTematica = nombreTematica;
        this.numeroParticipantes = numeroParticipantes;
        this.numeroContestaciones = numeroContestaciones;
        this.respuestas = respuestas;
        this.totalesRespuestas = totalesRespuestas;
        this.grupoId = grupoId;
        this.tematicaId = tematicaId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a different order or a missing
     * read shifts every later value onto the wrong field, e.g. reading horaAlta before fechaBaja
     * would silently swap two longs.
     */
    public Pregunta(Parcel input) {
        this.id = input.readString();
        this.titulo = input.readString();
        this.enunciado = input.readString();
        this.tipo = input.readString();
        this.numeroRespuestas = input.readInt();
        long fechaAltaT = input.readLong();
        // A -1 written for a null Date is turned back into null; any other value, say 1000,
        // becomes new Date(1000), one second after the epoch.
        this.fechaAlta = fechaAltaT == -1 ? null : new Date(fechaAltaT);
        long fechaBajaT = input.readLong();
        this.fechaBaja = fechaBajaT == -1 ? null : new Date(fechaBajaT);
        this.horaAlta = input.readLong();
        this.horaBaja = input.readLong();
        long fechaPublicacionT = input.readLong();
        this.fechaPublicacion = fechaPublicacionT == -1 ? null : new Date(fechaPublicacionT);
        this.horaPublicacion = input.readLong();
        long fechaLimiteT = input.readLong();
        this.fechaLimite = fechaLimiteT == -1 ? null : new Date(fechaLimiteT);
        this.horaLimite = input.readLong();
        this.avatarQuizzer = input.readString();
        this.nombreQuizzer = input.readString();
        this.nombreGrupo = input.readString();
        this.nombreTematica = input.readString();
        this.numeroParticipantes = input.readInt();
        this.numeroContestaciones = input.readInt();
        // readTypedList fills an existing list, so a fresh one is created first; each element is
        // built by Respuesta.CREATOR, which logs once per answer.
        this.respuestas = new ArrayList<Respuesta>();
        input.readTypedList(this.respuestas, Respuesta.CREATOR);
        this.totalesRespuestas = input.readInt();
        this.grupoId = input.readString();
        this.tematicaId = input.readString();
    }

    // @METODOS//
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getEnunciado() {
        return enunciado;
    }

    public void setEnunciado(String enunciado) {
        this.enunciado = enunciado;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getNumeroRespuestas() {
        return numeroRespuestas;
    }

    public void setNumeroRespuestas(int numeroRespuestas) {
        this.numeroRespuestas = numeroRespuestas;
    }

    public Date getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(Date fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public Date getFechaBaja() {
        return fechaBaja;
    }

    public void setFechaBaja(Date fechaBaja) {
        this.fechaBaja = fechaBaja;
    }

    public long getHoraAlta() {
        return horaAlta;
    }

    public void setHoraAlta(long horaAlta) {
        this.horaAlta = horaAlta;
    }

    public long getHoraBaja() {
        return horaBaja;
    }

    public void setHoraBaja(long horaBaja) {
        this.horaBaja = horaBaja;
    }

    public Date getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(Date fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public long getHoraPublicacion() {
        return horaPublicacion;
    }

    public void setHoraPublicacion(long horaPublicacion) {
        this.horaPublicacion = horaPublicacion;
    }

    public Date getFechaLimite() {
        return fechaLimite;
    }

    public void setFechaLimite(Date fechaLimite) {
        this.fechaLimite = fechaLimite;
    }

    public long getHoraLimite() {
        return horaLimite;
    }

    public void setHoraLimite(long horaLimite) {
        this.horaLimite = horaLimite;
    }

    public String getAvatarQuizzer() {
        return avatarQuizzer;
    }

    public void setAvatarQuizzer(String avatarQuizzer) {
        this.avatarQuizzer = avatarQuizzer;
    }

    public String getNombreQuizzer() {
        return nombreQuizzer;
    }

    public void setNombreQuizzer(String nombreQuizzer) {
        this.nombreQuizzer = nombreQuizzer;
    }

    public String getNombreGrupo() {
        return nombreGrupo;
    }

    public void setNombreGrupo(String nombreGrupo) {
        this.nombreGrupo = nombreGrupo;
    }

    public String getNombreTematica() {
        return nombreTematica;
    }

    public void setNombreTematica(String nombreTematica) {
        this.nombreTematica = nombreTematica;
    }

    public int getNumeroParticipantes() {
        return numeroParticipantes;
    }

    public void setNumeroParticipantes(int numeroParticipantes) {
        this.numeroParticipantes = numeroParticipantes;
    }

    public int getNumeroContestaciones() {
        return numeroContestaciones;
    }

    public void setNumeroContestaciones(int numeroContestaciones) {
        this.numeroContestaciones = numeroContestaciones;
    }

    /**
     * Returns the internal list itself, so callers that add or remove answers change this question
     * directly.
     */
    public ArrayList<Respuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(ArrayList<Respuesta> respuestas) {
        this.respuestas = respuestas;
    }

    public int getTotalesRespuestas() {
        return totalesRespuestas;
    }

    public void setTotalesRespuestas(int totalesRespuestas) {
        this.totalesRespuestas = totalesRespuestas;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(String grupoId) {
        this.grupoId = grupoId;
    }

    public String getTematicaId() {
        return tematicaId;
    }

    public void setTematicaId(String tematicaId) {
        this.tematicaId = tematicaId;
    }

    public String getTiempoRestante() {
        // Sin implementar
        return null;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the CONTENTS_FILE_DESCRIPTOR flag
     * does not apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings, ints and longs in the fixed order the Parcel constructor expects; flags are
     * ignored. Adding a field means adding matching write and read calls at the same position in
     * both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.titulo);
        dest.writeString(this.enunciado);
        dest.writeString(this.tipo);
        dest.writeInt(this.numeroRespuestas);
        // Null dates are encoded as -1 and others as getTime(), so a fechaAlta of new Date(1000)
        // goes out as 1000 and comes back as an equal Date.
        dest.writeLong(this.fechaAlta == null ? -1 : this.fechaAlta.getTime());
        dest.writeLong(this.fechaBaja == null ? -1 : this.fechaBaja.getTime());
        dest.writeLong(this.horaAlta);
        dest.writeLong(this.horaBaja);
        dest.writeLong(this.fechaPublicacion == null ? -1 : this.fechaPublicacion.getTime());
        dest.writeLong(this.horaPublicacion);
        dest.writeLong(this.fechaLimite == null ? -1 : this.fechaLimite.getTime());
        dest.writeLong(this.horaLimite);
        dest.writeString(this.avatarQuizzer);
        dest.writeString(this.nombreQuizzer);
        dest.writeString(this.nombreGrupo);
        dest.writeString(this.nombreTematica);
        dest.writeInt(this.numeroParticipantes);
        dest.writeInt(this.numeroContestaciones);
        // Writes the answer list through each Respuesta's own writeToParcel. On the read side,
        // readTypedList with Respuesta.CREATOR rebuilds it.
        dest.writeTypedList(respuestas);
        dest.writeInt(this.totalesRespuestas);
        dest.writeString(this.grupoId);
        dest.writeString(this.tematicaId);
    }

}
