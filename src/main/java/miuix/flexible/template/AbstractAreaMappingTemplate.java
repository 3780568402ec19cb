/*
 * Inflates getTemplateResId into mRoot. Each child of the host is moved into the view inside mRoot
 * whose id equals the child's area id. By default, when attached, the host is swapped out of its
 * parent for mRoot. With the viewStub attribute false, mRoot is instead added inside the host at
 * the end of onFinishInflate. init must run before the other callbacks, because it sets mContext,
 * the level supplier and mRoot. The current level is pushed to the LevelCallback after inflation
 * and whenever a callback is set.
 */
package miuix.flexible.template;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.R;
import miuix.flexible.template.level.FontLevelSupplier;
import miuix.flexible.template.level.LevelSupplier;
import miuix.flexible.view.HyperCellLayout;
import miuix.flexible.view.HyperCellLayout.LayoutParams;
import miuix.flexible.view.HyperCellLayout.LevelCallback;

/**
 * 默认先用 HyperCellLayout 的 AreaId 映射到 ViewStub 具体含义，然后将子 view 添加进去，最后进行常规的 HyperCellLayout 的逻辑渲染
 * 如果要深入定制逻辑，可以覆盖 onConfigurationChanged/onLayout/onMeasure/onXXXX 修改布局
 */
public abstract class AbstractAreaMappingTemplate implements IHyperCellTemplate {
    private ViewGroup mRoot;
    /**
     * Defaults to true. getBoolean's default is only consulted for an attribute that is present,
     * so in practice the XML value wins.
     */
    private boolean mIsViewStub = true;
    private LevelSupplier mLevelSupplier;
    private LevelCallback mLevelCallback;

    protected Context mContext;

