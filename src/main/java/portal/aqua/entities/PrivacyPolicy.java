package portal.aqua.entities;

/**
 * The brand's privacy policy. No field is read by the app.
 */
public class PrivacyPolicy {
}
