/*
 * Holds a reduced question for the watch list: id, statement, group and topic names, answers, a
 * relevance color, type, group id and an answer total. It is built in one of three ways: from a
 * full Pregunta, where the color is worked out from its publication and deadline dates against the
 * current time; from explicit values; or from a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order, and CREATOR is what Android uses to rebuild
 * instances from that stream.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

import org.calbetor.quickquizz.R;
import org.calbetor.quickquizz.logging.L;

public class PreguntaMinWear implements Parcelable {

    private String id;
    private String enunciado;
    private String nombreGrupo;
    private String nombreTematica;
    private ArrayList<Respuesta> respuestas;
    /**
     * Stores a color resource id from R.color, not an ARGB value; the list adapter resolves it
     * through getResources().getColor.
     */
    private int colorRelevancia;
    private String tipo;
    private String idGrupo;
    private int totalesRespuestas;

    public PreguntaMinWear(){}

    //CONSTRUCTOR PREGUNTA A PREGUNTAMIN WEAR
    public PreguntaMinWear(Pregunta pregunta){
        // This default stays when the question has no publication date, when the current time is
        // not yet after the publication date, or when it has no deadline.
        int colorRelevancia = R.color.pregunta_publicada_sin_limite;
        //SETEAR EL COLOR DE RELEVANCIA:
        if (pregunta!=null){
            //Seteo la variable con el color de relevancia según las fechas de
            //publicación y límite
            Calendar calendarHoy = Calendar.getInstance();
            Calendar calendarP;
            // A null publication date skips every date check, so the question keeps the default
            // color.
            if (pregunta.getFechaPublicacion()!=null){
                //Compruebo si ya se publicó (la fecha actual es posterior a la fecha de
                //publicación:
                calendarP = Calendar.getInstance();
                calendarP.setTime(pregunta.getFechaPublicacion());
                //Si la fecha actual es posterior a la fecha de publicación entonces puede tener
                //distintos colores de acuerdo a su fecha límite:
                if(calendarHoy.after(calendarP)){
                    // A published question with no deadline keeps the default color.
                    if (pregunta.getFechaLimite()!=null){
                        Calendar calendarL = Calendar.getInstance();
                        // Both the year and the day of year are compared, so a deadline on the
                        // same day of year but in another year is not treated as today. For
                        // example, now at 10:00 with the deadline at 18:00 the same day gives
                        // pregunta_cumplida_hoy, while a deadline the next morning gives
                        // pregunta_publicada_con_limite.
                        calendarL.setTime(pregunta.getFechaLimite());
                        // Past the deadline gives closed. Before it gives open with a deadline,
                        // or the "today" color when the deadline falls later on the current day.
                        if(calendarHoy.after(calendarL)) {
                            //"CERRADA",//Pregunta cerrada
                            colorRelevancia = R.color.pregunta_cerrada;
                        } else if (calendarHoy.get(Calendar.YEAR) != calendarL.get(Calendar.YEAR)
                                || calendarHoy.get(Calendar.DAY_OF_YEAR) != calendarL.get(Calendar.DAY_OF_YEAR)){
                            //Aún no llega la fecha límite p/ contestar
                            colorRelevancia = R.color.pregunta_publicada_con_limite;
                        } else {
                            //"HOY",//Cierre de pregunta hoy
                            colorRelevancia = R.color.pregunta_cumplida_hoy;
                        }
                    }
                }
            }
        }

        this.id = pregunta.getId();
        this.enunciado = pregunta.getEnunciado();
        this.nombreGrupo = pregunta.getNombreGrupo();
        this.nombreTematica = pregunta.getNombreTematica();
        // Keeps the list reference returned by pregunta; no copy is made here, so changes to that
        // list show through this object.
        this.respuestas = pregunta.getRespuestas();
        // Uses the local computed above, not the field, which is still unset at this point.
        this.colorRelevancia = colorRelevancia;
        this.tipo = pregunta.getTipo();
        this.idGrupo = pregunta.getGrupoId();
        this.totalesRespuestas = pregunta.getTotalesRespuestas();
    }

    /**
     * Sets every field directly with no date logic, so the caller must supply the color resource
     * id.
     */
    public PreguntaMinWear(String id, String enunciado, String nombreGrupo, String nombreTematica, ArrayList<Respuesta> respuestas, int colorRelevancia, String tipo, String idGrupo, int totalesRespuestas) {
        this.id = id;
        this.enunciado = enunciado;
        this.nombreGrupo = nombreGrupo;
        this.nombreTematica = nombreTematica;
        this.respuestas = respuestas;
        this.colorRelevancia = colorRelevancia;
        this.tipo = tipo;
        this.idGrupo = idGrupo;
        this.totalesRespuestas = totalesRespuestas;
    }

    //Constructor PARCEABLE wear
    public PreguntaMinWear(Parcel in){
        // Reads must follow writeToParcel order exactly: id, enunciado, nombreGrupo,
        // nombreTematica, respuestas, colorRelevancia, tipo, idGrupo, totalesRespuestas. Any
        // change on one side only misassigns every field that follows.
        id = in.readString();
        enunciado = in.readString();
        nombreGrupo = in.readString();
        nombreTematica = in.readString();
        // readTypedList fills an existing list, so the list is created first; Respuesta.CREATOR
        // rebuilds each element.
        respuestas = new ArrayList<>();
        in.readTypedList(respuestas,Respuesta.CREATOR);
        colorRelevancia = in.readInt();
        tipo = in.readString();
        idGrupo = in.readString();
        totalesRespuestas = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnunciado() {
        return enunciado;
    }

    public void setEnunciado(String enunciado) {
        this.enunciado = enunciado;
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

    public ArrayList<Respuesta> getRespuestas() {
        return respuestas;
    }

    public void setRespuestas(ArrayList<Respuesta> respuestas) {
        this.respuestas = respuestas;
    }

    public int getColorRelevancia() {
        return colorRelevancia;
    }

    public void setColorRelevancia(int colorRelevancia) {
        this.colorRelevancia = colorRelevancia;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getIdGrupo() {
        return idGrupo;
    }

    public void setIdGrupo(String idGrupo) {
        this.idGrupo = idGrupo;
    }

    public int getTotalesRespuestas() {
        return totalesRespuestas;
    }

    public void setTotalesRespuestas(int totalesRespuestas) {
        this.totalesRespuestas = totalesRespuestas;
    }

    //PARCEABLE
    //Creador Parcelable java static
    public static final Parcelable.Creator<PreguntaMinWear> CREATOR = new Parcelable.Creator<PreguntaMinWear>(){
        // Logs, then delegates to the Parcel constructor.
        public PreguntaMinWear createFromParcel (Parcel in){
            L.m("create from parcel :Pregunta");
            return new PreguntaMinWear(in);
        }

        // Returns an array of the requested size with all slots null.
        public PreguntaMinWear[] newArray(int size){
            return new PreguntaMinWear[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.enunciado);
        dest.writeString(this.nombreGrupo);
        dest.writeString(this.nombreTematica);
        // Each Respuesta is written through its own writeToParcel, matching the readTypedList call
        // with Respuesta.CREATOR on the reading side.
        dest.writeTypedList(this.respuestas);
        dest.writeInt(this.colorRelevancia);
        dest.writeString(this.tipo);
        dest.writeString(this.idGrupo);
        dest.writeInt(this.totalesRespuestas);

    }
}
