package portal.aqua.entities;

/**
 * An amount line of a spending account or work history record. No field is read by the app.
 */
public class IncomeInfo {
}
