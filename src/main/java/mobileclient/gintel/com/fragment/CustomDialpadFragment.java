/*
 * Dial pad screen: digit, star and pound buttons append their character to a number field, delete
 * removes one character and a long press clears it, a long press on zero appends "+", and the call
 * button starts a call to the typed number. initializeView attaches this fragment as listener to
 * every button and sets numberInput. onCreateView runs it right after inflating, so no click can
 * arrive before the field exists.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import mobileclient.gintel.com.R;

public class CustomDialpadFragment extends Fragment
        implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Set in initializeView and edited by both click handlers; it is null until initializeView has
     * run.
     */
    private TextView numberInput;

    /**
     * Only zero and delete get a long-click listener as well; all other buttons react to plain
     * clicks only.
     */
    public void initializeView (View view) {
        Button one = (Button) view.findViewById(R.id.one);
        one.setOnClickListener(this);

        Button two = (Button) view.findViewById(R.id.two);
        two.setOnClickListener(this);

        Button three = (Button) view.findViewById(R.id.three);
        three.setOnClickListener(this);

        Button four = (Button) view.findViewById(R.id.four);
        four.setOnClickListener(this);

        Button five = (Button) view.findViewById(R.id.five);
        five.setOnClickListener(this);

        Button six = (Button) view.findViewById(R.id.six);
        six.setOnClickListener(this);

        Button seven = (Button) view.findViewById(R.id.seven);
        seven.setOnClickListener(this);

        Button eight = (Button) view.findViewById(R.id.eight);
        eight.setOnClickListener(this);

        Button nine = (Button) view.findViewById(R.id.nine);
        nine.setOnClickListener(this);

        Button star = (Button) view.findViewById(R.id.star);
        star.setOnClickListener(this);

        Button zero = (Button) view.findViewById(R.id.zero);
        zero.setOnClickListener(this);
        zero.setOnLongClickListener(this);

        Button pound = (Button) view.findViewById(R.id.pound);
        pound.setOnClickListener(this);

        ImageButton backspace = (ImageButton) view.findViewById(R.id.delete);
        backspace.setOnClickListener(this);
        backspace.setOnLongClickListener(this);

        ImageButton call = (ImageButton) view.findViewById(R.id.call);
        call.setOnClickListener(this);

        numberInput = (TextView) view.findViewById(R.id.digits);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_dialpad, container, false);
        initializeView(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.one) {
            numberInput.append("1");
        } else if (id == R.id.two) {
            numberInput.append("2");
        } else if (id == R.id.three) {
            numberInput.append("3");
        } else if (id == R.id.four) {
            numberInput.append("4");
        } else if (id == R.id.five) {
            numberInput.append("5");
        } else if (id == R.id.six) {
            numberInput.append("6");
        } else if (id == R.id.seven) {
            numberInput.append("7");
        } else if (id == R.id.eight) {
            numberInput.append("8");
        } else if (id == R.id.nine) {
            numberInput.append("9");
        } else if (id == R.id.star) {
            numberInput.append("*");
        } else if (id == R.id.zero) {
            numberInput.append("0");
        } else if (id == R.id.pound) {
            numberInput.append("#");
        } else if (id == R.id.delete) {
            // Sends one delete key-down event to the number field instead of cutting the text
            // directly.
            numberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
        } else if (id == R.id.call) {
            // An empty field ignores the call button.
            if (numberInput.getText().length()>0) {
                String phone = numberInput.getText().toString();

                try {
                    // ACTION_CALL dials directly without a confirmation screen. Uri.fromParts
                    // encodes the number, so characters such as "#" stay part of it. Any
                    // exception, such as when no activity handles the intent or call permission is
                    // denied, is printed and the click ends.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone, null));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so Android does not also fire the normal click;
        // a long press on zero therefore adds "+" alone, not "+0". Other buttons return false and
        // keep normal click handling.
        int id = v.getId();

        if (id == R.id.zero) {
            numberInput.append("+");
        } else if (id == R.id.delete) {
            numberInput.setText("");
        } else {
            return false;
        }

        return true;
    }

}
