package portal.aqua.profile.preferences;

import portal.aqua.utils.dictionary.Loc;

public class ProfileUtil {
    /**
     * The note shown under the email and mobile that notifications are sent to.
     */
    public static CharSequence messagesDisclaimer() {
        return Loc.getWithContact("messagesDisclaimer");
    }
}
