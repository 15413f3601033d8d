package portal.aqua.entities;

/**
 * A benefit the member waived. No field is read by the app.
 */
public class WaivedBenefit {
}
