/*
 * Lays out notification areas from two static tables of cell params keyed by area id:
 * NORMAL_PARAMS when getLevel() is 1 and LARGE_PARAMS for any other level. getLayoutParams looks
 * up the area id stored in a child's own params and falls back to those params when the table has
 * no entry. onAddAuxiliaryViews adds the two auxiliary areas that the tables also list.
 * onPreBuildViewTree hands each child's own params and its resolved entry to the gravity, margin
 * and priority helpers.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.view.HyperCellLayout;

public class NotificationTemplate extends AbstractMarkTemplate {
    /**
     * Both tables are filled once in the static block and shared by every instance, so
     * getLayoutParams returns the same entry object to all notifications.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();
    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(
                1,
                0f, 0f, Gravity.TOP, 0)
                .setMargin(0, 0, 16, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(
                2,
                0, 1, 0, 1));
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(
                3,
                0, 0, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0, 0, 0, 0));
        // In both tables, area_title_comment and area_comment are the only entries given priority
        // 1.
        NORMAL_PARAMS.put(R.id.area_title_comment, generateLayoutParams(
                3,
                0, 0, Gravity.CENTER_VERTICAL, 3)
                .setMargin(8, 0, 0, 0).setPriority(1));
        NORMAL_PARAMS.put(R.id.view_auxiliary2, generateLayoutParams(
                3,
                1, 0, 0, 4));
        NORMAL_PARAMS.put(R.id.area_comment, generateLayoutParams(
                3,
                0, 0, Gravity.CENTER_VERTICAL, 5)
                .setMargin(8, 0, 0, 0).setPriority(1));
        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(
                2,
                0, 0, 0, 6)
                .setMargin(0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(
                1,
                0, 0, Gravity.CENTER, 7)
                .setMargin(10, 0, 0, 0));
        //for large
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(
                2,
                0, 1, 0, 0));
        // The large table differs from the normal one in several ways. area_head's first argument
        // goes from 1 to 3 and its gravity from TOP to CENTER_VERTICAL. area_title_comment and
        // area_comment drop from 3 to 2, and their setMargin values change from (8, 0, 0, 0) to
        // (0, 4, 0, 0).
        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(
                3,
                0, 0, Gravity.CENTER_VERTICAL, 1)
                .setMargin(0, 0, 16, 0));
        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(
                3,
                0, 0, Gravity.CENTER_VERTICAL, 2)
                .setMargin(0, 0, 0, 0));
        LARGE_PARAMS.put(R.id.area_title_comment, generateLayoutParams(
                2,
                0, 0, Gravity.CENTER_VERTICAL, 3)
                .setMargin(0, 4, 0, 0).setPriority(1));
        LARGE_PARAMS.put(R.id.view_auxiliary2, generateLayoutParams(
                2,
                0, 0, 0, 4));
        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(
                2,
                0, 0, 0, 5)
                .setMargin(0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.area_comment, generateLayoutParams(
                2,
                0, 0, 0, 6)
                .setMargin(0, 4, 0, 0).setPriority(1));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(
                1,
                0, 0, Gravity.CENTER, 7)
                .setMargin(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View area) {
        HyperCellLayout.LayoutParams lp = getChildViewLayoutParamsSafe(area);
        int id = lp.getAreaId();
        HyperCellLayout.LayoutParams layoutParams = null;
        // This uses the same level test as MessageTemplate, so the normal table goes with the
        // normal layout.
        if(getLevel() == 1){
            layoutParams = NORMAL_PARAMS.get(id);
        }else{
            layoutParams = LARGE_PARAMS.get(id);
        }
        // A null entry means the area id is absent from this level's table, so the child keeps its
        // own params, and the helpers then receive the same object twice.
        return layoutParams != null ? layoutParams : lp;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup parent) {
        super.onAddAuxiliaryViews(parent);
        addAuxiliaryView(parent, mContext, R.id.view_auxiliary, -1, 0);
        addAuxiliaryView(parent, mContext, R.id.view_auxiliary2, -1, 0);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup parent) {
        super.onPreBuildViewTree(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View area = parent.getChildAt(i);
            HyperCellLayout.LayoutParams childLayoutParams = getChildViewLayoutParamsSafe(area);
            HyperCellLayout.LayoutParams lp = getLayoutParams(area);
            setGravity(childLayoutParams, lp);
            setMargin(childLayoutParams, lp);
            setPriority(childLayoutParams, lp);
        }
    }
}
