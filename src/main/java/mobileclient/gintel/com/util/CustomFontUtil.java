/*
 * Applies one asset typeface to TextViews, loading it at most once per process through static
 * fields that every call shares.
 */
package mobileclient.gintel.com.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontUtil {

    private static final String FONT_ASSET = "fonts/custom.ttf";

    private static Typeface customFont;
    private static boolean loaded = false;

    /**
     * Applies the font in assets/fonts/custom.ttf, keeping the view's bold/italic style. Without
     * that asset the view keeps its own typeface.
     */
    public static void applyCustomerFont(TextView view, Context context, AttributeSet attrs) {
        if (!loaded) {
            // Set before loading, so a failed load is not retried for each later view.
            loaded = true;
            try {
                customFont = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                customFont = null;
            }
        }
        if (customFont != null) {
            Typeface current = view.getTypeface();
            // Example: a bold view gets the custom font with BOLD; a view with no typeface gets
            // NORMAL.
            view.setTypeface(customFont, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}
