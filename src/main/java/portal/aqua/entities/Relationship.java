package portal.aqua.entities;

/**
 * A dependent's relationship to the member. No field is read by the app.
 */
public class Relationship {
}
