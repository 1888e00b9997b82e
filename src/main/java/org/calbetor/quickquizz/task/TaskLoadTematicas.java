/*
 * Loads the current user's Tematica list on a background thread and delivers it to a
 * TematicaLoadedListener on the main thread. The constructor takes the shared Volley queue from
 * VolleySingleton. doInBackground passes the queue and the user id, read from the application at
 * run time, to TematicaUtils.loadTematicas. onPostExecute forwards the returned list as is.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.callback.TematicaLoadedListener;
import org.calbetor.quickquizz.extras.TematicaUtils;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadTematicas extends AsyncTask<Void, Void, ArrayList<Tematica>>{

	private TematicaLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private QuickQuizzApplication applicationContext;
            
	public TaskLoadTematicas(TematicaLoadedListener myComponent, QuickQuizzApplication applicationContext){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.applicationContext = applicationContext;
	}
	
	@Override
	protected ArrayList<Tematica> doInBackground(Void... params) {
		ArrayList<Tematica> listTematicas = TematicaUtils.loadTematicas(this.requestQueue, applicationContext.getUsuario().getId());
		return listTematicas;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Tematica> listTematicas) {
		if(this.myComponent != null){
			// Only reached with a non-null listener; otherwise the result is ignored.
			myComponent.onTematicasLoaded(listTematicas);
		}		
	}
}
