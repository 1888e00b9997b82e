/*
 * Turns the JSON arrays and objects returned by the REST service into model objects: groups,
 * topics, participants, users, and questions with their answers. Each method starts every field
 * from a default ("NA", -1, 0 or null) and overwrites it only when Utils.contains finds the key,
 * then fills the model through setters. The list methods return an empty list for null or empty
 * input. On a JSONException they stop and return the items gathered so far. parsePreguntasJSON and
 * parseUsuariosJSON hand each element to the single-object parsers, which return null instead of
 * an object when the input is empty or parsing fails.
 */
package org.calbetor.quickquizz.json;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calbetor.quickquizz.extras.DateUtils;
import org.calbetor.quickquizz.logging.L;
import org.calbetor.quickquizz.model.GoogleAccount;
import org.calbetor.quickquizz.model.Grupo;
import org.calbetor.quickquizz.model.LocalAccount;
import org.calbetor.quickquizz.model.Participante;
import org.calbetor.quickquizz.model.Pregunta;
import org.calbetor.quickquizz.model.Respuesta;
import org.calbetor.quickquizz.model.Tematica;
import org.calbetor.quickquizz.model.Usuario;

/**
 * Clase que se encarga de parsear los diferentes objetos provenientes de una
 * respuesta JSON devuelta por el servicio WEB del API REST
 *
 */
public class Parser {

	/**
	 * Parsea un listado de grupos 
	 * @param response
	 * 			JSON a parsear
	 * @return ArrayList<Grupo>
	 * 			ArrayList de objetos Grupo parseado de la estructura JSON
	 */
	public static ArrayList<Grupo> parseGruposJSON(JSONArray response) {
		
		// Null or empty input skips parsing entirely, so callers always get this list back, never
		// null.
		ArrayList<Grupo> listGrupos = new ArrayList<Grupo>();
		
		if (response != null && response.length() > 0) {
			// A JSONException at any element ends the loop silently; groups added before that
			// element are still returned.
			try 
			{
				JSONArray arrayGrupos = response;
	        
		        for (int i = 0; i < arrayGrupos.length(); i++) 
		        {
		            String id = "NA";
		    		String nombreGrupo = "NA";
		    		// -1 marks a count absent from the JSON; the topic parser uses 0 for its count
		    		// instead.
		    		int numeroTematicas = -1;
		    		int numeroParticipantes = -1;
		        	
		            // getJSONObject throws if the element is not an object, which ends the whole
		            // loop rather than skipping one entry.
		            JSONObject currentGrupo = arrayGrupos.getJSONObject(i);
		            
	        		if (Utils.contains(currentGrupo, "_id"))
	        			id = currentGrupo.getString("_id");
		    		
		    		if (Utils.contains(currentGrupo, "nombre"))
		    			nombreGrupo = currentGrupo.getString("nombre");
		    		
		    		if (Utils.contains(currentGrupo, "numero_tematicas"))
		    			numeroTematicas= currentGrupo.getInt("numero_tematicas");
		    		
		    		if (Utils.contains(currentGrupo, "numero_participantes"))
		    			numeroParticipantes= currentGrupo.getInt("numero_participantes");
		    		
		    		Grupo grupo = new Grupo();
		    		grupo.setId(id);
		    		grupo.setNombre(nombreGrupo);
		    		grupo.setNumeroParticipantes(numeroParticipantes);
		    		grupo.setNumeroTematicas(numeroTematicas);
		    		
		    		// Only entries where both _id and nombre were found are kept; for example
		    		// {"nombre":"A"} with no _id keeps the default id and is dropped.
		    		if (id !="NA" && !nombreGrupo.equals("NA")) 
		    			listGrupos.add(grupo);
		        	
		        }
			}
			catch (JSONException e) 
			{
			}
			
		}
		return listGrupos;
	}

	/**
	 * Parsea un listado de preguntas
	 * @param response
	 * 			JSON a parsear
	 * @return ArrayList<Pregunta>
	 * 			ArrayList de objetos Pregunta parseado de la estructura JSON
	 */
	public static ArrayList<Pregunta> parsePreguntasJSON(JSONArray response) {
		
		ArrayList<Pregunta> listPreguntas = new ArrayList<Pregunta>();
		if (response != null && response.length() > 0) {
			try 
			{
				JSONArray arrayPregunta = response;
		        
		        for (int i = 0; i < arrayPregunta.length(); i++) 
		        {
		        	JSONObject currentPregunta = arrayPregunta.getJSONObject(i);
		        	// Each element goes through parsePreguntaJSON; an empty object there yields
		        	// null, and that null is added to the list as it is.
		        	listPreguntas.add(parsePreguntaJSON(currentPregunta));
		        }
			}
			catch (JSONException e) 
			{
				// Questions parsed before the failing element remain in the returned list.
				L.m(String.format("ERROR: %s", e.getMessage()));

			}
			
		}
		return listPreguntas;
	}

