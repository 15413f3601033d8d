package portal.aqua.claims;

/**
 * The steps of the claim flows.
 */
public enum Step {
    CLAIM_DETAILS,
    CLAIM_CONFIRMATION,
    CLAIM_RESULT,
    PHOTO_CLAIM_PHOTOS,
    PHOTO_CLAIM_CONFIRMATION,
    PHOTO_CLAIM_RESULT
}
