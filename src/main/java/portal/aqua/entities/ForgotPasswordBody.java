package portal.aqua.entities;

/**
 * Request body of forgot_password; nothing in the app sends it.
 */
public class ForgotPasswordBody {
}
