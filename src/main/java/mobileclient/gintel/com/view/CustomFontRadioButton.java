/*
 * Radio button that calls CustomFontUtil.applyCustomerFont once superclass construction finishes
 * in every constructor, giving it the XML attributes when inflated and null when the button is
 * created in code.
 */
package mobileclient.gintel.com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import mobileclient.gintel.com.util.CustomFontUtil;

public class CustomFontRadioButton extends AppCompatRadioButton {

    public CustomFontRadioButton(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

}
