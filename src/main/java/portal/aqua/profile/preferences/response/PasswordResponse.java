package portal.aqua.profile.preferences.response;

/**
 * Request body of change_password; nothing in the app sends it.
 */
public class PasswordResponse {
}
