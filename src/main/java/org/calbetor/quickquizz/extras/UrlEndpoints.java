/*
 * Holds the backend address and request paths as string constants, along with the separator and
 * query-parameter fragments used to build URLs. The class has no logic; Endpoints hands these
 * values out through static getters. Constants that end in a slash are prefixes that need a path
 * segment appended. Constants without a trailing slash are complete request URLs.
 */
package org.calbetor.quickquizz.extras;

public class UrlEndpoints {
    /**
     * Each URL below writes out the SERVER prefix in full instead of concatenating SERVER, so
     * moving to another host means editing every constant, not just SERVER.
     */
    public static final String URL_API_GET_USUARIOS = "https://quiz-backend.example/api/usuarios";
    public static final String URL_API_GET_USUARIO_EMAIL = "https://quiz-backend.example/api/usuario/email/";
    public static final String URL_API_GET_USUARIO = "https://quiz-backend.example/api/usuario/";
    /**
     * Differs from URL_API_GOOGLE_REGISTRAR only by the trailing slash, so the two are easy to
     * swap by mistake; this one expects a segment after the slash.
     */
    public static final String URL_API_GET_USUARIO_GOOGLE = "https://quiz-backend.example/api/usuario/google/";
    public static final String URL_API_GOOGLE_REGISTRAR = "https://quiz-backend.example/api/usuario/google";
    public static final String URL_API_LOCAL_REGISTRAR = "https://quiz-backend.example/api/usuario/local";
    public static final String URL_API_LOCAL_LOGIN = "https://quiz-backend.example/api/login";
    public static final String URL_API_SIGN_UP_GOOGLE = "https://quiz-backend.example/api/usuario/google/signup";
    /**
     * The three answer-selection constants differ only in their last path part: checkbox check,
     * checkbox uncheck and radio check.
     */
    public static final String URL_API_INSERT_MULTI_RESPUETA_PARTICIPANTE = "https://quiz-backend.example/api/respuesta_participante/checkbox/check";
    public static final String URL_API_DELETE_MULTI_RESPUETA_PARTICIPANTE = "https://quiz-backend.example/api/respuesta_participante/checkbox/uncheck";
    public static final String URL_API_INSERT_MONO_RESPUETA_PARTICIPANTE = "https://quiz-backend.example/api/respuesta_participante/radio/check";
    public static final String URL_CONFIRM_RESPUESTA_PARTICIPANTE = "https://quiz-backend.example/api/respuesta_participante/confirm";
    public static final String URL_API_GRUPOS = "https://quiz-backend.example/api/grupos/usuario/";
    public static final String URL_API_TEMATICAS = "https://quiz-backend.example/api/tematicas/quizzer/";
    public static final String URL_API_INSERT_TEMATICA = "https://quiz-backend.example/api/tematica";
    public static final String URL_API_UPDATE_TEMATICA = "https://quiz-backend.example/api/tematica/";
    public static final String URL_API_PREGUNTAS = "https://quiz-backend.example/api/preguntas/tematicas/";
    public static final String URL_API_GET_PREGUNTA_BY_USUARIO = "https://quiz-backend.example/api/pregunta/";
    public static final String URL_API_MIS_PREGUNTAS = "https://quiz-backend.example/api/preguntas/usuario/";
    public static final String URL_API_USUARIO_REGISTRAR_GCM = "https://quiz-backend.example/api/usuario/gcm/registrar/";
    public static final String URL_API_USUARIO_DESREGISTRAR_GCM = "https://quiz-backend.example/api/usuario/gcm/desregistrar/";
    public static final String URL_API_PARTICIPANTE_DEJAR_GRUPO = "https://quiz-backend.example/api/participante/grupo/";
    public static final String URL_API_PARTICIPANTE_ANYADIR_AL_GRUPO = "https://quiz-backend.example/api/participante/";
    public static final String URL_API_INSERT_PREGUNTA = "https://quiz-backend.example/api/pregunta_w_respuestas";
    /**
     * URL_API_UPDATE_PREGUNTA, URL_API_ELIMINAR_PREGUNTA and URL_API_GET_PREGUNTA_BY_USUARIO hold
     * identical text but are separate constants, so editing one leaves the others unchanged.
     */
    public static final String URL_API_UPDATE_PREGUNTA = "https://quiz-backend.example/api/pregunta/";
    public static final String URL_API_ELIMINAR_PREGUNTA = "https://quiz-backend.example/api/pregunta/";
    public static final String URL_API_PUBLICAR_PREGUNTA = "https://quiz-backend.example/api/pregunta/publicar/";
    public static final String URL_API_CERRAR_PREGUNTA = "https://quiz-backend.example/api/pregunta/cerrar/";
    public static final String URL_API_GET_ESTADISTICAS_RESULTADOS = "https://quiz-backend.example/api/respuesta_participante/resultados/";
    /**
     * Holds the same text as URL_API_GET_TEMATICAS_BY_GRUPO; both need editing if the two getters
     * that return them are to stay equal.
     */
    public static final String URL_API_TEMATICAS_BY_GRUPO = "https://quiz-backend.example/api/tematicas/grupo/";
    public static final String URL_API_INSERT_GRUPO = "https://quiz-backend.example/api/grupo";
    public static final String URL_API_UPDATE_GRUPO = "https://quiz-backend.example/api/grupo/";
    public static final String URL_API_GET_PARTICIPANTES_BY_GRUPO = "https://quiz-backend.example/api/participantes/grupo/";
    public static final String URL_API_GET_TEMATICAS_BY_GRUPO = "https://quiz-backend.example/api/tematicas/grupo/";

    public static final String USUARIO_LOCAL_TEST = "55afffabbcd1ca2827dfe4b3";

    /**
     * Ends with a slash, so appending a path that itself starts with URL_BARRA would produce a
     * doubled slash.
     */
    public static final String SERVER = "https://quiz-backend.example/";


    /**
     * These fragments build a query string, for example base + URL_CHAR_QUESTION + URL_PARAM_LIMIT
     * + 10 + URL_CHAR_AMEPERSAND + URL_PARAM_API_KEY + key gives base?limit=10&apikey=key. Plain
     * concatenation appends the values without any URL encoding.
     */
    public static final String URL_BARRA = "/";
    public static final String URL_CHAR_QUESTION = "?";
    public static final String URL_CHAR_AMEPERSAND = "&";
    public static final String URL_PARAM_LIMIT = "limit=";
    public static final String URL_PARAM_API_KEY = "apikey=";



}
