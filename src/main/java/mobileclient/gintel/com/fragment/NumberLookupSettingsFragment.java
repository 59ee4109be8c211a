/*
 * Edits two default SharedPreferences keys through a switch and a radio group. The listeners are
 * attached only after the stored values are shown, so showing those values writes nothing back. On
 * API 23 and up without permission, turning the switch on puts it back off and opens the system
 * settings screen. onActivityResult turns the switch on again once permission exists, which
 * re-enters onCheckedChanged, and that call stores true.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.request.Configurations;

/**
 * Number lookup settings: shows the lookup overlay on incoming calls (pref show_number_lookup)
 * and where on the screen it is placed (pref display_position, a Configurations.Positions name).
 */
public class NumberLookupSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    public static String TAG = NumberLookupSettingsFragment.class.getSimpleName();
    /**
     * The request code that onActivityResult matches to tell this permission screen apart from
     * other results.
     */
    private static final int OVERLAY_PERMISSION_REQUEST = 1;

    SharedPreferences prefs;
    SwitchCompat showNumberLookup;
    RadioGroup displayPosition;

    public static NumberLookupSettingsFragment newInstance() {
        return new NumberLookupSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_number_lookup_settings, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        showNumberLookup = (SwitchCompat) v.findViewById(R.id.showNumberLookup);
        displayPosition = (RadioGroup) v.findViewById(R.id.displayPosition);

        showNumberLookup.setChecked(prefs.getBoolean("show_number_lookup", false));
        // The stored string must be a Positions constant name, because valueOf throws otherwise;
        // when nothing is stored, Top is used.
        Configurations.Positions position = Configurations.Positions.valueOf(prefs.getString("display_position", Configurations.Positions.Top.name()));
        if (position == Configurations.Positions.Middle) {
            displayPosition.check(R.id.positionMiddle);
        } else if (position == Configurations.Positions.Bottom) {
            displayPosition.check(R.id.positionBottom);
        } else {
            displayPosition.check(R.id.positionTop);
        }

        showNumberLookup.setOnCheckedChangeListener(this);
        displayPosition.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The overlay needs the draw-over-apps permission from API 23: ask for it first and
        // switch on only once it is granted (onActivityResult).
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            // Setting false re-enters this method with isChecked false, which stores false, so the
            // preference stays off while permission is pending.
            buttonView.setChecked(false);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
            return;
        }
        // apply writes to disk in the background, but readers of prefs see the new value in memory
        // at once.
        prefs.edit().putBoolean("show_number_lookup", isChecked).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request is handled, and a denied permission leaves the switch off. The request
        // is only sent on API 23 and up, where canDrawOverlays exists.
        if (requestCode == OVERLAY_PERMISSION_REQUEST && Settings.canDrawOverlays(getActivity())) {
            showNumberLookup.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This default covers any id that is neither Middle nor Bottom, so the stored value is
        // always a valid Positions name.
        Configurations.Positions position = Configurations.Positions.Top;
        if (checkedId == R.id.positionMiddle) {
            position = Configurations.Positions.Middle;
        } else if (checkedId == R.id.positionBottom) {
            position = Configurations.Positions.Bottom;
        }
        prefs.edit().putString("display_position", position.name()).apply();
    }
}
