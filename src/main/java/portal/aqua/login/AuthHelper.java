/*
 * A lazily created singleton that holds the current session tokens. LoginActivity stores them
 * after sign-in, and SessionService reads and then clears them when the session ends, so null
 * means no session.
 */
package portal.aqua.login;

import portal.aqua.login.response.LoginResponseNew;

/**
 * Holds the tokens of the signed-in session.
 */
public class AuthHelper {
    private static AuthHelper sInstance;
    private LoginResponseNew mLoginResponseNew;

    public static synchronized AuthHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AuthHelper();
        }
        return sInstance;
    }

    public LoginResponseNew getLoginResponseNew() {
        return mLoginResponseNew;
    }

    public void setLoginResponseNew(LoginResponseNew loginResponseNew) {
        mLoginResponseNew = loginResponseNew;
    }
}
