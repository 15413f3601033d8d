package portal.aqua.entities;

/**
 * A category line of a work history record. No field is read by the app.
 */
public class CategoryInfo {
}
