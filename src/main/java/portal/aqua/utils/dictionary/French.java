/*
 * Constructing an instance puts the built-in French text into the static Loc.mFrenchMap, using the
 * same 21 keys as English in the same order, and the instance keeps no state of its own. A key
 * added to one of the two classes needs an entry in the other for both languages to answer it.
 */
package portal.aqua.utils.dictionary;

/**
 * The French texts shown before the server's dictionary is loaded.
 */
public class French {
    /**
     * Several values hold accented letters, so the compiler must read the source in the encoding
     * it was saved in, or these texts change.
     */
    public French() {
        Loc.mFrenchMap.put("selectClient", "Choisir un client");
        Loc.mFrenchMap.put("selectClientForThisSession", "Choisissez le client pour cette session");
        Loc.mFrenchMap.put("address", "Adresse");
        Loc.mFrenchMap.put("website", "Site Web");
        Loc.mFrenchMap.put("liveChat", "Clavardage");
        Loc.mFrenchMap.put("chatNow", "Clavarder");
        Loc.mFrenchMap.put("contactUs", "Nous joindre");
        Loc.mFrenchMap.put("email", "Courriel");
        Loc.mFrenchMap.put("phone", "Téléphone");
        Loc.mFrenchMap.put("lastUpdated", "Dernière mise à jour [placeholder]");
        Loc.mFrenchMap.put("loginWarning", "Vous n'êtes pas connecté : cette carte n'est peut-être pas à jour.");
        Loc.mFrenchMap.put("username", "Nom d'utilisateur");
        Loc.mFrenchMap.put("password", "Mot de passe");
        Loc.mFrenchMap.put("login", "Se connecter");
        Loc.mFrenchMap.put("emptyFields", "Entrez votre nom d'utilisateur et votre mot de passe.");
        Loc.mFrenchMap.put("incorrectPassword", "Le nom d'utilisateur ou le mot de passe est incorrect.");
        Loc.mFrenchMap.put("apiError", "Le service est indisponible. Veuillez réessayer plus tard.");
        Loc.mFrenchMap.put("sessionExpired", "Votre session a expiré. Veuillez vous reconnecter.");
        Loc.mFrenchMap.put("newPasswordRequired", "Choisissez un nouveau mot de passe");
        Loc.mFrenchMap.put("ok", "OK");
        Loc.mFrenchMap.put("cancel", "Annuler");
    }
}
