/*
 * One drawer entry: an icon glyph string and a label, held in public mutable fields.
 */
package portal.aqua.menu;

public class DataModel {
    public String icon;
    public String name;

    public DataModel(String icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
