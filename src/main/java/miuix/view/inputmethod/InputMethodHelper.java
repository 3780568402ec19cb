/*
 * Gives callers one shared helper for showing or hiding the soft keyboard for an EditText, using
 * the system input method manager.
 */
package miuix.view.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import miuix.core.util.SoftReferenceSingleton;

public class InputMethodHelper {
    /**
     * getInstance delegates to this holder, which builds the helper through the package-private
     * constructor.
     */
    private static final SoftReferenceSingleton<InputMethodHelper> INSTANCE = new SoftReferenceSingleton<InputMethodHelper>() {
        @Override
        public InputMethodHelper createInstance(Context context) {
            return new InputMethodHelper(context);
        }
    };
    private InputMethodManager mManager;

    public static InputMethodHelper getInstance(Context context) {
        return INSTANCE.get(context);
    }

    public InputMethodManager getManager() {
        return mManager;
    }

    public void hideKeyBoard(EditText view) {
        mManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyBoard(EditText view) {
        // Focus is requested first, because showSoftInput works on the focused view.
        view.requestFocus();
        mManager.viewClicked(view);
        mManager.showSoftInput(view, 0);
    }

    InputMethodHelper(Context context) {
        // The application context keeps the shared helper from holding an activity; "input_method"
        // is Context.INPUT_METHOD_SERVICE.
        mManager = (InputMethodManager) context.getApplicationContext().getSystemService("input_method");
    }
}
