package portal.aqua.entities;

/**
 * A patient section of an explanation of benefits. No field is read by the app.
 */
public class ClaimEOBPatient {
}