	/**
	 * Parsea un listado de tematicas
	 * @param response
	 * 			JSON a parsear
	 * @return ArrayList<Tematica>
	 * 			ArrayList de objetos Tematica parseado de la estructura JSON
	 */
	public static ArrayList<Tematica> parseTematicasJSON(JSONArray response) {
		
		ArrayList<Tematica> listTematicas = new ArrayList<Tematica>();
		
		if (response != null && response.length() > 0) {
			try 
			{
				JSONArray arrayTematicas = response;
	        
		        for (int i = 0; i < arrayTematicas.length(); i++) 
		        {
		        	String id = "NA";
		    		String nombre = "NA";
		    		String grupoId = "NA";
		    		// A missing numero_preguntas is reported as 0 questions.
		    		int numeroPreguntas = 0;
		    		
		        	
		            JSONObject currentTematica = arrayTematicas.getJSONObject(i);
		        	
		    		if (Utils.contains(currentTematica, "_id"))
		    			id = currentTematica.getString("_id");
		    		
		    		if (Utils.contains(currentTematica, "nombre"))
		    			nombre = currentTematica.getString("nombre");
		    		
		    		if (Utils.contains(currentTematica, "numero_preguntas"))
		    			numeroPreguntas = currentTematica.getInt("numero_preguntas");
		    		
		    		if (Utils.contains(currentTematica, "grupo_id"))
		    			grupoId = currentTematica.getString("grupo_id");
		    		
		    		Tematica tematica = new Tematica();
		    		tematica.setId(id);
		    		tematica.setNombre(nombre);
		    		tematica.setNumeroPreguntas(numeroPreguntas);
		    		tematica.setGrupoId(grupoId);

		    		// A topic is kept only if both _id and nombre were present in its JSON.
		    		if (id !="NA" && !nombre.equals("NA")) 
		    			listTematicas.add(tematica);
		        }
			}
			catch (JSONException e) 
			{
			}
			
		}
		return listTematicas;
	}

	/**
	 * Parsea un listado de participantes que forman un grupo
	 * @param response
	 * 			JSON a parsear
	 * @return ArrayList<Participante>
	 * 			ArrayList de objetos Participante parseado de la estructura JSON
	 */
	public static ArrayList<Participante> parseParticipantesJSON(JSONArray response) {
		
		ArrayList<Participante> listParticipantes = new ArrayList<Participante>();
		
		if (response != null && response.length() > 0) {
			try 
			{
				JSONArray arrayParticipantes = response;
	        
		        for (int i = 0; i < arrayParticipantes.length(); i++) 
		        {
		            String id = "NA";
		    		String nombre = "NA";
		    		String avatar = "NA";
		    		String perfil = "NA";
		    		String usuarioId = "NA";
		    		String grupoId = "NA";

		            JSONObject currentParticipante = arrayParticipantes.getJSONObject(i);

		    		if (Utils.contains(currentParticipante, "_id"))
		    			id = currentParticipante.getString("_id");
		    		
		    		if (Utils.contains(currentParticipante, "md_perfil_clave"))
		    			perfil = currentParticipante.getString("md_perfil_clave");
		            
		            
		    		if (Utils.contains(currentParticipante, "usuario_id"))
		    		{
		    			// usuario_id is read as an embedded user object, not a plain id string;
		    			// its _id is read without a contains check, so a missing _id throws and
		    			// ends the loop.
		    			JSONObject usuarioParticipante = currentParticipante.getJSONObject("usuario_id");
		    			usuarioId = usuarioParticipante.getString("_id");
		    			// The display name and avatar come from the Google account first; the
		    			// local account is consulted only for the name.
		    			if (Utils.contains(usuarioParticipante, "google"))
		    			{
		    				JSONObject uGoogleParticipante = usuarioParticipante.getJSONObject("google");
		    				if (Utils.contains(uGoogleParticipante, "avatar"))
				    			avatar = uGoogleParticipante.getString("avatar");
				    		
		    				if (Utils.contains(uGoogleParticipante, "name"))
				    			nombre = uGoogleParticipante.getString("name");
		    			}
		    			if (Utils.contains(usuarioParticipante, "local"))
		    			{
		    				JSONObject uLocalParticipante = usuarioParticipante.getJSONObject("local");
		    				// The local nombre fills in only when Google gave no name; e.g.
		    				// google.name "Ana" with local.nombre "ana1" gives "Ana", while local
		    				// alone gives "ana1".
		    				if (nombre.equals("NA") && Utils.contains(uLocalParticipante, "nombre"))
				    			nombre = uLocalParticipante.getString("nombre");
		    			}
		    		}
		    		if (Utils.contains(currentParticipante, "grupo_id"))
		    			grupoId = currentParticipante.getString("grupo_id");

		            Participante participante = new Participante();
		            participante.setId(id);
		            participante.setNombre(nombre);
		            participante.setAvatar(avatar);
		            participante.setPerfil(perfil);
		            participante.setUsuarioId(usuarioId);
		            participante.setGrupoId(grupoId);
		        	
		        	// A participant whose name could not be resolved from either account is
		        	// dropped even when its _id is present.
		        	if (id !="NA" && !nombre.equals("NA"))
		        		listParticipantes.add(participante);
		        }
			}
			catch (JSONException e) 
			{
				// The message is logged and participants parsed before the failure are still
				// returned.
				L.m(e.getMessage());
			}
			
		}
		return listParticipantes;
	}

