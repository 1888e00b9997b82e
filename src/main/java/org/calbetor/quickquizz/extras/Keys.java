/*
 * Collects the JSON key strings for groups, participants, users, themes, questions and answers,
 * all inside EndpointGrupo. Many constants share a value, so a key string alone does not identify
 * a record type: "_id" backs five constants, "grupo_id" three, "nombre" four and "tematica_id"
 * two.
 */
package org.calbetor.quickquizz.extras;

public interface Keys {
    interface EndpointGrupo {

        String KEY_ID = "_id";

        /**
         * Same string as KEY_USUARIO_GOOGLE_TOKEN.
         */
        String KEY_TOKEN_GCM = "token";

        /**
         * Publication and limit moments each come as two keys, one for the date and one for the
         * hour.
         */
        String KEY_FECHA_PUBLICACION = "fecha_publicacion";
        String KEY_HORA_PUBLICACION = "hora_publicacion";
        String KEY_FECHA_LIMITE = "fecha_limite";
        String KEY_HORA_LIMITE = "hora_limite";

        String KEY_ENUNCIADO = "enunciado";
        String KEY_TIPO_PREGUNTA = "tipo";

        String KEY_NOMBRE_GRUPO = "nombre_grupo";

        String KEY_NUMERO_TEMATICAS = "numero_tematicas";
        String KEY_NUMERO_PARTICIPANTES = "numero_participantes";

        String KEY_NOMBRE_QUIZZER = "nombre_quizzer";
        String KEY_AVATAR_QUIZZER = "avatar_quizzer";

        String KEY_PREGUNTA_TOTALES_RESPUESTAS = "totales_respuestas";
        String KEY_NUMERO_PREGUNTAS = "numero_preguntas";

        String KEY_TEXTO_RESPUESTA = "texto_respuesta";

        //PARTICIPANTE

        String KEY_PARTICIPANTE_ID = "_id";
        /**
         * These keys hold the ids of the linked user and group, as opposed to "_id", which is the
         * participant's own id.
         */
        String KEY_PARTICIPANTE_USUARIO = "usuario_id";
        String KEY_PARTICIPANTE_GRUPO = "grupo_id";

        String KEY_PARTICIPANTE_PERFIL = "md_perfil_clave";

        //Relación con USUARIO
        String KEY_PARTICIPANTE_USUARIO_ID = "_id";
        String KEY_PARTICIPANTE_USUARIO_LOCAL = "local";
        String KEY_PARTICIPANTE_USUARIO_GOOGLE = "google";

        //Relación con USUARIO LOCAL
        String KEY_PARTICIPANTE_USUARIO_LOCAL_NOMBRE = "nombre";

        //Relación con USUARIO GOOGLE
        String KEY_PARTICIPANTE_USUARIO_GOOGLE_AVATAR = "avatar";
        /**
         * Google users keep their name under "name" and local users under "nombre", so the key to
         * read depends on the kind of user.
         */
        String KEY_PARTICIPANTE_USUARIO_GOOGLE_NOMBRE = "name";

        //TEMATICA

        String KEY_TEMATICA_ID = "tematica_id";
        String KEY_TEMATICA_NOMBRE = "nombre";

        //PREGUNTA

        String KEY_NOMBRE = "nombre";
        String KEY_ID_GRUPO_TEMATICA = "grupo_id";
        String KEY_RESPUESTAS = "respuesta_id";

        String KEY_PREGUNTA_TEMATICA_ID = "tematica_id";
        String KEY_PREGUNTA_GRUPO_ID = "grupo_id";

        //RESPUESTA

        String KEY_RESPUESTA_ID = "_id";
        String KEY_RESPUESTA_PREGUNTA_ID = "pregunta_id";

        String KEY_RESPUESTA_CONFIRMADA = "confirmada";
        String KEY_RESPUESTA_SELECCIONADA = "seleccionada";
        String KEY_RESPUESTA_TOTAL_RESPUESTA = "total_respuesta";


        //Relación con USUARIO
        String KEY_USUARIO_ID = "_id";
        /**
         * User keys repeat the participant-user values; the Google id key is "id", not "_id".
         */
        String KEY_USUARIO_LOCAL = "local";
        String KEY_USUARIO_GOOGLE = "google";

        //Relación con USUARIO LOCAL
        String KEY_USUARIO_LOCAL_EMAIL = "email";
        String KEY_USUARIO_LOCAL_PASSWORD = "password";
        String KEY_USUARIO_LOCAL_NOMBRE = "nombre";

        //Relación con USUARIO GOOGLE
        String KEY_USUARIO_GOOGLE_ID = "id";
        String KEY_USUARIO_GOOGLE_TOKEN = "token";
        String KEY_USUARIO_GOOGLE_EMAIL = "email";
        String KEY_USUARIO_GOOGLE_NAME = "name";
        String KEY_USUARIO_GOOGLE_AVATAR = "avatar";


    }
}
