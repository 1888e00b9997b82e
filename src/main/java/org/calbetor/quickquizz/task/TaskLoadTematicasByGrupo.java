/*
 * Loads the Tematica list of one Grupo, given by id at construction, off the main thread and hands
 * it to a TematicaLoadedListener on the main thread. It needs no application object: its only
 * inputs are the shared Volley queue and the grupo id. Both go to
 * TematicaUtils.loadTematicasByGrupo.
 */
package org.calbetor.quickquizz.task;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.calbetor.quickquizz.callback.TematicaLoadedListener;
import org.calbetor.quickquizz.extras.TematicaUtils;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.singleton.VolleySingleton;

public class TaskLoadTematicasByGrupo extends AsyncTask<Void, Void, ArrayList<Tematica>>{

	private TematicaLoadedListener myComponent;
	private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private String grupoId;
            
	public TaskLoadTematicasByGrupo(TematicaLoadedListener myComponent, String grupoId){
		this.myComponent = myComponent;
		this.volleySingleton = VolleySingleton.getInstance();
		this.requestQueue = this.volleySingleton.getRequestQueue();
		this.grupoId = grupoId;
	}
	
	@Override
	protected ArrayList<Tematica> doInBackground(Void... params) {
		ArrayList<Tematica> listTematicas = TematicaUtils.loadTematicasByGrupo(this.requestQueue, grupoId);
		return listTematicas;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Tematica> listTematicas) {
		// A null listener means the list is dropped after loading.
		if(this.myComponent != null){
			myComponent.onTematicasLoaded(listTematicas);
		}		
	}
}
