package org.calbetor.quickquizz.task;

import android.app.Activity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import org.calbetor.quickquizz.QuickQuizzApplication;
import org.calbetor.quickquizz.logging.L;

/**
 * Obtiene el token con la actividad en primer plano: si el usuario tiene que autorizar el acceso,
 * se abre la pantalla que lo pide.
 */
public class GetNameInForeground extends AbstractGetNameTask {

    public GetNameInForeground(Activity activity, QuickQuizzApplication application, String email, String scope) {
        super(activity, application, email, scope);
    }

    @Override
    protected String fetchToken() throws IOException {
        try {
            return GoogleAuthUtil.getToken(activity, email, scope);
        } catch (UserRecoverableAuthException e) {
            activity.startActivity(e.getIntent());
        } catch (GoogleAuthException e) {
            L.m("Error al obtener el token de Google: " + e.getMessage());
        }
        return null;
    }
}
