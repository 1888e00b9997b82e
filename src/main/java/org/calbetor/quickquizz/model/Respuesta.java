/*
 * Holds one answer's data (text, the id and type of its question, and three int values) and
 * serializes it for Android through Parcelable. writeToParcel and the Parcel constructor move the
 * seven fields in the same order, and Pregunta relies on CREATOR to rebuild its answer list.
 */
package org.calbetor.quickquizz.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.calbetor.quickquizz.logging.L;

public class Respuesta implements Parcelable {
	// @CAMPOS//
	private String id;
	private String textoRespuesta;
	private String idPregunta;
	private String tipoPregunta;
	/**
	 * Kept as an int, not a boolean; the class neither limits its range nor relates it to
	 * confirmada.
	 */
	private int seleccionada;
	private int confirmada;
	private int totalRespuesta;

	// @CONSTRUCTORES//
	public Respuesta() {
		//Constructor vacío
	}

	public Respuesta(String id, String textoRespuesta, String idPregunta, String tipoPregunta, int seleccionada,
			int confirmada, int totalRespuesta) {
		super();
		this.id = id;
		this.textoRespuesta = textoRespuesta;
		this.idPregunta = idPregunta;
		this.tipoPregunta = tipoPregunta;
		this.seleccionada = seleccionada;
		this.confirmada = confirmada;
		this.totalRespuesta = totalRespuesta;
	}

	/**
	 * Reads the four strings and then the three ints in the order writeToParcel writes them; any
	 * reordering in one method must be mirrored in the other.
	 */
	public Respuesta(Parcel input) {
		this.id = input.readString();
		this.textoRespuesta = input.readString();
		this.idPregunta = input.readString();
		this.tipoPregunta = input.readString();
		this.seleccionada = input.readInt();
		this.confirmada = input.readInt();
		this.totalRespuesta = input.readInt();
	}

	// @METODOS//
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTextoRespuesta() {
		return textoRespuesta;
	}

	public void setTextoRespuesta(String textoRespuesta) {
		this.textoRespuesta = textoRespuesta;
	}

	public String getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(String idPregunta) {
		this.idPregunta = idPregunta;
	}
	

	public String getTipoPregunta() {
		return tipoPregunta;
	}

	public void setTipoPregunta(String tipoPregunta) {
		this.tipoPregunta = tipoPregunta;
	}

	public int getSeleccionada() {
		return seleccionada;
	}

	public void setSeleccionada(int seleccionada) {
		this.seleccionada = seleccionada;
	}

	public int getConfirmada() {
		return confirmada;
	}

	public void setConfirmada(int confirmada) {
		this.confirmada = confirmada;
	}

	public int getTotalRespuesta() {
		return totalRespuesta;
	}

	public void setTotalRespuesta(int totalRespuesta) {
		this.totalRespuesta = totalRespuesta;
	}

	@Override
	public String toString() {
		// Formats only id, text, question id and question type, each on its own line after a
		// leading newline; the three int fields are left out, and null fields print as "null".
		return String.format("\nID: %s\nTexto respuesta: %s\nId pregunta: %s\nTipo pregunta: %s",
				this.id, this.textoRespuesta, this.idPregunta, this.tipoPregunta);
	}

	// @IMPLEMENT PARCELABLE//
	public static final Creator<Respuesta> CREATOR = new Creator<Respuesta>() {

		// Logs a fixed debug message through L.m for every answer rebuilt, then delegates to the
		// Parcel constructor.
		@Override
		public Respuesta createFromParcel(Parcel in) {
			L.m("create from parcel :Grupo");
			return new Respuesta(in);
		}

		@Override
		public Respuesta[] newArray(int size) {
			return new Respuesta[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.textoRespuesta);
		dest.writeString(this.idPregunta);
		dest.writeString(this.tipoPregunta);
		dest.writeInt(this.seleccionada);
		dest.writeInt(this.confirmada);
		dest.writeInt(this.totalRespuesta);
	}

}
