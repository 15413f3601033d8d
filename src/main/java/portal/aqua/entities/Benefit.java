package portal.aqua.entities;

/**
 * A benefit (coverage) of the member. No field is read by the app.
 */
public class Benefit {
}