    @Override
    public void init(ViewGroup viewGroup, Context context, AttributeSet attr) {
        mContext = context;
        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.HyperCellLayout);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attrIndex = a.getIndex(i);
                if (attrIndex == R.styleable.HyperCellLayout_viewStub) {
                    mIsViewStub = a.getBoolean(attrIndex, false);
                }
            }
            a.recycle();
        }

        // Created after mContext is assigned, because the default FontLevelSupplier is built from
        // mContext.
        mLevelSupplier = createLevelSupplier();
        // The host is passed so the template root gets the host's layout params type, but it is
        // not attached yet.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(getTemplateResId(), viewGroup, false);
    }

    @Override
    public void onAttachedToWindow(ViewGroup viewGroup) {
        if (mIsViewStub) {
            // In stub mode the host leaves the hierarchy. onFinishLayoutMapping therefore receives
            // the former parent, not the host, and the host's parent must be a ViewGroup.
            ViewGroup parent = (ViewGroup) viewGroup.getParent();
            replaceSelfWithView(mRoot, viewGroup, parent);

            onFinishLayoutMapping(parent);
        }
    }

    @Override
    public void onDetachedFromWindow(ViewGroup viewGroup) {

    }

    @Override
    public void onFinishInflate(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        // 先复制子 view，移动子 view 时下标会变化
        View[] childs = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            childs[i] = viewGroup.getChildAt(i);
        }

        for (int i = 0; i < childCount; i++) {
            View childView = childs[i];
            // Every child must carry HyperCellLayout.LayoutParams, or this cast fails.
            LayoutParams lp = (LayoutParams) childView.getLayoutParams();
            int id = lp.getAreaId();

            // The matching area must be a ViewGroup. Children whose area id matches nothing in
            // mRoot stay in the host.
            ViewGroup result = (ViewGroup) mRoot.findViewById(id);
            if (result != null) {
                if (childView.getParent() != null) {
                    ((ViewGroup) childView.getParent()).removeView(childView);
                }

                // An area holds one mapped child. A later child with the same area id replaces an
                // earlier one.
                result.removeAllViews();
                result.addView(childView, lp);
            }
        }

        // mRoot is added after the moves, so the host ends up holding mRoot plus any unmapped
        // children.
        if (!mIsViewStub) {
            viewGroup.addView(mRoot);
            onFinishLayoutMapping(viewGroup);
        }

        applyLevel();
    }

    /**
     * Hook run once the children are in place. The default does nothing.
     */
    public void onFinishLayoutMapping(ViewGroup viewGroup) {

    }

    @Override
    public void onConfigurationChanged(ViewGroup viewGroup, Configuration newConfig) {

    }

    @Override
    public void onLayout(ViewGroup viewGroup, boolean changed, int l, int t, int r, int b) {
        // Children are repositioned on every layout pass, whether or not the bounds change.
        {
            int viewCount = viewGroup.getChildCount();

            boolean isRtl = viewGroup.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int width = r - l;

            for (int i = 0; i < viewCount; i++) {
                int start = viewGroup.getPaddingStart();
                int top = viewGroup.getPaddingTop();
                View childView = viewGroup.getChildAt(i);
                int end = start + childView.getMeasuredWidth();
                int bottom = top + childView.getMeasuredHeight();

                layoutChildView(
                        childView, isRtl,
                        width, start, top,
                        end, bottom
                );
            }
        }
    }


    @Override
    public int[] onMeasure(ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int count = viewGroup.getChildCount();

        int maxWidth = 0;
        int maxHeight = 0;

        // Example: an AT_MOST 400 width spec with 16 padding on each side measures children at
        // AT_MOST 368, keeping the parent's mode.
        int availableWidth = width - viewGroup.getPaddingStart() - viewGroup.getPaddingEnd();
        int availableHeight = height - viewGroup.getPaddingTop() - viewGroup.getPaddingBottom();

        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, widthMode);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, heightMode);

        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // Unless the size is exact, the result shrinks or grows to the largest child plus padding.
        // With UNSPECIFIED, the spec size is ignored this way.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            width = viewGroup.getPaddingStart() + viewGroup.getPaddingEnd() + maxWidth;
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            height = viewGroup.getPaddingTop() + viewGroup.getPaddingBottom() + maxHeight;
        }

        return new int[]{width, height};
    }

    /**
     * 默认是个 ViewStub 替换为 mRoot 的逻辑，映射流程在 onFinishInflate 中进行，
     * 可通过 R.styleable.HyperCellLayout_viewStub 标识为非 viewStub。
     *
     * @return 模版布局资源 id
     */
    public abstract int getTemplateResId();

    @Override
    public void onViewAdded(ViewGroup viewGroup, View child) {

    }

    @Override
    public void onViewRemoved(ViewGroup viewGroup, View child) {

    }

    @Override
    public void setLevelCallback(LevelCallback levelCallback) {
        // The level is applied at once, so a callback set after inflation still gets the current
        // level.
        mLevelCallback = levelCallback;

        applyLevel();
    }

    @Override
    public void applyLevel() {
        if (mLevelCallback != null) {
            mLevelCallback.onLevelApply(getLevel());
        }
    }

    @Override
    public LevelSupplier createLevelSupplier() {
        return new FontLevelSupplier(mContext);
    }

    @Override
    public int getLevel() {
        // Relies on init having created mLevelSupplier.
        return mLevelSupplier.getLevel();
    }

    private void layoutChildView(View childView, boolean isRtl,
                                 int width, int start, int top,
                                 int end, int bottom) {
        // RTL mirrors within the host width. Example: width 300, start 16, child 100 wide gives
        // 16..116 in LTR and 184..284 in RTL.
        childView.layout(isRtl ? width - end : start,
                top,
                isRtl ? width - start : end,
                bottom);
    }

    private void replaceSelfWithView(View newView, ViewGroup self, ViewGroup parent) {
        // The index is read before removal so mRoot takes the host's exact slot.
        // removeViewInLayout removes without requesting a new layout.
        int index = parent.indexOfChild(self);
        parent.removeViewInLayout(self);

        ViewGroup.LayoutParams params = self.getLayoutParams();
        // mRoot inherits the host's params so it follows the same size rules. Without them,
        // addView supplies default params.
        if (params != null) {
            parent.addView(newView, index, params);
        } else {
            parent.addView(newView, index);
        }
    }

    protected View findViewByAreaId(ViewGroup viewGroup, int areaId) {
        if (viewGroup instanceof HyperCellLayout) {
            return ((HyperCellLayout) viewGroup).findViewByAreaId(areaId);
        }

        return null;
    }
}
