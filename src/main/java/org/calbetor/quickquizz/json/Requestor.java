/*
 * Fetches JSON arrays from the REST service synchronously through a Volley RequestQueue. The four
 * methods follow the same steps: build a JsonArrayRequest whose listener and error listener are
 * both a RequestFuture, set a 5000 ms socket timeout with no retries, enqueue it, then block the
 * calling thread for up to 10000 ms on the future. An interruption, request error or timeout is
 * logged and yields null, which the Parser list methods turn into an empty list.
 */
package org.calbetor.quickquizz.json;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.calbetor.quickquizz.logging.L;

public class Requestor {

	/**
	 * Per-attempt socket timeout; with 0 retries the request gives up after one attempt, well
	 * inside the 10000 ms wait below, so a network timeout normally surfaces as an
	 * ExecutionException.
	 */
	private static int MY_SOCKET_TIMEOUT_MS = 5000;

	public static JSONArray requestGruposJSON(RequestQueue reqQueue, String url)
	{
		JSONArray response = null;
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
		// The future serves as both success and error listener, so get() returns the array or
		// rethrows the Volley error wrapped in ExecutionException.
		JsonArrayRequest gruposReq = new JsonArrayRequest(url,future, future);
		
		L.m(url);
		
		gruposReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		reqQueue.add(gruposReq);
		try {
			// Blocks up to 10 s, so this must run on a thread that is allowed to wait.
			response = future.get(10000, TimeUnit.MILLISECONDS)	; // Esta linea mantiene el hilo actual en espera por el resultado
		} 
		catch (InterruptedException e) {
			L.m(""+e);
			// Restores the interrupt flag cleared by catching the exception, so code higher up can
			// still see it.
			Thread.currentThread().interrupt();
		} 
		catch (ExecutionException e) {
			// Volley errors, such as HTTP failures or socket timeouts, arrive here and the method
			// returns null.
			L.m(""+e);
		} 
		catch (TimeoutException e) {
			L.m(""+e);
		}

		return response;
	}
	
	/**
	 * Same blocking flow and timeouts as requestGruposJSON, for the question URL.
	 */
	public static JSONArray requestPreguntaJSON(RequestQueue reqQueue, String url)
	{
		JSONArray response = null;
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
		JsonArrayRequest preguntasReq = new JsonArrayRequest(url,future, future);
		
		L.m(url);
		
		preguntasReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		reqQueue.add(preguntasReq);
		try {
			response = future.get(10000, TimeUnit.MILLISECONDS)	; // Esta linea mantiene el hilo actual en espera por el resultado
		} 
		catch (InterruptedException e) {
			L.m(""+e);
			Thread.currentThread().interrupt();
		} 
		catch (ExecutionException e) {
			L.m(""+e);
		} 
		catch (TimeoutException e) {
			L.m(""+e);
		}
		return response;
	}

	/**
	 * Same blocking flow and timeouts as requestGruposJSON, for the topic URL.
	 */
	public static JSONArray requestTematicaJSON(RequestQueue reqQueue, String url)
	{
		JSONArray response = null;
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
		JsonArrayRequest tematicasReq = new JsonArrayRequest(url,future, future);
		
		L.m(url);
		
		tematicasReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		
		reqQueue.add(tematicasReq);

		try {
			response = future.get(10000, TimeUnit.MILLISECONDS)	; // Esta linea mantiene el hilo actual en espera por el resultado
		} 
		catch (InterruptedException e) {
			L.m(""+e);
			Thread.currentThread().interrupt();
		} 
		catch (ExecutionException e) {
			L.m(""+e);
		} 
		catch (TimeoutException e) {
			L.m(""+e);
		}

		return response;
	}

	/**
	 * Same blocking flow and timeouts as requestGruposJSON, for the participant URL.
	 */
	public static JSONArray requestParticipanteJSON(RequestQueue reqQueue, String url)
	{
		JSONArray response = null;
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
		JsonArrayRequest participantesReq = new JsonArrayRequest(url,future, future);
		
		L.m(url);
		
        participantesReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		reqQueue.add(participantesReq);

		try {
			response = future.get(10000, TimeUnit.MILLISECONDS)	; // Esta linea mantiene el hilo actual en espera por el resultado
		} 
		catch (InterruptedException e) {
			L.m(""+e);
			Thread.currentThread().interrupt();
		} 
		catch (ExecutionException e) {
			L.m(""+e);
		} 
		catch (TimeoutException e) {
			L.m(""+e);
		}

		return response;
	}

	
	
	
	
}
