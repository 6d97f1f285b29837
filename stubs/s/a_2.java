package s;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for AndroidX core's ColorStateListInflaterCompat (not served here), with only
 * createFromXml as a(), which hands on to the framework's inflater.
 */
public final class a_2 {
    public static ColorStateList a(Resources r, XmlPullParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(r, parser, theme);
    }
}