	/**
	 * Parsea un usuario de la base de datos del API REST
	 * @param response
	 * 			JSON a parsear
	 * @return Usuario
	 * 			objeto Usuario parseado de la estructura JSON
	 */
	public static Usuario parseUsuarioJSON(JSONObject response) {
		// Stays null for null or empty input, or when a JSONException occurs before the Usuario is
		// built.
		Usuario usuario = null;
		
		if (response != null && response.length() > 0) {
			try 
			{
	            String id = "NA";
	            
	            JSONObject localJSON = null;
	            JSONObject googleJSON = null;
	            
	            String passwordLocal = "NA";
            	String emailLocal = "NA";
            	String nombreLocal = "NA";
            	
	            String emailGoogle = "NA";
            	String idGoogle = "NA";
            	String nameGoogle = "NA";
            	String tokenGoogle = "NA";
            	String avatarGoogle = "NA";
            	
	            
	            
	    		if (Utils.contains(response, "_id"))
	    			id = response.getString("_id");
	    		
	    		// El token se lee pero no se guarda en el usuario
	    		if (Utils.contains(response, "token"))
	    			response.getString("token");
	            

				// Both the local and google sub-objects are optional; each account is attached
				// only when its object exists.
				if (Utils.contains(response, "local")) 
				{
					localJSON = response.getJSONObject("local");
				}
	            
				if (Utils.contains(response, "google")) 
				{
					googleJSON = response.getJSONObject("google");
				}
				
				// Fields missing inside a present account keep "NA" rather than null.
				if (localJSON !=null && Utils.contains(localJSON, "email")) 
				{
					emailLocal = localJSON.getString("email");
				}
				
				if (localJSON !=null && Utils.contains(localJSON, "password")) 
				{
					passwordLocal = localJSON.getString("password");
				}
				
				if (localJSON !=null && Utils.contains(localJSON, "nombre")) 
				{
					nombreLocal = localJSON.getString("nombre");
				}
				
				
				if (googleJSON !=null && Utils.contains(googleJSON, "email")) 
				{
					emailGoogle = googleJSON.getString("email");
				}

				if (googleJSON !=null && Utils.contains(googleJSON, "id")) 
				{
					idGoogle = googleJSON.getString("id");
				}

				if (googleJSON !=null && Utils.contains(googleJSON, "name")) 
				{
					nameGoogle = googleJSON.getString("name");
				}

				if (googleJSON !=null && Utils.contains(googleJSON, "token")) 
				{
					tokenGoogle = googleJSON.getString("token");
				}

				if (googleJSON !=null && Utils.contains(googleJSON, "avatar")) 
				{
					avatarGoogle = googleJSON.getString("avatar");
				}
	            
				usuario = new Usuario();
				usuario.setId(id);
				
				// E.g. a response with only "local" yields a Usuario with a local account and no
				// Google account set.
				if (localJSON !=null)
				{
					LocalAccount localAccount = new LocalAccount(passwordLocal,emailLocal,nombreLocal);
					usuario.setLocal(localAccount);
				}
				
				if (googleJSON !=null)
				{
					GoogleAccount googleAccount = new GoogleAccount(idGoogle,emailGoogle,nameGoogle,tokenGoogle,avatarGoogle);
					usuario.setGoogle(googleAccount);
				}
	            
			}
			catch (JSONException e) 
			{
				L.m("Problema al parsear el usuario");
			}
			
		}
		return usuario;
	}

