/*
 * Fetches the current user's Pregunta list through PreguntaUtils on a background thread and
 * reports it to a PreguntaLoadedListener on the main thread. It matches TaskLoadMisPreguntas
 * except for the helper class that performs the load. Listeners of either task therefore receive
 * their data through the same onPreguntasLoaded callback.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.callback.PreguntaLoadedListener;
import org.calbetor.quickquizz.extras.PreguntaUtils;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadPreguntas extends AsyncTask<Void, Void, ArrayList<Pregunta>>{

	private PreguntaLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private QuickQuizzApplication applicationContext;
            
	public TaskLoadPreguntas(PreguntaLoadedListener myComponent, QuickQuizzApplication applicationContext){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.applicationContext = applicationContext;
	}
	
	@Override
	protected ArrayList<Pregunta> doInBackground(Void... params) {
		ArrayList<Pregunta> listPreguntas = PreguntaUtils.loadPreguntas(this.requestQueue, applicationContext.getUsuario().getId());
		return listPreguntas;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Pregunta> listPreguntas) {
		// Without a listener the loaded list is discarded, but the background load has already
		// happened.
		if(this.myComponent != null){
			myComponent.onPreguntasLoaded(listPreguntas);
		}		
	}
}
