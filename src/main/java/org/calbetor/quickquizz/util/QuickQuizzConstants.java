/*
 * Shared string constants: the preference store and user key names, two user-type codes, and two
 * GCM-related key strings.
 */
package org.calbetor.quickquizz.util;

public class QuickQuizzConstants {
	
	// Preferencias
	public static final String KEY_PREFERENCES = "org.calbetor.quickquizz.KEY_PREFERENCES";
	public static final String KEY_PREFERENCE_USUARIO = "org.calbetor.quickquizz.KEY_PREFERENCE_USUARIO";
	
	// Tipo de usuario
	public static final String USUARIO_ZAPPY = "ZP";
	/**
	 * Two-letter codes for the ZAPPY and QUIZZER user types.
	 */
	public static final String USUARIO_QUIZZER = "QZ";

	// GCM
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
