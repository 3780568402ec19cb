/*
 * Chooses the message layout by level and, after area mapping, sets a start margin of 20 on the
 * title area.
 */
package miuix.flexible.template;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.g_2;

import miuix.flexible.R;

public class MessageTemplate extends AbstractAreaMappingTemplate {

    @Override
    public int getTemplateResId() {
        // Only level 1 gets the normal layout. Every other level, including 0 and negatives, gets
        // the large layout.
        if (getLevel() != 1) {
            return R.layout.template_message_large;
        }
        return R.layout.template_message_normal;
    }

    @Override
    public void onFinishInflate(ViewGroup parent) {
        super.onFinishInflate(parent);
    }

    @Override
    public void onFinishLayoutMapping(ViewGroup parent) {
        super.onFinishLayoutMapping(parent);
        View titleArea = parent.findViewById(R.id.area_title);
        // This throws if no child has id area_title or if its params are not of the cast type.
        g_2 layoutParams = (g_2) titleArea.getLayoutParams();
        layoutParams.setMarginStart(20);
    }
}
