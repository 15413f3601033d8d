package portal.aqua.entities;

import java.io.Serializable;

/**
 * A benefit (coverage) of the member. No field is read by the app.
 */
public class Benefit implements Serializable {
}
