package portal.aqua.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Icon fonts from the assets: the glyphs are the texts of the R.string icon resources.
 */
public class FontManager {
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    public static void setAwesomeIcons(TextView view, Context context, String assetPath) {
        Typeface typeface = sTypefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            sTypefaces.put(assetPath, typeface);
        }
        view.setTypeface(typeface);
    }
}
