/*
 * Gives this template two fixed tables of layout params keyed by area id. One table is used at
 * level 1 and the other at any other level. getLayoutParams looks up a view's entry by the area id
 * stored on the view. onPreBuildViewTree passes each child's own params and its table entry to
 * setGravity, setMargin and setPriority before the view tree is built. An auxiliary view with id
 * view_auxiliary is added so it also has a table entry.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.view.HyperCellLayout.LayoutParams;

/**
 * +----------------------------+
 * | +----+ +-------+ +----+    |
 * | |    | |       | |    |    |
 * | |    | |       | |    |    |
 * | +----+ +-------+ +----+    |
 * | +----------------------+   |
 * | |                      |   |
 * | |                      |   |
 * | +----------------------+   |
 * +----------------------------+
 */
public class HeadButtonTemplate extends AbstractMarkTemplate {
    /**
     * The raw SparseArrays hold LayoutParams values that getLayoutParams casts back. The tables
     * are static, so every instance shares the same params objects.
     */
    private static final SparseArray NORMAL_PARAMS = new SparseArray();
    private static final SparseArray LARGE_PARAMS = new SparseArray();

    static {
        // Level-1 table. Its first values put head, text_button and end at 1, auxiliary and
        // content at 2, and title with title_comment at 3.
        NORMAL_PARAMS.put(R.id.area_head,
                generateLayoutParams(1, 0f, 0f, Gravity.CENTER, 0)
                        .setMargin(0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(R.id.area_title,
                AbstractMarkTemplate.generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                        .setMargin(0, 0, 0, 0));
        NORMAL_PARAMS.put(R.id.area_title_comment,
                AbstractMarkTemplate.generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 3)
                        .setMargin(8, 0, 0, 0)
                        .setPriority(1));
        NORMAL_PARAMS.put(R.id.area_content,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 4)
                        .setMargin(0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.area_text_button,
                AbstractMarkTemplate.generateLayoutParams(1, 0f, 0f, Gravity.CENTER, 5)
                        .setMargin(10, 0, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end,
                AbstractMarkTemplate.generateLayoutParams(1, 0f, 0f, Gravity.CENTER, 6)
                        .setMargin(10, 0, 0, 0));

        // Other-level table. Compared with level 1, head and auxiliary swap their last values (0
        // and 1). head moves to 3 with vertical centering. title_comment and text_button move to 2
        // with no gravity and a top margin instead of a start margin. title, content and end are
        // unchanged.
        LARGE_PARAMS.put(R.id.view_auxiliary,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(R.id.area_head,
                AbstractMarkTemplate.generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 1)
                        .setMargin(0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title,
                AbstractMarkTemplate.generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2)
                        .setMargin(0, 0, 0, 0));
        LARGE_PARAMS.put(R.id.area_title_comment,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 3)
                        .setMargin(0, 4, 0, 0)
                        .setPriority(1));
        LARGE_PARAMS.put(R.id.area_content,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 4)
                        .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_text_button,
                AbstractMarkTemplate.generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 5)
                        .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_end,
                AbstractMarkTemplate.generateLayoutParams(1, 0f, 0f, Gravity.CENTER, 6)
                        .setMargin(10, 0, 0, 0));
    }

    public HeadButtonTemplate() {
    }

    @Override
    public LayoutParams getLayoutParams(View view) {
        LayoutParams lp = getChildViewLayoutParamsSafe(view);

        int id = lp.getAreaId();
        LayoutParams targetLp;

        // Only a level of exactly 1 uses NORMAL_PARAMS. Any other value, such as 0 or 2, falls to
        // LARGE_PARAMS.
        if (getLevel() == 1) {
            targetLp = (LayoutParams) NORMAL_PARAMS.get(id);
        } else {
            targetLp = (LayoutParams) LARGE_PARAMS.get(id);
        }

        // An area id missing from the chosen table keeps the view's own params.
        return (targetLp != null) ? targetLp : lp;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup viewGroup) {
        super.onAddAuxiliaryViews(viewGroup);

        // The auxiliary view is added after the superclass's auxiliary views.
        addAuxiliaryView(viewGroup, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup viewGroup) {
        super.onPreBuildViewTree(viewGroup);

        // The count is read after the superclass step, so every child present at that point,
        // including added auxiliary views, is visited.
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            LayoutParams oldLayoutParams = getChildViewLayoutParamsSafe(view);
            // The table entry depends on the level at the time of this call, so a later level
            // change needs another pass.
            LayoutParams layoutParams = getLayoutParams(view);

            setGravity(oldLayoutParams, layoutParams);
            setMargin(oldLayoutParams, layoutParams);
            setPriority(oldLayoutParams, layoutParams);
        }
    }
}
