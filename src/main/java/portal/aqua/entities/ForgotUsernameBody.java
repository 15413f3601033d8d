package portal.aqua.entities;

/**
 * Request body of forgot_username; nothing in the app sends it.
 */
public class ForgotUsernameBody {
}
