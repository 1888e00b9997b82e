/*
 * Fetches the current user's Pregunta list through MisPreguntasUtils off the main thread and
 * passes it to a PreguntaLoadedListener on the main thread. The constructor fixes the shared
 * Volley queue and the application up front. doInBackground reads the user id from the application
 * when the task runs, not when it is built. onPostExecute relays whatever list comes back.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.callback.PreguntaLoadedListener;
import org.calbetor.quickquizz.extras.MisPreguntasUtils;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadMisPreguntas extends AsyncTask<Void, Void, ArrayList<Pregunta>>{

	private PreguntaLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private QuickQuizzApplication applicationContext;
            
	public TaskLoadMisPreguntas(PreguntaLoadedListener myComponent, QuickQuizzApplication applicationContext){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.applicationContext = applicationContext;
	}
	
	@Override
	protected ArrayList<Pregunta> doInBackground(Void... params) {
		ArrayList<Pregunta> listPreguntas = MisPreguntasUtils.loadPreguntas(this.requestQueue, applicationContext.getUsuario().getId());
		return listPreguntas;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Pregunta> listPreguntas) {
		// A null listener leaves the result unused; no error is raised.
		if(this.myComponent != null){
			myComponent.onPreguntasLoaded(listPreguntas);
		}		
	}
}
