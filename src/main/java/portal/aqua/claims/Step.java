package portal.aqua.claims;

/**
 * The steps of the claim flows.
 */
public enum Step {
    PHOTO_CLAIM_CONFIRMATION
}
