package portal.aqua.entities;

/**
 * A labelled amount of a spending account or work history record. No field is read by the app.
 */
public class KeyValuePair {
}
