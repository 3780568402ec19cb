// Stand-in: MIUI's UI library text preference (miuix.preference.TextPreference): a row with a value
// text on its end, shown as the summary here.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TextPreference extends Preference {
    private CharSequence mText;

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text;
        notifyChanged();
    }

    public void setText(int resId) {
        setText(getContext().getText(resId));
    }

    @Override
    public CharSequence getSummary() {
        return mText != null ? mText : super.getSummary();
    }
}
