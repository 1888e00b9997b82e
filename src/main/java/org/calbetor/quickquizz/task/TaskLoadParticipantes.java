/*
 * Loads the Participante list of one Grupo on a background thread and hands it to a
 * ParticipanteLoadedListener on the main thread. Unlike the other load tasks here, the request is
 * keyed on a grupo id given at construction rather than on the application's user. That id goes,
 * with the shared Volley queue, to ParticipanteUtils.loadParticipantes.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.callback.ParticipanteLoadedListener;
import org.calbetor.quickquizz.extras.ParticipanteUtils;
import org.calbetor.quickquizz.model.Participante;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadParticipantes extends AsyncTask<Void, Void, ArrayList<Participante>>{

	private ParticipanteLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private QuickQuizzApplication applicationContext;
    /**
     * Fixed when the task is built and passed unchanged to the load, so one task instance serves
     * exactly one Grupo.
     */
    private String idGrupo;
    
	public TaskLoadParticipantes(ParticipanteLoadedListener myComponent, QuickQuizzApplication applicationContext,
			String idGrupo){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.applicationContext = applicationContext;
		this.idGrupo = idGrupo;
	}
	
	@Override
	protected ArrayList<Participante> doInBackground(Void... params) {
		ArrayList<Participante> listParticipantes = ParticipanteUtils.loadParticipantes(this.requestQueue, this.idGrupo);
		return listParticipantes;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Participante> listParticipantes) {
		// Skipped when no listener was given, and the list is then discarded.
		if(this.myComponent != null){
			myComponent.onParticipantesLoaded(listParticipantes);
		}		
	}
}
