/*
 * Builds and caches Typeface objects for c_2 values. getTypeface first checks typefaceCache using
 * the shared fontKey filled from the c_2's a() and c() strings. On a miss, loadTypeface gets a
 * base typeface from familyCache, from d(), or from the asset fonts/<a()><fontExtension>, and
 * applyStyle then makes the variant named by c(). Loading from assets relies on assets, which the
 * constructor sets only when the delegate is a View.
 */
package app.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import c5.c_2;
import c5.i_2;

import j5.e_2;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    /**
     * One key object is refilled on each getTypeface call instead of a new key being created per
     * lookup.
     */
    public final i_2 fontKey;
    public final Map typefaceCache;
    public final Map familyCache;
    public String fontExtension;
    public final AssetManager assets;

    public FontLoader(Drawable.Callback delegate, w4.b_2 textDelegate) {
        fontKey = new i_2();
        typefaceCache = new HashMap();
        familyCache = new HashMap();
        fontExtension = ".ttf";

        if (delegate instanceof View) {
            assets = ((View) delegate).getContext().getAssets();
        } else {
            e_2.c("LottieDrawable must be inside of a view for images to work.");
            assets = null;
        }
    }

    /**
     * The style is matched by case-sensitive substring: "Bold Italic" gives BOLD_ITALIC,
     * "SemiBold" gives BOLD and "bold" gives NORMAL. When the typeface already has that style it
     * is returned unchanged.
     */
    public final Typeface applyStyle(Typeface typeface, String style) {
        boolean needsItalic = style.contains("Italic");
        boolean needsBold = style.contains("Bold");
        int typefaceStyle = Typeface.NORMAL;
        if (needsItalic && needsBold) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        } else if (needsItalic) {
            typefaceStyle = Typeface.ITALIC;
        } else if (needsBold) {
            typefaceStyle = Typeface.BOLD;
        }
        if (typeface.getStyle() == typefaceStyle) {
            return typeface;
        }
        return Typeface.create(typeface, typefaceStyle);
    }

    public final Typeface loadTypeface(c_2 font) {
        String family = font.a();
        Typeface typeface = (Typeface) familyCache.get(family);
        if (typeface != null) {
            return typeface;
        }
        font.c();
        font.b();
        // A non-null d() is returned without being stored in familyCache.
        if (font.d() != null) {
            return font.d();
        } else {
            // With the default extension, the family "Roboto" loads fonts/Roboto.ttf;
            // setFontExtension affects only paths built after it is called.
            typeface = Typeface.createFromAsset(assets, "fonts/" + family + fontExtension);
            familyCache.put(family, typeface);
            return typeface;
        }
    }

    public Typeface getTypeface(c_2 font) {
        fontKey.b(font.a(), font.c());
        Typeface typeface = (Typeface) typefaceCache.get(fontKey);
        if (typeface != null) {
            return typeface;
        }
        typeface = loadTypeface(font);
        Typeface styled = applyStyle(typeface, font.c());
        typefaceCache.put(fontKey, styled);
        return styled;
    }

    public void setFontExtension(String extension) {
        fontExtension = extension;
    }

    public void setTextDelegate(w4.b_2 delegate) {
    }
}
