/*
 * Shows one absence reason's header row and duration, and hands taps on the duration and action
 * rows to the host activity. The host must implement OnAbsenceSettingsSelectedListener. The reason
 * id travels in the arguments bundle built by newInstance and is read in onCreate. It is looked up
 * in the AbsenceReasons cache both when the view is built and on each tap.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.AbsenceReasons;

/**
 * Settings of one absence reason: a row for its duration and a row for its call handling.
 */
public class AbsenceSettingsFragment extends Fragment implements View.OnClickListener {

    public static String TAG = AbsenceSettingsFragment.class.getSimpleName();

    private static final String ARG_ABSENCE_REASON = "absenceReason";

    OnAbsenceSettingsSelectedListener mListener;

    int mReasonId;

    /**
     * Use this factory so the reason id lives in the arguments, which the framework restores when
     * it re-creates the fragment.
     */
    public static AbsenceSettingsFragment newInstance(int reasonId) {
        AbsenceSettingsFragment fragment = new AbsenceSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ABSENCE_REASON, reasonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mReasonId stays 0.
        if (getArguments() != null) {
            mReasonId = getArguments().getInt(ARG_ABSENCE_REASON);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with the
            // message below.
            mListener = (OnAbsenceSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnAbsenceSettingsSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_absence_settings, container, false);

        // When the reason is not cached, the header and duration keep the layout's defaults.
        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
        if (absenceReason != null) {
            // Reuses the list row drawing, so the header looks like the tapped row in the reasons
            // list.
            AbsenceReasonsSettingsListFragment.setAbsenceReasonView(v.findViewById(R.id.absenceReasonHeader),
                    absenceReason.getValue(), absenceReason.getColor(), absenceReason.getImageData());
            ((TextView) v.findViewById(R.id.absenceDurationValue)).setText(
                    AbsenceDurationSettingFragment.formatDuration(getActivity(), absenceReason.getDuration()));
        }

        LinearLayout absenceDuration = (LinearLayout) v.findViewById(R.id.absenceDuration);
        LinearLayout absenceAction = (LinearLayout) v.findViewById(R.id.absenceAction);
        absenceDuration.setOnClickListener(this);
        absenceAction.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        // The host ignores a reason that is not loaded.
        if (v.getId() == R.id.absenceDuration) {
            // The reason is looked up again at tap time, so the host gets the cached object as it
            // is now, or null.
            mListener.onDurationSettingsSelected(AbsenceReasons.getAbsenceReason(mReasonId));
        } else if (v.getId() == R.id.absenceAction) {
            mListener.onActionSettingsSelected(AbsenceReasons.getAbsenceReason(mReasonId));
        }
    }

    /**
     * Implemented by the host activity. Each method receives the reason whose settings row was
     * tapped.
     */
    public interface OnAbsenceSettingsSelectedListener {
        void onDurationSettingsSelected(AbsenceReason absenceReason);

        void onActionSettingsSelected(AbsenceReason absenceReason);
    }
}
