/*
 * Sorts the views in place by the order from IParamsGetter, then turns their marks into a tree.
 * The root is a vertical ViewList with mark 1. A view whose mark equals the current group's mark
 * becomes a ViewNode leaf. A larger mark opens a nested ViewList and recurses. A smaller positive
 * mark ends the current group. A mark of 0 or less is skipped. Nested groups are horizontal for
 * even marks and vertical for odd ones.
 */
package miuix.flexible.mark;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

public class MarkHelper {
    public static ViewList buildViewNodeTree(View[] viewArray, IParamsGetter listener) {
        // 排序
        Arrays.sort(viewArray, (o1, o2) -> listener.getOrder(o1) - listener.getOrder(o2));

        // 构建tree
        ViewList rootNode = new ViewList();
        rootNode.setMark(1);
        rootNode.setOrientation(LinearLayout.VERTICAL);

        // Example with sorted marks 1, 2, 2, 1: the root gets leaf A and a group of mark 2 holding
        // B and C, then leaf D. The view that opens a group is re-read by the recursive call and
        // becomes that group's first leaf. A jump from mark 1 to mark 3 nests directly, with no
        // mark-2 level in between.
        recursiveBuild(viewArray, 0, rootNode, listener);

        return rootNode;
    }

    @SuppressWarnings("SameParameterValue")
    private static int recursiveBuild(View[] viewArray, int startIndex, ViewList parent, IParamsGetter listener) {
        int currNodeMark = parent.getMark();

        for (int i = startIndex; i < viewArray.length; i++) {
            int nodeMark = listener.getMark(viewArray[i]);
            int orientation = (nodeMark % 2 == 0)
                    ? LinearLayout.HORIZONTAL
                    : LinearLayout.VERTICAL;

            // The leaf takes the view's weight, while a group it opens takes the view's group
            // weight instead.
            float weight = listener.getWeight(viewArray[i]);
            float groupWeight = listener.getGroupWeight(viewArray[i]);

            View view = viewArray[i];

            if (nodeMark == currNodeMark) { // 同级内容，加入当前parent
                ViewNode newNode = new ViewNode();
                newNode.setMark(nodeMark);
                newNode.setView(view);
                newNode.setWeight(weight);

                parent.getList().add(newNode);
            } else if (nodeMark > currNodeMark) { // 下一层级，递归当前父级
                ViewList newParent = new ViewList();
                newParent.setMark(nodeMark);
                newParent.setOrientation(orientation);
                newParent.setWeight(groupWeight);

                parent.getList().add(newParent);
                // 返回的下标指向尚未处理的 view，抵消循环的自增
                i = recursiveBuild(viewArray, i, newParent, listener) - 1;
            } else if (nodeMark > 0) { // 上一层级，级联上一级父级
                // The unprocessed index is returned so that the caller (the parent level) handles
                // this view against its own mark.
                return i;
            } else { // 无效mark
                continue;
            }
        }

        // Reaching the end of the array ends every level of the recursion at once.
        return viewArray.length;
    }
}
