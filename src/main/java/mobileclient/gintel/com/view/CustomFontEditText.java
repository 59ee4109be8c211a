/*
 * Text field that applies CustomFontUtil.applyCustomerFont in each constructor and lets its owner
 * intercept the back key before the input method sees it, through an optional
 * handleDismissSoftKeyboard callback.
 */
package mobileclient.gintel.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import mobileclient.gintel.com.util.CustomFontUtil;

public class CustomFontEditText extends EditText {

    /**
     * Null until setHandleDismissingKeyboard is called; while null, back presses get default
     * handling.
     */
    private handleDismissSoftKeyboard handleDismissingKeyboard;

    public CustomFontEditText(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    /**
     * Passing null restores default back-key behaviour.
     */
    public void setHandleDismissingKeyboard(handleDismissSoftKeyboard handler) {
        this.handleDismissingKeyboard = handler;
    }

    /**
     * Only a back key release with a handler set goes to dismissKeyboard, whose return value
     * decides whether the event is consumed. Other keys get the default pre-input-method handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && handleDismissingKeyboard != null)
            return handleDismissingKeyboard.dismissKeyboard();
        else return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Called on the key release only; the matching press has already gone through the default
     * pre-input-method handling.
     */
    public interface handleDismissSoftKeyboard {
        boolean dismissKeyboard();
    }

}
