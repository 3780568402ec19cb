// Stand-in: AndroidX CheckBoxPreference (androidx.preference.CheckBoxPreference): a two-state row with a check box.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class CheckBoxPreference extends TwoStatePreference {
    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The check box is built in code here; AndroidX inflates it from its widget layout.
     */
    @Override
    View createView(ViewGroup parent) {
        View view = super.createView(parent);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null && view.findViewById(android.R.id.checkbox) == null) {
            CheckBox box = new CheckBox(getContext());
            box.setId(android.R.id.checkbox);
            box.setClickable(false);
            box.setFocusable(false);
            frame.addView(box);
        }
        return view;
    }
}
