/*
 * Exposes each backend URL from UrlEndpoints through a static method, so callers never reference
 * the constants directly. Every method returns one UrlEndpoints constant unchanged. None of them
 * joins SERVER, separators or query fragments, so any extra path segment or query text has to be
 * added to the returned string by the caller.
 */
package org.calbetor.quickquizz.json;

import org.calbetor.quickquizz.extras.UrlEndpoints;

public class Endpoints {
    /**
     * The returned value ends in a slash, so the result is a prefix that becomes a full path only
     * once the next path segment is appended.
     */
    public static String getRequestUrlGrupos(int limit) {
        return UrlEndpoints.URL_API_GRUPOS;
    }

    public static String getRequestUrlTematicas(int limit) {
        return UrlEndpoints.URL_API_TEMATICAS;
    }

    /**
     * Returns text equal to getRequestUrlGetTematicaByGrupo but through a different constant, so
     * the two can drift apart if only one constant is edited.
     */
    public static String getRequestUrlTematicasByGrupo(int limit) {
        return UrlEndpoints.URL_API_TEMATICAS_BY_GRUPO;
    }

    public static String getRequestUrlPreguntas(int limit) {
        return UrlEndpoints.URL_API_PREGUNTAS;
    }

    /**
     * Returns the same string as getRequestUpdatePregunta and getRequestEliminarPregunta, so the
     * string alone does not show which of the three requests is meant.
     */
    public static String getRequestUrlGetPreguntaByUsuario() {
        return UrlEndpoints.URL_API_GET_PREGUNTA_BY_USUARIO;
    }

    public static String getRequestUrlMisPreguntas(int limit) {
        return UrlEndpoints.URL_API_MIS_PREGUNTAS;
    }

    public static String getRequestUrlGetUsuario() {
        return UrlEndpoints.URL_API_GET_USUARIO;
    }
    public static String getRequestUrlGetUsuarioByEmail() {
        return UrlEndpoints.URL_API_GET_USUARIO_EMAIL;
    }

    /**
     * The result ends in a slash and needs a trailing segment, unlike getRequestGoogleRegistrar,
     * whose URL is otherwise identical but complete as returned.
     */
    public static String getRequestUrlGetUsuarioGoogle() {
        return UrlEndpoints.URL_API_GET_USUARIO_GOOGLE;
    }

    /**
     * Returns a complete path that ends without a slash, unlike the prefix getters in this class.
     */
    public static String getRequestLocalLogin() {
        return UrlEndpoints.URL_API_LOCAL_LOGIN;
    }

    public static String getRequestSignUpGoogle() {
        return UrlEndpoints.URL_API_SIGN_UP_GOOGLE;
    }

    public static String getRequestLocalRegistrar() {
        return UrlEndpoints.URL_API_LOCAL_REGISTRAR;
    }

    public static String getRequestGoogleRegistrar() {
        return UrlEndpoints.URL_API_GOOGLE_REGISTRAR;
    }

    public static String getRequestInsertMultiRespuestasParticipante() {
        return UrlEndpoints.URL_API_INSERT_MULTI_RESPUETA_PARTICIPANTE;
    }

    public static String getRequestDeleteMultiRespuestasParticipante() {
        return UrlEndpoints.URL_API_DELETE_MULTI_RESPUETA_PARTICIPANTE;
    }

    public static String getRequestInsertMonoRespuestasParticipante() {
        return UrlEndpoints.URL_API_INSERT_MONO_RESPUETA_PARTICIPANTE;
    }

    /**
     * Follows the same pattern as the getters even though its name lacks the getRequest prefix: it
     * returns the confirm path unchanged.
     */
    public static String confirmRespuestaParticipante() {
        return UrlEndpoints.URL_CONFIRM_RESPUESTA_PARTICIPANTE;
    }

    public static String getRequestInsertTematica() {
        return UrlEndpoints.URL_API_INSERT_TEMATICA;
    }

    public static String getRequestUpdateTematica() {
        return UrlEndpoints.URL_API_UPDATE_TEMATICA;
    }

    public static String getRequestGetParticipantesByGrupo() {
        return UrlEndpoints.URL_API_GET_PARTICIPANTES_BY_GRUPO;
    }
    public static String getRequestUrlGetTematicaByGrupo() {
        return UrlEndpoints.URL_API_GET_TEMATICAS_BY_GRUPO;
    }

    public static String getRequestInsertGrupo() {
        return UrlEndpoints.URL_API_INSERT_GRUPO;
    }

    public static String getRequestUpdateGrupo() {
        return UrlEndpoints.URL_API_UPDATE_GRUPO;
    }

    public static String getRequestUrlGetUsuarios() {
        return UrlEndpoints.URL_API_GET_USUARIOS;
    }

    /**
     * Both GCM getters return prefixes that end in a slash and differ only in the registrar or
     * desregistrar path part.
     */
    public static String getRequestUrlUsuarioDesregistrarGCM() {
        return UrlEndpoints.URL_API_USUARIO_DESREGISTRAR_GCM;
    }

    public static String getRequestUrlUsuarioRegistrarGCM() {
        return UrlEndpoints.URL_API_USUARIO_REGISTRAR_GCM;
    }

    public static String getRequestDejarGrupo() {
        return UrlEndpoints.URL_API_PARTICIPANTE_DEJAR_GRUPO;
    }

    public static String getRequestAnyadirAlGrupo() {
        return UrlEndpoints.URL_API_PARTICIPANTE_ANYADIR_AL_GRUPO;
    }

    public static String getRequestInsertPregunta() {
        return UrlEndpoints.URL_API_INSERT_PREGUNTA;
    }

    public static String getRequestUpdatePregunta() {
        return UrlEndpoints.URL_API_UPDATE_PREGUNTA;
    }

    /**
     * The publish and close getters each return a prefix that ends in a slash, so the appended
     * segment completes the path.
     */
    public static String getRequestPublicarPregunta() {
        return UrlEndpoints.URL_API_PUBLICAR_PREGUNTA;
    }

    public static String getRequestCerrarPregunta() {
        return UrlEndpoints.URL_API_CERRAR_PREGUNTA;
    }

    public static String getRequestUrlGetEstadisticasResultados() {
        return UrlEndpoints.URL_API_GET_ESTADISTICAS_RESULTADOS;
    }

    public static String getRequestEliminarPregunta() {
        return UrlEndpoints.URL_API_ELIMINAR_PREGUNTA;
    }
}
