/*
 * Mutable holder for one leaf of the mark tree: its view, mark, weight and a width and height.
 * Weight starts at 0.
 */
package miuix.flexible.mark;

import android.view.View;

public class ViewNode {

    private float weight = 0f;
    private int mark;
    private View view;
    /**
     * Width and height are plain stored ints with no link to the view's measured size. They stay 0
     * until set.
     */
    private int width;
    private int height;

    public ViewNode() {
    }

    public int getHeight() {
        return height;
    }

    public int getMark() {
        return mark;
    }

    public View getView() {
        return view;
    }

    public float getWeight() {
        return weight;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
