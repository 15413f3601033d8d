/*
 * Serves localized UI text and per-brand contact details from static state. The get, with and
 * getWithContact methods read labels from PersistenceHelper.dictionary, while getTextOffline reads
 * the two in-memory maps instead. Both paths fall back to the key itself when no text is found.
 * Language choice rests on the shared static language field, which setLanguage must fill before
 * any method that tests it. Brand lookups pick an index into three parallel arrays.
 */
package portal.aqua.utils.dictionary;

import java.util.HashMap;

import portal.aqua.database.PersistenceHelper;

public class Loc {

    /**
     * Read by getTextOffline when the language doesn't start with "fr"; mFrenchMap serves
     * "fr"-prefixed languages.
     */
    public static HashMap<String, String> mEnglishMap = new HashMap<String, String>();
    public static HashMap<String, String> mFrenchMap = new HashMap<String, String>();
    public static String language;
    /**
     * The three brand arrays are parallel: indexes 0, 1 and 2 line up with the values brandIndex
     * returns.
     */
    public static String[] sBrandName = {"myBrandOne", "myBrandTwo", "myBrandThree"};
    public static String[] sBrandPhone = {"1-800-555-0100", "1-800-555-0101", "1-800-555-0102"};
    public static String[] sBrandEmail = {"askus@brandone.example", "askus@brandtwo.example",
            "askus@brandthree.example"};

    public static String getLanguage () {
        return language;
    }

    public static void setLanguage (String language) {
        Loc.language = language;
    }


    static {
        new English();
        new French();
    }

    public static String getTextOffline(String key) {

        String text = null;

        // Prefix test, so "fr" and "fr-CA" both pick the French map; a null language throws here.
        if (getLanguage().startsWith("fr")) {
            text = mFrenchMap.get(key);
        } else {
            text = mEnglishMap.get(key);
        }

        if (text == null) {
            text = key;
        }
        return text;
    }

    public static String get(String code) {
        if (PersistenceHelper.dictionary != null) {
            String value = PersistenceHelper.dictionary.getLabels().get(code);
            if (value != null) {
                return value;
            }
        }
        // Concatenation turns a null code into the text "null" rather than returning null.
        return "" + code;
    }

    public static String with(String key1, String key2) {
        // French puts the second label first, e.g. keys a and b give get(b) + " de " + get(a);
        // otherwise the result is get(a) + " " + get(b).
        if (isFrench()) {
            return get(key2) + " de " + get(key1);
        }
        return get(key1) + " " + get(key2);
    }

    public static String getWithContact(String code) {

        if (PersistenceHelper.dictionary != null) {
            String value = PersistenceHelper.dictionary.getLabels().get(code);
            if (value != null) {
                // brandIndex("grouphealth_prod") matches "grouphealth" and yields 0, so the first
                // phone and email fill the tokens; "[placeholder1]" doesn't contain
                // "[placeholder]", so the first replace leaves it for the second.
                int index = brandIndex("grouphealth_prod");
                return value.replace("[placeholder]", sBrandPhone[index]).replace("[placeholder1]", sBrandEmail[index]);

            }
        }
        return "" + code;
    }

    public static int brandIndex(String appId) {
        // Checks run in this order on the lowercased id, e.g. "GroupSource_QA" gives 1; an id
        // matching none also gets 2.
        if (appId.toLowerCase().contains("manion")){
            return 2;
        }
        if (appId.toLowerCase().contains("grouphealth")){
            return 0;
        }
        if (appId.toLowerCase().contains("groupsource")){
            return 1;
        }
        return 2;
    }



    public static Boolean isFrench() {
        return getLanguage().startsWith("fr");
    }
    public static Boolean brandIs(String name) {
        // Tests whether name is a substring of the fixed id, so brandIs("grouphealth") is true and
        // brandIs("manion") false; brandName, brandPhone, brandEmail and brandPortalURL therefore
        // take their grouphealth branch.
        if ("grouphealth_prod".toLowerCase().contains(name)){
            return true;
        }
        return false;
    }
    public static String brandName() {
        if (brandIs("manion")){
            return sBrandName[2];
        }
        if (brandIs("grouphealth")){
            return sBrandName[0];
        }
        if (brandIs("groupsource")){
            return sBrandName[1];
        }
        return "";
    }
    public static String brandPhone() {
        if (brandIs("manion")){
            return sBrandPhone[2];
        }
        if (brandIs("grouphealth")){
            return sBrandPhone[0];
        }
        if (brandIs("groupsource")){
            return sBrandPhone[1];
        }
        return "";
    }
    public static String brandEmail() {
        if (brandIs("manion")){
            return sBrandEmail[2];
        }
        if (brandIs("grouphealth")){
            return sBrandEmail[0];
        }
        if (brandIs("groupsource")){
            return sBrandEmail[1];
        }
        return "";
    }
    public static String brandPortalURL() {
        if (brandIs("manion")){
            return "https://portal.brandthree.example";
        }
        if (brandIs("grouphealth")){
            return "https://portal.brandone.example";
        }
        if (brandIs("groupsource")){
            return "https://portal.brandtwo.example";
        }
        return "";
    }


}
