package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.provider.FontsContract;

/**
 * Stand-in for AndroidX core's TypefaceCompat (not served here), with only createFromFontInfo as
 * createFromFonts: the framework builds the typeface from the fetched fonts, then applies the style.
 */
public final class TypefaceBuilder {
    public static Typeface createFromFonts(Context context, CancellationSignal cancellationSignal,
                                           FontsContract.FontInfo[] fonts, int style) {
        Typeface typeface = FontsContract.buildTypeface(context, cancellationSignal, fonts);
        return typeface == null ? null : Typeface.create(typeface, style);
    }
}
