/*
 * Button that calls CustomFontUtil.applyCustomerFont right after superclass setup in all three
 * constructors, passing the layout attributes from the two XML constructors and null from the
 * constructor used in code.
 */
package mobileclient.gintel.com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import mobileclient.gintel.com.util.CustomFontUtil;

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
        CustomFontUtil.applyCustomerFont(this, context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtil.applyCustomerFont(this, context, attrs);
    }

}
