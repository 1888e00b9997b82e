/*
 * Loads the Grupo list of the current user on a background thread and delivers it to a listener on
 * the main thread. The constructor captures the shared Volley request queue and the application.
 * doInBackground passes that queue and the user's id to GrupoUtils.loadGrupos. Android then hands
 * the returned list to onPostExecute, which forwards it unchanged.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.callback.GrupoLoadedListener;
import org.calbetor.quickquizz.extras.GrupoUtils;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadGrupos extends AsyncTask<Void, Void, ArrayList<Grupo>>{

	private GrupoLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private QuickQuizzApplication applicationContext;
            
	public TaskLoadGrupos(GrupoLoadedListener myComponent, QuickQuizzApplication applicationContext){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.applicationContext = applicationContext;
	}
	
	@Override
	protected ArrayList<Grupo> doInBackground(Void... params) {
		ArrayList<Grupo> listGrupos = GrupoUtils.loadGrupos(this.requestQueue, applicationContext.getUsuario().getId());
		return listGrupos;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Grupo> listGrupos) {
		// With no listener, the loaded list is dropped, though the load has still run.
		if(this.myComponent != null){
			myComponent.onGruposLoaded(listGrupos);
		}		
	}
}
