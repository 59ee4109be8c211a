/*
 * Builds a tappable list of absence reasons from the AbsenceReasons cache, led by a row for no
 * absence, and reports the tapped reason id to the host activity. onActivityCreated starts a
 * reasons request and draws the cached list at once; onEvent redraws it when a matching event
 * arrives while registered. setAbsenceReasonView is static and package-visible so
 * AbsenceSettingsFragment draws its header row the same way.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the absence reasons. The first row stands for no absence and passes reason 0 to the host.
 */
public class AbsenceReasonsSettingsListFragment extends Fragment {

    public static String TAG = AbsenceReasonsSettingsListFragment.class.getSimpleName();

    /**
     * The host activity, set in onAttach. Each row's click listener calls it.
     */
    OnAbsenceReasonSelectedListener mListener;

    LinearLayout absenceReasonList;
    /**
     * Kept from onCreateView so rows can be inflated later, when an event rebuilds the list.
     */
    LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // listener.
            mListener = (OnAbsenceReasonSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnAbsenceReasonSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_absence_reasons_list, container, false);
        absenceReasonList = (LinearLayout) v.findViewById(R.id.absenceReasonList);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests the reasons on every activity creation with no staleness check. The cached list
        // is drawn meanwhile.
        new AbsenceReasons(null, getActivity()).execute(218);
        loadAbsenceReasons();
    }

    private void loadAbsenceReasons() {

        // Clearing first keeps a rebuild from appending a second copy of every row.
        absenceReasonList.removeAllViews();

        // The no-absence row, reason 0, has no colour or icon, so its icon background is
        // transparent.
        addReasonRow(0, getString(R.string.no_absence), null, null);

        for (AbsenceReason absenceReason : AbsenceReasons.getAbsenceReasons()) {
            // An id 0 from the cache is skipped because the leading row already stands for it.
            if (absenceReason.getId() != 0) {
                addReasonRow(absenceReason.getId(), absenceReason.getValue(), absenceReason.getColor(), absenceReason.getImageData());
            }
        }
    }

    /**
     * Inflates one row without attaching it, fills it and adds it. reasonId is final so the click
     * listener can capture it.
     */
    private void addReasonRow(final int reasonId, String value, String color, String imageData) {

        View row = mInflater.inflate(R.layout.list_absence_reason, absenceReasonList, false);
        setAbsenceReasonView(row, value, color, imageData);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.absenceReasonSelected(reasonId);
            }
        });
        absenceReasonList.addView(row);
    }

    /**
     * Fills a list_absence_reason view: the text, the icon decoded from Base64 and the reason's
     * colour behind it (transparent when missing or unparsable).
     */
    static void setAbsenceReasonView(View row, String value, String color, String imageData) {

        ((TextView) row.findViewById(R.id.absenceReasonValue)).setText(value);
        ImageView icon = (ImageView) row.findViewById(R.id.absenceReasonIcon);

        int parsedColor = 0;
        if (color != null && !"".equals(color)) {
            try {
                parsedColor = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((GradientDrawable) icon.getBackground().mutate()).setColor(parsedColor);

        // Null image data leaves the layout's default icon in place.
        if (imageData != null) {
            icon.setImageBitmap(ImageUtil.convertBase64StringToBitmap(imageData));
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 201:
            case 1:
                // Skips the rebuild once detached; loadAbsenceReasons needs the host for its
                // strings.
                if (getActivity() != null)
                    loadAbsenceReasons();
                break;
        }
    }

    public interface OnAbsenceReasonSelectedListener {
        void absenceReasonSelected(int reason);
    }
}
