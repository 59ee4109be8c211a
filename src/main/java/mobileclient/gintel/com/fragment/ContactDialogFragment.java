/*
 * Shows a bottom-anchored dialog with the details of one directory contact, service number, search
 * result or call log entry, and offers call, click-to-call, SMS, transfer and photo actions on it.
 * setContactInfo fills the shared number, fullName, email and address fields, which the click
 * handlers then reuse. For end users, onResume fires background Contacts requests, and their
 * results come back as integer-coded MessageEvents through EventBus. onEvent turns those codes
 * into a status icon, a refresh, a dismissal or a snackbar. Calling and transferring pass through
 * a CALL_PHONE permission check, and isTransferCall carries the chosen action across the
 * permission callback.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.listener.CallStateListener;
import mobileclient.gintel.com.model.absence.AbsenceEntry;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.model.calllog.CallLogEntry;
import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;
import mobileclient.gintel.com.model.calllog.LogItem;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.model.directory.Terminal;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.Calls;
import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.util.CallUtil;
import mobileclient.gintel.com.util.DateUtil;
import mobileclient.gintel.com.util.ImageUtil;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactDialogFragment extends DialogFragment implements View.OnClickListener, ListDialogFragment.OnNumberSelectedListener {
    public static String TAG = "ContactDialogFragment";
    private static final String ARG_CONTACT = "contactItem";
    private static final String ARG_CALL_LOG = "logItem";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int PERMISSION_REQUEST_CALL = 2;
	private static final int PERMISSION_REQUEST_RECORD_AUDIO = 3;

    TextView numberValue;
    TextView nameValue;
    TextView emailValue;
    TextView addressValue;
    ImageView contactImage;
    ImageView status;
	ImageView absence;
	TextView absenceInfo;
    Button btnCall;
    Button btnClickToCall;
	Button btnPhoneSMS;
	Button btnCompanySMS;
	Button btnTransfer;

	/**
	 * Set just before a CALL_PHONE permission request, so onRequestPermissionsResult knows whether
	 * to resume a transfer or a plain call.
	 */
	boolean isTransferCall = false;

    ContactItem contactItem;
    LogItem logItem;
	// Display details
	String number;
	String fullName;
	String email;
	String address;

    /**
     * Only ARG_CONTACT is stored, so onCreate reads ARG_CALL_LOG as null and setContactInfo takes
     * the contact branch.
     */
    public static ContactDialogFragment newInstance(ContactItem contactItem) {
        ContactDialogFragment fragment = new ContactDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, contactItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only ARG_CALL_LOG is stored; contactItem stays null, so setContactInfo falls through to the
     * log-entry branch.
     */
    public static ContactDialogFragment newInstance(LogItem logItem) {
        ContactDialogFragment fragment = new ContactDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_CALL_LOG, logItem);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public void show(FragmentManager manager, String tag) {
		// Adds and commits the transaction directly, and any exception from the commit is logged
		// to Crashlytics instead of crashing the caller. One example is the IllegalStateException
		// thrown after the activity has saved its state.
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commit();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Registration also happens in onResume and is removed in onPause, so events are delivered
		// only between those points; the guard stops a second register from throwing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

        if (getArguments() != null) {
            contactItem = (ContactItem)getArguments().getSerializable(ARG_CONTACT);
            logItem = (LogItem)getArguments().getSerializable(ARG_CALL_LOG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

		if (getActivity() == null)
			dismissAllowingStateLoss();

        // Get contact status and absence
        if(contactItem != null && contactItem.getContactType() == ContactItem.END_USER) {
            EndUser endUser = (EndUser)contactItem.getContactObject();
            // Two separate request objects are fired for the same end user; their results arrive
            // later as MessageEvents handled in onEvent.
            new Contacts(endUser, getActivity()).execute(409);
            new Contacts(endUser, getActivity()).execute(411);
        }

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {

		// Unregistering here pairs with the registration in onResume, so a paused dialog never
		// touches its views from an event.
		EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs on every start, after the view exists: the dialog is pinned to the bottom,
            // stretched to full width and sized to its content height.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_dialog, container, false);
        initializeView(view);
        return view;
    }

    /**
     * Looks up every view, sets button visibility from resource flags, wires all clickable views
     * to this fragment's onClick and finally fills in the contact data.
     */
    private void initializeView(View view) {
        numberValue = (TextView)view.findViewById(R.id.contactNumber);
        nameValue = (TextView)view.findViewById(R.id.contactName);
        emailValue = (TextView)view.findViewById(R.id.contactEmail);
        addressValue = (TextView)view.findViewById(R.id.contactAddress);
        contactImage = (ImageView)view.findViewById(R.id.contactImage);
        status = (ImageView)view.findViewById(R.id.status);
		absence = (ImageView)view.findViewById(R.id.absence);
		absenceInfo = (TextView)view.findViewById(R.id.absenceInfo);
        btnCall = (Button)view.findViewById(R.id.btnCall);
        btnClickToCall = (Button)view.findViewById(R.id.btnClickToCall);
		btnPhoneSMS = (Button)view.findViewById(R.id.btnPhoneSMS);
		btnCompanySMS = (Button)view.findViewById(R.id.btnCompanySMS);
		btnTransfer = (Button)view.findViewById(R.id.btnTransfer);

        // Optional rows start hidden and are shown only when setContactInfo, setAbsenceInfo or
        // setContactStatus has something to display.
        emailValue.setVisibility(View.GONE);
        addressValue.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
		absence.setVisibility(View.GONE);
		absenceInfo.setVisibility(View.GONE);
		btnTransfer.setVisibility(View.GONE);
        // Each button is hidden first and then shown only if its boolean resource is true, so a
        // build configuration decides which actions exist.
        btnClickToCall.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.click_to_call))
            btnClickToCall.setVisibility(View.VISIBLE);
		// The transfer button reads a static flag once at view creation and is not updated if the
		// call state changes while the dialog is open.
		if (CallStateListener.IN_TRANSFERABLE_CALL)
			btnTransfer.setVisibility(View.VISIBLE);

		btnPhoneSMS.setVisibility(View.GONE);
		btnCompanySMS.setVisibility(View.GONE);
		if (getResources().getBoolean(R.bool.sms_from_phone))
			btnPhoneSMS.setVisibility(View.VISIBLE);
		if (getResources().getBoolean(R.bool.sms_from_company))
			btnCompanySMS.setVisibility(View.VISIBLE);

        contactImage.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnClickToCall.setOnClickListener(this);
		btnPhoneSMS.setOnClickListener(this);
		btnCompanySMS.setOnClickListener(this);
		btnTransfer.setOnClickListener(this);

        // requestFeature must be called before the dialog's content is set, which is why it runs
        // during view creation and not in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContactInfo();
    }

    /**
     * Chooses a source by contact type or log type and collects the display strings, then writes
     * them to the views. It runs from view creation and again on event 400.
     */
    public void setContactInfo() {
        if(contactItem != null) {
            if(contactItem.getContactType() == ContactItem.END_USER) {
                EndUser endUser = (EndUser)contactItem.getContactObject();
                // Every field is reassigned here, so a later refresh rebuilds the address from
                // scratch instead of appending to it twice.
                fullName = NameUtil.formatNameForDisplay(endUser);
				number = endUser.getFullNumber();
				email = endUser.getEmail();
                String zip = endUser.getZip();
                String city = endUser.getCity();
                address = endUser.getAddress();
				// Treat a missing address as empty
				if(address == null || address.equals("null"))
					address = "";
                // A line break is added only if a zip or city will follow. Example: address "A",
                // zip "123", city "B" gives "A<br>123 B", and with no zip or city the address
                // stays "A".
                if((zip != null && !zip.equals("") && !zip.equals("null")) || (city != null && !city.equals("") && !city.equals("null")))
                    address += "<br>";
                if(zip != null && !zip.equals("") && !zip.equals("null"))
                    address += zip;

                if(city != null && !city.equals("") && !city.equals("null")) {
                    // The space separates zip from city only when both are present, so a city
                    // alone follows the break directly.
                    if(zip != null && !zip.equals("") && !zip.equals("null"))
                        address += " ";
                    address += city;
                }

				// Called for every end user, so the absence icon and text are always shown for
				// this type, even when the user has no absence entry.
				setAbsenceInfo(absence, absenceInfo, endUser.getAbsenceId());

                if(endUser.getContactPic() != null) {
                    contactImage.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));
                }
            }
            else if (contactItem.getContactType() == ContactItem.SERVICE_NUMBER) {
                ServiceNumber sNumber = (ServiceNumber)contactItem.getContactObject();
                fullName = getString(R.string.unknown);
                // Falls back to the "unknown" string when the trimmed name is empty.
                if(!sNumber.getName().trim().equals(""))
                    fullName = sNumber.getName();
				number = sNumber.getNumber();
				List<String> allowedPatterns = Arrays.asList(getResources().getStringArray(R.array.allowed_directory_patterns));
                // An empty pattern list shows every number. Otherwise the number is hidden unless
                // its pattern is listed, and INVISIBLE keeps the row's space in the layout.
                if(allowedPatterns.size() > 0 && !allowedPatterns.contains(sNumber.getPattern()))
                    numberValue.setVisibility(View.INVISIBLE);
            }

            else if (contactItem.getContactType() == ContactItem.SEARCH_RESULT) {
                SearchResult result = (SearchResult)contactItem.getContactObject();
                fullName = NameUtil.formatNameForDisplay(result, getString(R.string.unknown));
				number = result.getNumber();
				email = result.getEmail();
				address = result.getAddress();
            }
        }
        else if(logItem != null) {
            if(logItem.getLogType() == LogItem.END_USER_LOG) {
                EndUserCallLogEntry callLogEntry = (EndUserCallLogEntry)logItem.getLogObject();
                // Prefers the generic number and falls back to the peer number only when the
                // generic one is null. The name, though, is always looked up by the peer number.
                number = callLogEntry.getGenericNumber() == null ? callLogEntry.getPeerNumber() : callLogEntry.getGenericNumber();
                fullName = NameUtil.getContactName(callLogEntry.getPeerNumber(),getActivity());
                // When no local contact name matches, the formatted number itself becomes the
                // displayed name.
                fullName = fullName.equals("") ?  NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true) : fullName;
            }
            else if(logItem.getLogType() == LogItem.SERVICE_NUMBER_LOG) {
                CallLogEntry callLogEntry = (CallLogEntry)logItem.getLogObject();
                // The caller's A number is used unless a generic number is present.
                number = callLogEntry.getGenericNumber() == null ? callLogEntry.getANumber() : callLogEntry.getGenericNumber();
                fullName = callLogEntry.getFirstName() == null ? "" : callLogEntry.getFirstName();
                // Example: first name "Ann" with a null last name gives "Ann", and a null first
                // name with last name "Lee" gives " Lee".
                fullName += callLogEntry.getLastName() == null ? "" : " " + callLogEntry.getLastName();
                // The trim applies only to this emptiness test; when both name parts are missing,
                // a local contact name is tried, then the formatted number.
                if(fullName.trim().equals("")) {
                    String name = NameUtil.getContactName(callLogEntry.getANumber(),getActivity());
	                fullName = name.equals("") ? NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true) : name;
                }
            }
        }

		numberValue.setText(NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true));
		nameValue.setText(fullName);
        // Email and address are parsed as HTML, so the "<br>" built above becomes a line break. A
        // null value leaves the row hidden, while an empty string still shows it.
        if(email != null) {
            emailValue.setText(Html.fromHtml(email));
            emailValue.setVisibility(View.VISIBLE);
        }
        if(address != null) {
            addressValue.setText(Html.fromHtml(address));
            addressValue.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Looks up the absence entry, builds "reason(end time)" text and tints and fills the icon. If
	 * the reason lookup returns null, both views are still visible but keep whatever they showed
	 * before.
	 */
	public void setAbsenceInfo(ImageView absence, TextView absenceInfo, Integer absenceId) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
		SimpleDateFormat dayDateFormat = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT), Locale.ENGLISH);
		String proxyDateFormat = null;
		Date date;
		int reason = 0;

		// Find absence entry
		AbsenceEntry entry = AbsenceEntries.getAbsenceEntry(absenceId);

		// Both views are made visible before the lookup, whether or not an entry or reason is
		// found.
		absence.setVisibility(View.VISIBLE);
		absenceInfo.setVisibility(View.VISIBLE);


		// With no entry, reason stays 0 and no date suffix is added, so the text shown is whatever
		// reason id 0 maps to.
		if(entry != null) {
			reason = entry.getReasonId();
			date = entry.getEndTime();

			if(date != null) {
				// An end time on the current day shows only the time format. Any other day uses
				// the full date-time format, and a null end time shows the "indefinitely" string.
				if(DateUtil.isSameDay(date, Calendar.getInstance().getTime()))
					proxyDateFormat = dayDateFormat.format(date);
				else
					proxyDateFormat = dateFormat.format(date);
			}
			else proxyDateFormat = getString(R.string.indefinitely);
		}

		AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(reason);
		if (absenceReason != null) {
			String info = absenceReason.getValue();
			if(proxyDateFormat != null)
				info += "(" + proxyDateFormat + ")";
			absenceInfo.setText(info);
			absenceInfo.setVisibility(View.VISIBLE);

			// The cast requires the icon's background to be a GradientDrawable. A view with no
			// background yields null, which the check below skips.
			GradientDrawable drawable = (GradientDrawable) absence.getBackground();
			// The colour stays transparent when the reason colour is empty or cannot be
			// parsed. Color.parseColor throws IllegalArgumentException on bad input.
			int color = Color.TRANSPARENT;
			if(absenceReason.getColor() != null && !"".equals(absenceReason.getColor())) {
				try {
					color = Color.parseColor(absenceReason.getColor());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (absenceReason.getImageData() != null) {
				// The reason's image is carried as Base64 text. BitmapFactory returns null for
				// bytes it cannot decode, which leaves the icon with no bitmap.
				byte[] decodedString = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				absence.setImageBitmap(decodedByte);
			}

			if(drawable != null)
				drawable.setColor(color);

			absence.setVisibility(View.VISIBLE);
		}
	}

    /**
     * The tint is reset to transparent on every call. Codes 401, 403, 413, 414 and 402 each choose
     * a drawable, and any other code, such as 404 from onEvent, keeps the previous image but still
     * makes the icon visible.
     */
    public void setContactStatus(int status) {
        Log.d(TAG, "Contact status: " + status);
        GradientDrawable drawable = (GradientDrawable)this.status.getBackground();
        drawable.setColor(Color.TRANSPARENT);
        if(status == 401)
            this.status.setImageDrawable(getResources().getDrawable(R.drawable.phone_available));
        else if(status == 403)
            this.status.setImageDrawable(getResources().getDrawable(R.drawable.phone_ringing));
        else if(status == 413)
            this.status.setImageDrawable(getResources().getDrawable(R.drawable.phone_busy));
        else if(status == 414)
            this.status.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_roaming));
        else if(status == 402)
            this.status.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_unavailable));

        this.status.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCall) {
			// From API 23 on, CALL_PHONE is a runtime permission; below that it is granted at
			// install, so the call goes ahead directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					// A request is made only when no rationale is needed. Otherwise a snackbar
					// reports the action as unauthorised and no request is made.
					if (!shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
						isTransferCall = false;
						requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
					} else {
						if (getView() != null)
							Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
					}
				} else makeCall();
			} else makeCall();
        }
		else if (id == R.id.btnClickToCall) {
            createServiceNumberDialog();
        }
		else if (id == R.id.btnPhoneSMS) {
			// Uses the mobile terminal number of the matching online end user when one exists and
			// otherwise texts the displayed number, both in E.164 form.
			String gsmNumber = getGSMNumber(number);
			Uri SMSUri = Uri.parse("smsto:" + NumberUtil.formatNumberToE164(gsmNumber == null ? number : gsmNumber, getString(R.string.COUNTRY_CODE), true));
			Intent intent = new Intent(Intent.ACTION_SENDTO, SMSUri);
			startActivity(intent);
		}
		else if (id == R.id.btnCompanySMS) {
			// Hands the texting to ClientFragmentActivity through extras and closes this dialog.
			// The warning flag is true when the chosen number does not validate as a mobile
			// number.
			Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
			intent.putExtra("app_setting", R.id.btnCompanySMS);
			String gsmNumber = getGSMNumber(number);
			if (gsmNumber == null) gsmNumber = number;

			boolean smsWarning = !NumberUtil.isValidMobileNumber(gsmNumber, getString(R.string.COUNTRY_CODE), true);
			intent.putExtra("number_value", NumberUtil.formatNumberToE164(gsmNumber, getString(R.string.COUNTRY_CODE), true));
			intent.putExtra("show_sms_warning", smsWarning);
			startActivity(intent);
			dismissAllowingStateLoss();
		}
		else if (id == R.id.btnTransfer) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
						// Same flow as the call button, except the flag routes a later grant to
						// transferCall.
						isTransferCall = true;
						requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
					} else {
						if (getView() != null)
							Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
					}
				} else transferCall();
			} else transferCall();
		}
        else if (id == R.id.contactImage) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The camera opens only when the displayed number equals the "full_number" value in
            // the default preferences, which defaults to "" when unset.
            if(number.equals(prefs.getString("full_number", "")))
                dispatchTakePictureIntent();
        }
    }

	/**
	 * Returns the full number of the first terminal of type 0 for the online user with this full
	 * number. It returns null when no user is found, the user has no login or no terminal has that
	 * type.
	 */
	private String getGSMNumber(String fullNumber) {
		String number = null;
		EndUser endUser = Contacts.getOnlineContactUsingFullNumber(fullNumber);
		if (endUser != null && endUser.getLogin() != null) {
			List<Terminal> terminals = Contacts.getEndUserTerminals(endUser.getLogin());
			for (Terminal terminal : terminals) {
				// Terminal type 0 is the mobile terminal
				if (terminal.getTerminalType() == 0) {
					number = terminal.getFullNumber();
					break;
				}
			}
		}
		return number;
	}

	/**
	 * ACTION_CALL dials immediately and needs CALL_PHONE, which is why both paths to this method
	 * check it first. If startActivity throws, the exception is printed and the dialog stays open
	 * because the dismiss is skipped.
	 */
	private void makeCall() {
		String phoneNumber = NumberUtil.formatNumberForMobileDialing(number, getString(R.string.COUNTRY_CODE), true);
		Intent intent = null;
		try {
			final String urlString = "tel:" + phoneNumber;
			intent = new Intent(Intent.ACTION_CALL, Uri.parse(urlString));
			startActivity(intent);
			dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void transferCall() {
		try {
			// The result is not awaited here. The dialog stays open until onEvent receives a
			// dismissing or error code, and only an exception thrown while starting the request
			// closes it at once.
			new Calls(number, getActivity()).execute(619);
		} catch (Exception e) {
			Crashlytics.logException(e);
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Starts the camera only if some activity can handle the capture intent; the result returns
	 * through onActivityResult with REQUEST_IMAGE_CAPTURE.
	 */
	private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Opens a list of service numbers filtered by the display patterns. The selected number
     * returns through onNumberSelected(ServiceNumber), since this fragment registers itself as the
     * listener.
     */
    public void createServiceNumberDialog() {
        FragmentManager fm = getFragmentManager();
        ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(
                getString(R.string.select_number),
                Configurations.EntryType.ServiceNumber,
                "",
                getResources().getStringArray(R.array.allowed_display_number_patterns),
                true);
        listDialogFragment.setOnNumberSelectedListener(this);
        listDialogFragment.show(fm, "serviceNumberListDialog");
    }

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CALL) {
			// Empty arrays, as from an interrupted request, fall through silently. Only the first
			// result is checked because exactly one permission is ever requested.
			if (permissions.length > 0 && grantResults.length > 0) {

				// Received permission result for call permission.
				// Check if the only required permission has been granted
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (isTransferCall) transferCall();
					else makeCall();
				} else {
					// Permission request was denied.
					if (getView() != null)
						Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
				}
			}
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an output URI, the camera returns a thumbnail bitmap in the "data" extra. For
        // end users, the picture is stored on the contact and sent to the server; for any other
        // source, only the view is updated.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if(contactItem != null && contactItem.getContactType() == ContactItem.END_USER) {
                EndUser endUser = (EndUser)contactItem.getContactObject();
                endUser.setContactPic(imageBitmap);
                new Contacts(endUser, getActivity()).execute(412);
            }
            contactImage.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(imageBitmap));
        }
    }

    @Override
    public void onNumberSelected(EndUser endUser) {

    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // The selected service number becomes the line to call from, while the dialog's own number
        // stays the destination.
        clickToCall(serviceNumber.getNumber());
    }

    /**
     * The parameter is the chosen service number and this.number is the contact. For example, "+12
     * 34-56" becomes "+123456", because the regex keeps only digits, '+' and '^'.
     */
    public void clickToCall(String number) {
        try {
            String formattedNumber = NumberUtil.formatNumberForDatabase(this.number, getString(R.string.COUNTRY_CODE), true);
            String localNumber = number.replaceAll("[^\\d^\\+]","");
            new Calls(formattedNumber, localNumber, getActivity()).execute(618);
        } catch (Exception e) {
            Crashlytics.logException(e);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Handles every MessageEvent while registered. Nothing is done unless the activity and view
     * still exist, since each branch touches views or dismisses the dialog.
     */
    @Subscribe
	public void onEvent(MessageEvent messageEvent){
        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");
        int event = messageEvent.getEvent();

		if(getActivity() != null && getView() != null) {
			// Presence status events
			if (event == 401 ||
					event == 413 ||
					event == 403 ||
					event == 402 ||
					event == 414 ||
					event == 404)
				setContactStatus(event);

			else if (event == 400)
				setContactInfo();

			else if (event == 600)
				dismissAllowingStateLoss();

			else if (event == 604) {
				// Codes 604 and 605 both end all calls through CallUtil before closing the dialog.
				CallUtil.getInstance(getActivity()).endAllCalls();
				dismissAllowingStateLoss();
			}
			else if (event == 605) {
				CallUtil.getInstance(getActivity()).endAllCalls();
				dismissAllowingStateLoss();
			}
			else if (event == 603)
				Snackbar.make(getView(),getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG).show();

			else if (event == 601)
				Snackbar.make(getView(),getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG).show();

			else if (event == 608)
				Snackbar.make(getView(), getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG).show();

			else if (event == 606)
				Snackbar.make(getView(),getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG).show();

			else if (event == 607)
				Snackbar.make(getView(),getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG).show();

			else if (event == 104)
				Snackbar.make(getView(),getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
		}
    }
}
