/*
 * Checks whether a newer build has been published and sends the user to the store listing.
 * isUpdated reads the update JSON from ContentManager, takes the "google" object, stores its
 * message for the current language in sLocalizedMessage and returns true only when its "build" is
 * above the number coded here. No network, no "google" key or any parse failure gives false.
 * sLocalizedMessage is set only as a side effect of isUpdated, so read it after that call.
 */
package portal.aqua.updater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import portal.aqua.portal.App;
import portal.aqua.rest.ContentManager;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;

public class UpdaterManager {
    private static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_URI = "market://details?id=";
    public static String sLocalizedMessage;   // this is a static to glue it to the lifetime of the app.

    public static void storePusher() {
        Context context = App.getContext();
        String appPackageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + appPackageName));
            // App.getContext is not shown to be an Activity, and startActivity from a non-Activity
            // context needs the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Market is not found, try opening the browser
            context.startActivity(new Intent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
    }


    public static boolean isUpdated() {
        Utils.getInternetAccess();
        if (!Utils.isNetworkAvailable()) return false;  // Assume we are cool with this.

        ContentManager contentManager = new ContentManager();
        try {
            JSONObject jObj = new JSONObject(contentManager.getUpdate());
            Iterator<String> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (jObj.get(key) instanceof JSONObject && key.equals("google")) {
                    JSONObject subObject = (JSONObject) jObj.get(key);
                    sLocalizedMessage = localizedMessageFrom(subObject);
                    // The cast fails for a non-integer value, such as "298" sent as a string, and
                    // the catch below then returns false.
                    Integer build = (Integer) subObject.get("build");
                    // 297 is this build's version code
                    return (build > 297);
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String localizedMessageFrom(JSONObject subObject) {
        try {
            JSONArray messageArray = subObject.getJSONArray("messages");
            if (messageArray == null) return null;
            String localeId = Loc.getLanguage();
            String defaultMessage = null;
            // An entry whose lang is a prefix of the locale wins at once, e.g. locale "fr-CA"
            // matches lang "fr". Otherwise the last "en" entry seen is returned, or null if there
            // is none.
            for (int i = 0, len = messageArray.length(); i < len; ++i) {
                JSONObject item = messageArray.getJSONObject(i);
                String lang = item.getString("lang");
                if (localeId.startsWith(lang)) {
                    return item.getString("message");
                }
                if (lang.equals("en")) defaultMessage = item.getString("message");
            }
            return defaultMessage;
        } catch (Exception e) {
            return null;
        }
    }

}
