/*
 * Collects shared constants (fragment codes, MIME types, fragment tags, timers) and builds server
 * URLs. getURL and getAuthURL pass their base through server, which swaps the scheme and host when
 * the "portal.server" system property is set. The asset, photo claim, proof and attachment
 * builders append paths to getURL. The per-user builders read PersistenceHelper.userInfo, so they
 * need the user's info loaded first.
 */
package portal.aqua.utils;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.utils.dictionary.Loc;

public class Constants {
    public final static int IMAGE_MAX_SIZE = 3264;
    public static final int FRAGMENT_CONTACT_INFO = 100;
    public static final int FRAGMENT_BANKING_INFO = 101;
    public static final int FRAGMENT_CLAIM_HISTORY_REPORT = 102;
    public static final int FRAGMENT_PROFILE_PREFERENCES = 103;
    public static final int FRAGMENT_AUTHORIZED_CONTACTS = 104;
    public static final int FRAGMENT_SECURITY_PREFERENCES = 105;
    public static final int FRAGMENT_COB = 201;
    public static final int FRAGMENT_BENEFICIARIES = 202;
    public static String MIME_TYPE_IMAGE = "image/jpeg";
    public static String MIME_TYPE_PDF = "application/pdf";
    public static final int IMAGE_JPEG_QUALITY = 90;
    public final static String SELECTED_REPORT = "SELECTED_REPORT";
    public final static String IS_FROM_MY_CLAIM_HISTORY = "IS_FROM_MY_CLAIM_HISTORY";

    public static String THREAD_FRAGMENT_NAME = "thread_fragment";
    public static String THREAD_REPLY_FRAGMENT_NAME = "thread_reply_fragment";
    public static String MESSAGES_FRAGMENT_NAME = "messages_fragment";
    public static String MESSAGE_FRAGMENT_NAME = "message_fragment";
    /**
     * In milliseconds: 1000 × 60 × 10 = 600000.
     */
    public static final long TOUCH_TIMER = 1000 * 60 * 10; // 10 minutes
    /**
     * 10 × 60 = 600, so this one is in seconds, unlike TOUCH_TIMER.
     */
    public static final long TIME_BACKGROUND = 10 * 60; // 10 minutes
    public static final float SCROLL_UP_SPEED = 10.0f;

    public static String getPrivacyPolicy() {
        String url;
        // Any language starting with "fr" gets the French page; every other language gets the
        // English one.
        if(Loc.getLanguage().startsWith("fr")) url = "https://portal-api.benefits.example/privacy-policy-fr.html";
        else url = "https://portal-api.benefits.example/privacy-policy-en.html";
        return url;
    }

    private static final String BASE_AUTH_URL = "https://portal-api.benefits.example/auth/";
    private static final String BASE_URL = "https://portal-api.benefits.example/api/";

    public static String getURL(){
        return server(BASE_URL);
    }

    public static String getAuthURL(){
        return server(BASE_AUTH_URL);
    }

    /**
     * A run on this machine points the app at a stand-in server with the system property
     * "portal.server" (e.g. http://127.0.0.1:8080), which replaces the scheme and host; without it
     * the URL stays.
     */
    public static String server(String url) {
        String server = System.getProperty("portal.server");
        return server == null ? url : url.replaceFirst("^https://[^/]+", server);
    }

    public static String getUrlAssetByName(String assetName) {
        return getURL().concat("asset/"+assetName);
    }

    public static String getPhotoClaimUrl(String attachmentId) {
        // Example: attachment "42" gives getURL() + "user/<id>/photoclaims/42", where <id> is the
        // current user's getEeClId value.
        return getURL().concat("user/"+ PersistenceHelper.userInfo.getEeClId()+"/photoclaims/"+attachmentId);
    }

    public static String getProofImageUrl(String proofid) {
        return getURL().concat("user/" + PersistenceHelper.userInfo.getEeClId() + "/proofs/" + proofid + "/image");
    }

    public static String getAttachmentUrl(String messageid, String qId) {
        return getURL().concat("user/" + PersistenceHelper.userInfo.getEeClId() + "/messages/message/" + messageid
            + "/attachment/" + qId);
    }
}
