/*
 * ConstraintLayout implementing A_2, creatable only from subclasses or its own package;
 * autoLayoutEnabled is a static flag that starts false.
 */
package app.widget;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.A_2;

public class AutoLayoutContainer extends ConstraintLayout implements A_2 {

    public static boolean autoLayoutEnabled = false;

    protected AutoLayoutContainer(Context context) {
        super(context);
    }
}
