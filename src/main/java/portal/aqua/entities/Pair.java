package portal.aqua.entities;

/**
 * A label and its value for one row of a list screen. Not read from JSON.
 */
public class Pair {
    private String key;
    private String value;
    /**
     * The asset path of the font that draws the row's icon, or null for a row without one.
     */
    private String iconFontPath;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Pair(String key, String value, String iconFontPath) {
        this(key, value);
        this.iconFontPath = iconFontPath;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
