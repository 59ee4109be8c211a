/*
 * Switch that runs CustomFontUtil.applyCustomerFont after superclass setup in all three
 * constructors, forwarding the layout attributes from XML inflation and null from the constructor
 * used in code.
 */
package mobileclient.gintel.com.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import mobileclient.gintel.com.util.CustomFontUtil;

public class CustomFontSwitch extends SwitchCompat {

    public CustomFontSwitch(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

}
