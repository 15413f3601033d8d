/*
 * Constructing an instance puts the built-in English text for 21 keys into the static
 * Loc.mEnglishMap, and the instance keeps no state of its own. French fills Loc.mFrenchMap with
 * the same 21 keys in the same order, so a key added here needs a French entry too for both
 * languages to answer it.
 */
package portal.aqua.utils.dictionary;

/**
 * The English texts shown before the server's dictionary is loaded.
 */
public class English {
    /**
     * Running the constructor again puts every entry again, replacing any value stored under these
     * keys since the last run.
     */
    public English() {
        Loc.mEnglishMap.put("selectClient", "Select a client");
        Loc.mEnglishMap.put("selectClientForThisSession", "Choose the client for this session");
        Loc.mEnglishMap.put("address", "Address");
        Loc.mEnglishMap.put("website", "Website");
        Loc.mEnglishMap.put("liveChat", "Live chat");
        Loc.mEnglishMap.put("chatNow", "Chat now");
        Loc.mEnglishMap.put("contactUs", "Contact Us");
        Loc.mEnglishMap.put("email", "Email");
        Loc.mEnglishMap.put("phone", "Phone");
        Loc.mEnglishMap.put("lastUpdated", "Last updated [placeholder]");
        Loc.mEnglishMap.put("loginWarning", "You are not signed in: this card may be out of date.");
        Loc.mEnglishMap.put("username", "Username");
        Loc.mEnglishMap.put("password", "Password");
        Loc.mEnglishMap.put("login", "Sign in");
        Loc.mEnglishMap.put("emptyFields", "Enter your username and password.");
        Loc.mEnglishMap.put("incorrectPassword", "The username or password is incorrect.");
        Loc.mEnglishMap.put("apiError", "The service is unavailable. Please try again later.");
        Loc.mEnglishMap.put("sessionExpired", "Your session has expired. Please sign in again.");
        Loc.mEnglishMap.put("newPasswordRequired", "Choose a new password");
        Loc.mEnglishMap.put("ok", "OK");
        Loc.mEnglishMap.put("cancel", "Cancel");
    }
}
