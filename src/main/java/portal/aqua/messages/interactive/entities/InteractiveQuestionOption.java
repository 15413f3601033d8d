package portal.aqua.messages.interactive.entities;

/**
 * One option of an interactive question. No field is read by the app.
 */
public class InteractiveQuestionOption {
}
