package portal.aqua.entities;

/**
 * Request body of confirm_forgot_password; nothing in the app sends it.
 */
public class ResetPasswordBody {
}
