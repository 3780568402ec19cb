// Stand-in: AndroidX PreferenceManager (androidx.preference.PreferenceManager): builds a screen's
// preferences from its XML and stores their values in the default shared preferences. b() is the
// app's shrunk name of getContext().
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.Deque;

public class PreferenceManager {
    private final Context mContext;
    PreferenceFragmentCompat mFragment;

    PreferenceManager(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** getContext */
    public Context b() {
        return mContext;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return getDefaultSharedPreferences(mContext);
    }

    void onHierarchyChanged() {
        if (mFragment != null) {
            mFragment.onHierarchyChanged();
        }
    }

    /** Inflates the XML; its root's children go under root when one is given. */
    PreferenceScreen inflateFromResource(Context context, int resId, PreferenceScreen root) {
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Deque<PreferenceGroup> stack = new ArrayDeque<>();
            PreferenceScreen result = root;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if (stack.isEmpty() && result == null) {
                        result = new PreferenceScreen(context, attrs);
                        stack.push(result);
                        continue;
                    } else if (stack.isEmpty()) {
                        stack.push(result);
                        continue;
                    }
                    Preference p = create(context, parser.getName(), attrs);
                    stack.peek().addPreference(p);
                    if (p instanceof PreferenceGroup) {
                        stack.push((PreferenceGroup) p);
                    } else {
                        // Child tags of a non-group preference are skipped here, so an intent or
                        // extra element inside one is lost, while AndroidX's inflater reads them
                        // into that preference.
                        skip(parser);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    stack.pop();
                }
            }
            PreferenceGroup.attach(result, this);
            return result;
        } catch (Exception e) {
            // Failures surface here as IllegalArgumentException, where AndroidX's inflater throws
            // InflateException.
            throw new IllegalArgumentException("cannot inflate preferences " + Integer.toHexString(resId), e);
        }
    }

    private static void skip(XmlPullParser parser) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int t = parser.next();
            if (t == XmlPullParser.START_TAG) {
                depth++;
            } else if (t == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    private static Preference create(Context context, String tag, AttributeSet attrs) throws Exception {
        String name = tag.indexOf('.') >= 0 ? tag : "androidx.preference." + tag;
        Class<?> cls = Class.forName(name);
        return (Preference) cls.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
    }
}