	/**
	 * Parsea un listado de usuario extraidos de la base de datos del API REST 
	 * @param response
	 * 			JSON a parsear
	 * @return ArrayList<Usuario>
	 * 			ArrayList de objetos Usuario parseado de la estructura JSON
	 */
	public static ArrayList<Usuario> parseUsuariosJSON(JSONArray response) {
		ArrayList<Usuario> listUsuarios = new ArrayList<Usuario>();
		if (response != null && response.length() > 0) {
			try 
			{
				JSONArray arrayUsuarios = response;
		        
		        for (int i = 0; i < arrayUsuarios.length(); i++) 
		        {
		            JSONObject currentUsuario = arrayUsuarios.getJSONObject(i);
		            // An empty element makes parseUsuarioJSON return null, which is added to the
		            // list unchanged.
		            listUsuarios.add(parseUsuarioJSON(currentUsuario));
		        }
			}
			catch (JSONException e) 
			{
				// Users parsed before the failing element are kept in the returned list.
				e.printStackTrace();
			}
			
		}
		return listUsuarios;
	}

	/**
	 * Parsea una pregunta de la base de datos del API REST 
	 * @param response
	 * 			JSON a parsear
	 * @return Pregunta
	 * 			objeto Pregunta parseado de la estructura JSON
	 */
	public static Pregunta parsePreguntaJSON(JSONObject response) {
		// Remains null for null or empty input or when any JSONException is thrown before
		// construction below.
		Pregunta pregunta = null;
        if (response != null && response.length() > 0) {
			try 
			{
				ArrayList<Respuesta> listRespuestas = new ArrayList<Respuesta>();
				
	            String id = "NA";
	            String avatarQZ = "NA";
	            String nombreQZ = "NA";
	            String nombreGrupo = "NA";
	            String nombreTematica = "NA";
	            String enunciado = "NA";
	            String tipo = "NA";
	            String grupoId = "NA";
	            String tematicaId = "NA";
	            Date fechaPublicacion = null;
	            Date fechaLimite = null;
	            int totalesRespuestas = 0;
	            int numeroParticipantes = 0;
	            int horaPublicacion = 0;
	            int horaLimite = 0;
	            
	            JSONObject currentPregunta = response;
	            
	    		if (Utils.contains(currentPregunta, "_id"))
	    			id = currentPregunta.getString("_id");
	    		
	    		if (Utils.contains(currentPregunta, "avatar_quizzer"))
	    			avatarQZ = currentPregunta.getString("avatar_quizzer");
	    		
	    		if (Utils.contains(currentPregunta, "nombre_quizzer"))
	    			nombreQZ = currentPregunta.getString("nombre_quizzer");

	    		if (Utils.contains(currentPregunta, "nombre_grupo"))
	    			nombreGrupo = currentPregunta.getString("nombre_grupo");

				// The embedded tematica_id object supplies both the topic name here and tematicaId
				// further down; its nombre is read without a contains check, so a missing one
				// throws.
				if (Utils.contains(currentPregunta, "tematica_id")) 
				{
		            JSONObject tematicas = currentPregunta.getJSONObject("tematica_id");
		            nombreTematica = tematicas.getString("nombre");
				}

	    		if (Utils.contains(currentPregunta, "enunciado"))
	    			enunciado = currentPregunta.getString("enunciado");
	    		
	    		if (Utils.contains(currentPregunta, "tipo"))
	    			tipo = currentPregunta.getString("tipo");
	    		
	    		if (Utils.contains(currentPregunta, "numero_participantes"))
	    			numeroParticipantes = currentPregunta.getInt("numero_participantes");

	    		// The hour is read only when the date is present; DateUtils.stringHoraToDate
	    		// combines the date string with that hour, which defaults to 0.
	    		if (Utils.contains(currentPregunta, "fecha_publicacion"))
	    		{
	    			if (Utils.contains(currentPregunta, "hora_publicacion"))
		    			horaPublicacion = currentPregunta.getInt("hora_publicacion");
	    			
	    			fechaPublicacion = DateUtils.stringHoraToDate(currentPregunta.getString("fecha_publicacion"), horaPublicacion);
	    		}
	    		
	    		
	    		// Same date-plus-hour handling as the publication date, for the deadline.
	    		if (Utils.contains(currentPregunta, "fecha_limite"))
	    		{
	    			if (Utils.contains(currentPregunta, "hora_limite"))
	    				horaLimite = currentPregunta.getInt("hora_limite");
	    			
	    			fechaLimite = DateUtils.stringHoraToDate(currentPregunta.getString("fecha_limite"), horaLimite);
	    		}

	    		if (Utils.contains(currentPregunta, "totales_respuestas"))
	    			totalesRespuestas = currentPregunta.getInt("totales_respuestas");

	    		if (Utils.contains(currentPregunta, "grupo_id"))
	    			grupoId = currentPregunta.getString("grupo_id");

	    		if (Utils.contains(currentPregunta, "tematica_id"))
	    			tematicaId = currentPregunta.getJSONObject("tematica_id").getString("_id");

				if (Utils.contains(currentPregunta, "respuesta_id")) 
				{
		            // respuesta_id holds the full answer objects, not only their ids.
		            JSONArray respuestas = currentPregunta.getJSONArray("respuesta_id");
		            for (int j = 0; j < respuestas.length(); j++) 
			        {
			        	String idRespuesta="NA";
			        	String textoRespuesta = "NA";
			        	String idPregunta = "NA";
			        	String tipoPregunta = "NA";
			        	int confirmada = 0;
			        	int seleccionada = 0;
			        	int totalRespuesta = 0;
			        	JSONObject currentRespuesta = respuestas.getJSONObject(j);
			        	
			    		if (Utils.contains(currentRespuesta, "_id"))
			    			idRespuesta = currentRespuesta.getString("_id");
			    		
			    		if (Utils.contains(currentRespuesta, "texto_respuesta"))
			    			textoRespuesta = currentRespuesta.getString("texto_respuesta");

			    		if (Utils.contains(currentRespuesta, "pregunta_id"))
			    			idPregunta = currentRespuesta.getString("pregunta_id");
	
			    		// Each answer inherits the question's tipo, so tipo must be parsed before
			    		// this loop runs.
			    		if (!tipo.equals("NA"))
			    			tipoPregunta = tipo;
			    		
			    		if (Utils.contains(currentRespuesta, "seleccionada"))
			    			seleccionada = currentRespuesta.getInt("seleccionada");
			    		
			    		if (Utils.contains(currentRespuesta, "confirmada"))
			    			confirmada = currentRespuesta.getInt("confirmada");
			    		
			    		if (Utils.contains(currentRespuesta, "total_respuesta"))
			    			totalRespuesta = currentRespuesta.getInt("total_respuesta");
			    		
			    		Respuesta respuesta = new Respuesta();
			    		respuesta.setId(idRespuesta);
			    		respuesta.setTextoRespuesta(textoRespuesta);
			    		respuesta.setIdPregunta(idPregunta);
			    		respuesta.setTipoPregunta(tipoPregunta);
			    		respuesta.setSeleccionada(seleccionada);
			    		respuesta.setConfirmada(confirmada);
			    		respuesta.setTotalRespuesta(totalRespuesta);		    		
		    		
			    		// Answers lacking _id or texto_respuesta are dropped.
			    		if (!idRespuesta.equals("NA") && !textoRespuesta.equals("NA")) 
			    			listRespuestas.add(respuesta);
			    		
			        }
				}	            
			      
				pregunta = new Pregunta();
				pregunta.setId(id);
				pregunta.setNombreQuizzer(nombreQZ);
				pregunta.setAvatarQuizzer(avatarQZ);
				pregunta.setNombreGrupo(nombreGrupo);
				pregunta.setNombreTematica(nombreTematica);
				pregunta.setEnunciado(enunciado);
				pregunta.setTipo(tipo);
				// The answer count is the number of answers kept, not a JSON field; e.g. three
				// answers with one lacking texto_respuesta gives 2. totales_respuestas is stored
				// separately.
				pregunta.setNumeroRespuestas(listRespuestas.size());
				pregunta.setNumeroParticipantes(numeroParticipantes);
				pregunta.setFechaPublicacion(fechaPublicacion);
				pregunta.setFechaLimite(fechaLimite);
				pregunta.setHoraPublicacion(horaPublicacion);
				pregunta.setHoraLimite(horaLimite);
				pregunta.setRespuestas(listRespuestas);
				pregunta.setTotalesRespuestas(totalesRespuestas);
				pregunta.setGrupoId(grupoId);
				pregunta.setTematicaId(tematicaId);
			}
			catch (JSONException e) 
			{
				// On failure only this message is logged and null is returned.
				L.m("Problema al parsear la pregunta");
	
			}
			
		}        
		return pregunta;
	}
	
	
}
