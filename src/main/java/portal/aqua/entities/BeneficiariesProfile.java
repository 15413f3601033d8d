package portal.aqua.entities;

/**
 * The member's beneficiary settings. No field is read by the app.
 */
public class BeneficiariesProfile {
}
