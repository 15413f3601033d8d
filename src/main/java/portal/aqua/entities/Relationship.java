package portal.aqua.entities;

import java.io.Serializable;

/**
 * A dependent's relationship to the member. No field is read by the app.
 */
public class Relationship implements Serializable {
}
