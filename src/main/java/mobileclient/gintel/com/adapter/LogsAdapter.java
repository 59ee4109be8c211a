/*
 * Builds the rows of a call log list. Each LogItem is one of three things: a section header
 * holding a title string, a service number call (CallLogEntry) or an end user call
 * (EndUserCallLogEntry). getView picks and recycles one of two layouts by row type, then fills the
 * row. The display name falls back from first and last name, to a contact lookup by number, to a
 * formatted number. The picture comes from a matching phone contact, or else a first letter on a
 * coloured circle. One of the two updateLogInfo overloads writes the status text, and
 * setCallLogIcon picks the direction icon. Rows come from a private list that updateListItems
 * replaces wholesale.
 */
package mobileclient.gintel.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.calllog.CallLogEntry;
import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;
import mobileclient.gintel.com.model.calllog.LogItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.util.ImageUtil;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberUtil;

/**
 * Rows are typed by LogItem.getLogType(): SECTION_ITEM rows carry a String, SERVICE_NUMBER_LOG
 * rows a CallLogEntry and END_USER_LOG rows an EndUserCallLogEntry. Any other type is inflated as
 * a call row but left unfilled.
 */
public class LogsAdapter extends ArrayAdapter<LogItem> {

    /**
     * Backing rows for getCount, getItem and getView. Only the constructor and updateListItems
     * write to it.
     */
    private List<LogItem> logsList;
    protected Context context;
    protected Random randomColor;
    private LayoutInflater mInflater;

    private static String TAG = "LogsAdapter";

    /**
     * The inflater is fetched once here and reused by every getView call.
     */
    public LogsAdapter(Context context, List<LogItem> logsList) {
        super(context, 0, logsList);
        this.context = context;
        // getView, getCount and getItem read rows from this private copy, not from the list
        // handed to super. Later changes to the caller's list do not reach it; only
        // updateListItems does.
        this.logsList = new ArrayList<>();
        this.logsList.addAll(logsList);
        randomColor = new Random(50);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row with the given list's contents and triggers a redraw. The elements are
     * added one by one into logsList, so the caller can keep changing its own list afterwards
     * without touching the adapter.
     */
    public void updateListItems(List<LogItem> listItems){
        logsList.clear();
        logsList.addAll(listItems);
        notifyDataSetChanged();
    }

    /**
     * Overridden together with getItem so the view reads logsList. Without these overrides the
     * count and items would come from the list given to super, which updateListItems never
     * changes.
     */
    @Override
    public int getCount() {
        return logsList.size();
    }

    @Override
    public LogItem getItem(int position) {
        return logsList.get(position);
    }

    /**
     * Caches the child views of one inflated row and records which layout it belongs to, so
     * getView can tell whether a recycled view suits the current row. Only the fields of its own
     * layout are set: headerName for headers, the five call fields otherwise. The others stay
     * null.
     */
    private class ViewHolder {
        boolean sectionHeader;
        public ViewHolder(boolean isSectionHeader){
            this.sectionHeader = isSectionHeader;
        }

        public boolean isSectionHeader(){
            return sectionHeader;
        }

        /* Header Elements */
        TextView headerName;

        /* Call Log Elements */
        ImageView contactPic;
        TextView contactLetter;
        TextView contactName;
        ImageView callType;
        TextView callInfo;

        /**
         * Must run once, right after inflation and before the holder is stored as the view tag.
         * The sectionHeader flag given to the constructor decides which IDs are looked up, so it
         * has to match the inflated layout.
         */
        public void initializeElements(View view){
            if (sectionHeader){
                headerName = (TextView)view.findViewById(R.id.headerName);
            } else {
                contactPic = (ImageView)view.findViewById(R.id.contactPic);
                contactLetter = (TextView)view.findViewById(R.id.contactLetter);
                contactName = (TextView)view.findViewById(R.id.contactName);
                callType = (ImageView)view.findViewById(R.id.callType);
                callInfo = (TextView)view.findViewById(R.id.callInfo);
            }
        }
    }

    /**
     * The adapter keeps the default single view type, so a recycled convertView may have either
     * layout. Each branch below keeps the recycled view when its holder type matches the row, and
     * otherwise inflates the other layout. For example, a header row handed a recycled call row
     * gets a fresh section_header view. If a recycled view meets a null item, holder stays null
     * and the view is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView(" + position + ")");
        ViewHolder holder = null;
        LogItem listItem = logsList.get(position);

        // A null item with no view to reuse gets the call row layout, which the filling step below
        // then leaves empty.
        if(convertView == null) {
            if (listItem!=null && listItem.getLogType() == LogItem.SECTION_ITEM){
                convertView = mInflater.inflate(R.layout.section_header, parent, false);
                holder = new ViewHolder(true);
            } else {
                convertView = mInflater.inflate(R.layout.list_log, parent, false);
                holder = new ViewHolder(false);
            }
            holder.initializeElements(convertView);
            convertView.setTag(holder);
        } else {
            // The tag set at inflation tells which layout this recycled view has.
            if (((ViewHolder) convertView.getTag()).isSectionHeader()){
                if (listItem!=null) {
                    if (listItem.getLogType() == LogItem.SECTION_ITEM) {
                        holder = (ViewHolder) convertView.getTag();
                    }else {
                        convertView = mInflater.inflate(R.layout.list_log, parent, false);
                        holder = new ViewHolder(false);
                        holder.initializeElements(convertView);
                        convertView.setTag(holder);
                    }
                }
            }else{
                // A recycled call row is reused for call items and swapped for a header layout
                // when the item is a section.
                if (listItem!=null) {
                    if (listItem.getLogType() == LogItem.SECTION_ITEM) {
                        convertView = mInflater.inflate(R.layout.section_header, parent, false);
                        holder = new ViewHolder(true);
                        holder.initializeElements(convertView);
                        convertView.setTag(holder);
                    }else{
                        holder = (ViewHolder) convertView.getTag();
                    }
                }
            }
        }

        // Filling step. Whenever the item is non-null, holder now matches the row's type.
        if (listItem!=null) {
            if (listItem.getLogType() == LogItem.SECTION_ITEM){
                // Section rows carry their title as the log object itself.
                holder.headerName.setText((String)listItem.getLogObject());
            } else if (listItem.getLogType() == LogItem.SERVICE_NUMBER_LOG) {
                CallLogEntry call = (CallLogEntry) listItem.getLogObject();

                // Build the name from first and last name, without a leading space when there is
                // no first name.
                String contactName = (call.getFirstName() == null)
                        ? "" : call.getFirstName();
                contactName += (call.getLastName() == null)
                        ? "" : " " + call.getLastName();
                contactName = contactName.trim();

                // When the built name is empty, the A number is looked up through NameUtil. If
                // that also yields "", the generic number is shown, or the A number when there is
                // none, formatted with the app's country code.
                if (contactName.trim().equals(""))
                    contactName = NameUtil.getContactName(call.getANumber(), context);

                if (contactName.equals(""))
                    contactName = NumberUtil.formatNumberForDisplay((call.getGenericNumber()==null)
                                    ? call.getANumber() : call.getGenericNumber()
                            ,context.getString(R.string.COUNTRY_CODE), true);

                holder.contactName.setText(contactName);
                updateLogInfo(holder.callInfo, holder.callType, call);
                // The contact picture view's background is expected to be a GradientDrawable. Its
                // colour is set on every bind, so a recycled row never keeps the previous row's
                // colour.
                GradientDrawable background = (GradientDrawable) holder.contactPic.getBackground();
                // 0 is a fully transparent colour, kept when a photo covers the circle.
                int backgroundColor = 0;
                // The photo lookup uses the A number, the same number the name lookup falls back
                // to.
                EndUser endUser = Contacts.getPhoneContactUsingFullNumber(call.getANumber(), context);
                if (endUser != null && endUser.getContactPic() != null) {
                    Bitmap bitmap = endUser.getContactPic();
                    holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(bitmap));
                    holder.contactLetter.setText("");
                } else {
                    // Clearing the bitmap matters for recycled rows, which may still show an
                    // earlier contact's photo.
                    holder.contactPic.setImageBitmap(null);
                    holder.contactLetter.setText("");
                    String firstLetter = "";
                    // Only names of at least two characters give a letter: "Bob" shows "B", while
                    // a one-character name leaves the circle blank.
                    if (contactName.length() > 1)
                        firstLetter = contactName.substring(0, 1);
                    holder.contactLetter.setText(firstLetter);
                    backgroundColor = context.getResources().getColor(R.color.ColorPrimaryDark);
                }
                // Runs for both outcomes: transparent behind a photo, ColorPrimaryDark behind the
                // letter.
                background.setColor(backgroundColor);
            } else if (listItem.getLogType() == LogItem.END_USER_LOG) {
                // Same steps as the service number branch above, keyed on the peer number instead
                // of the A number.
                EndUserCallLogEntry call = (EndUserCallLogEntry) listItem.getLogObject();

                String contactName = (call.getFirstName() == null)
                        ? "" : call.getFirstName();
                contactName += (call.getLastName() == null)
                        ? "" : " " + call.getLastName();
                contactName = contactName.trim();

                if (contactName.trim().equals(""))
                    contactName = NameUtil.getContactName(call.getPeerNumber(), context);

                if (contactName.equals(""))
                    contactName = NumberUtil.formatNumberForDisplay((call.getGenericNumber()==null)
                                    ? call.getPeerNumber() : call.getGenericNumber()
                            ,context.getString(R.string.COUNTRY_CODE), true);

                holder.contactName.setText(contactName);
                updateLogInfo(holder.callInfo, holder.callType, call);
                GradientDrawable background = (GradientDrawable) holder.contactPic.getBackground();
                int backgroundColor = 0;
                EndUser endUser = Contacts.getPhoneContactUsingFullNumber(call.getPeerNumber(), context);
                if (endUser != null && endUser.getContactPic() != null) {
                    Bitmap bitmap = endUser.getContactPic();
                    holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(bitmap));
                    holder.contactLetter.setText("");
                } else {
                    holder.contactPic.setImageBitmap(null);
                    holder.contactLetter.setText("");
                    String firstLetter = "";
                    if (contactName.length() > 1)
                        firstLetter = contactName.substring(0, 1);
                    holder.contactLetter.setText(firstLetter);
                    backgroundColor = context.getResources().getColor(R.color.ColorPrimaryDark);
                }
                background.setColor(backgroundColor);
            }
        }
        return convertView;
    }

    /**
     * Writes a two-line status: a description, a newline, then the call start in DATE_TIME_FORMAT
     * with English names, or the unknown string. A non-null cid that matches a forwarding code
     * wins and returns early. Otherwise the cause code picks the text, and some causes append the
     * duration. A null call leaves both views untouched.
     */
    public void updateLogInfo(TextView textView, ImageView imageView, EndUserCallLogEntry call){
        if (call==null)
            return;

        // Trigger point 1 marks an outgoing call. Any other value gets the incoming or missed
        // icon.
        boolean outgoing = (call.getTriggerPoint() == 1);
        setCallLogIcon(imageView, call.getCause(), outgoing);

        /*SetTime*/
        SimpleDateFormat myFormat = new SimpleDateFormat(context.getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
        // The same start time is used whether the status comes from the cid or the cause switch
        // below.
        Date callStart = call.getCallStart();
        String dateAndTime = context.getString(R.string.unknown);
        if (callStart!=null) {
            dateAndTime = myFormat.format(callStart);
        }

        // Unknown forwarding codes fall back to the call cause below
        if (call.getCid()!=null){
            // Several cid values share a label. For example, 104, 152, 145 and 76 all read as
            // forwarded to the main number, and cid 100 is the only voicemail case.
            switch (call.getCid()) {
                case 104:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_main_number), dateAndTime));
                    return;
                case 151:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_colleague), dateAndTime));
                    return;
                case 152:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_main_number), dateAndTime));
                    return;
                case 153:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_external_number), dateAndTime));
                    return;
                case 103:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_colleague), dateAndTime));
                    return;
                case 77:
                case 144:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_colleague), dateAndTime));
                    return;
                case 145:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_main_number), dateAndTime));
                    return;
                case 105:
                case 146:
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_external_number), dateAndTime));
                    return;
                case 75:// Mobile/Backup
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_external_number), dateAndTime));
                    return;
                case 76:// Main number
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_main_number), dateAndTime));
                    return;
                case 100:// VOICE_MAIL
                    textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.forwarded_to_voicemail), dateAndTime));
                    return;
            }
        }

        // Duration here is already in seconds: 135 gives 2m 15s.
        int duration = call.getDuration();
        long callDurationSeconds = duration % 60;
        long callDurationMinutes = duration / 60;
        // Only causes 200, 100, 107, 108 and 103 add the duration. The rest show just the
        // description and time, and unlisted codes use cause_unknown.
        switch (call.getCause()) {
            case 109:
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_answered_but_not_by_end_user), dateAndTime));
                break;
            case 105:// C2C No Answer
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_C2C_no_answer), dateAndTime));
                break;
            case 10:// NO_RESPONSE
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_no_reply), dateAndTime));
                break;
            case 9:// BUSY
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_busy), dateAndTime));
                break;
            case 2:// REJECTED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_call_rejected), dateAndTime));
                break;
            case 11:// ABANDONED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_abandon), dateAndTime));
                break;
            case 106:// REJECTED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_manual_rejected), dateAndTime));
                break;
            case 200:// CAPTURED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_captured), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 100:// ANSWERED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_answered), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 107:// TRASNFER
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_transfer), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 108:// TRANSFER COMPLETE
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_transfer_supervised), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 101:// A_ABANDONED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_a_abandon), dateAndTime));
                break;
            case 102:// NET_REDIRECT
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_net_redirect), dateAndTime));
                break;
            case 103:// ABANDONED_ERROR
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_error), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 104:// KICKOUT
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_kickout), dateAndTime));
                break;
            default:// UNKNOWN
                textView.setText(String.format(Locale.getDefault(), "%s\n%s", context.getString(R.string.cause_unknown), dateAndTime));
                break;
        }
    }

    /**
     * Uses the same two-line layout as the end user overload. Here every cause shows the duration,
     * computed from the start and end timestamps, and cause 100 names who answered.
     */
    public void updateLogInfo(TextView textView, ImageView imageView, CallLogEntry call){
        if (call==null)
            return;

        // Service number entries carry no direction, so the icon is always the incoming or missed
        // variant.
        boolean outgoing = false;
        setCallLogIcon(imageView, call.getCause(), outgoing);

        /*SetTime*/
        SimpleDateFormat myFormat = new SimpleDateFormat(context.getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
        Date endDate = call.getEnd();
        Date startTime = call.getStart();
        // The start time drives both the shown time and the duration.
        String dateAndTime = context.getString(R.string.unknown);
        if (startTime!=null) {
            dateAndTime = myFormat.format(startTime);
        }
        // A missing timestamp counts as 0 ms, so with both missing the duration is 0m 0s.
        Long endTime = (endDate==null)? (new Long(0)) : endDate.getTime();
        Long startingTime = (startTime==null)? (new Long(0)) : startTime.getTime();
        // Milliseconds: a call from 10:00:00 to 10:02:05 gives 125000 ms, which is 125 s, shown as
        // 2m 5s.
        Long duration = endTime - startingTime;
        long callDurationSeconds = (duration / 1000) % 60;
        long callDurationMinutes = duration / (60 * 1000);

        switch (call.getCause()){
            case 100:// ANSWERED
                // With a login, the answering party is named through NameUtil's login lookup. The
                // number formatting here passes false, unlike the name fallbacks in getView.
                if (call.getLogin()!=null) {
                    String name = NameUtil.getContactNameUsingLogin(call.getLogin());
                    //if no name is found go for the number
                    if (name.equals(""))
                        //formatting number
                        name = NumberUtil.formatNumberForDisplay(call.getLogin()
                                ,context.getString(R.string.COUNTRY_CODE), false);

                    textView.setText(String.format(Locale.getDefault(), "%s %s\n%s - %dm %ds"
                            , context.getString(R.string.cause_answered_by)
                            , name, dateAndTime, callDurationMinutes, callDurationSeconds));
                }else{
                    // Without a login the text reads connected to, followed by the entry's cid
                    // name as given.
                    textView.setText(String.format(Locale.getDefault(), "%s %s\n%s - %dm %ds"
                            , context.getString(R.string.connected_to)
                            , call.getCidName(), dateAndTime, callDurationMinutes, callDurationSeconds));
                }
                break;
            case 10:// NO_RESPONSE
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_no_reply), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 9:// BUSY
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_busy), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 2:// REJECTED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_call_rejected), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 11:// ABANDONED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_abandon), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 106:// REJECTED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_manual_rejected), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 103:// ABANDONED_ERROR
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_error), dateAndTime, callDurationMinutes, callDurationSeconds));
                break;
            case 200:// CAPTURED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_captured), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 107:// TRASNFER
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_transfer), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 108:// TRANSFER COMPLETE
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds"
                        , context.getString(R.string.cause_transfer_supervised), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 104:// KICKOUT
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_kickout), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 101:// A_ABANDONED
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_a_abandon), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 105:// C2C No Answer
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_C2C_no_answer), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            case 102:// NET_REDIRECT
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds"
                        , context.getString(R.string.cause_net_redirect), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
            default:// UNKNOWN
                textView.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", context.getString(R.string.cause_unknown), dateAndTime, callDurationMinutes,
                        callDurationSeconds));
                break;
        }
    }

    /**
     * Picks the direction icon for a cause code. Answered and captured calls (100, 200) get the
     * incoming or outgoing arrow. Transfers (107, 108) always get the outgoing icon, and every
     * other listed cause gets the missed variant for its direction. Unlisted codes set nothing, so
     * a recycled row keeps the icon it showed before.
     */
    public void setCallLogIcon(ImageView callType, int causeCode, boolean outgoing){
        switch (causeCode){
            case 103: // ABANDONED_ERROR
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 11: // ABANDON
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 106: // REJECTED_MANUAL
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 10: // NO_REPLY
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 109:
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 9: // BUSY
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 104: // KICKOUT
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 101: // A_ABANDONED
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 100: // ANSWERED
                if (outgoing)
                    callType.setImageResource(R.drawable.outgoing_call);
                else
                    callType.setImageResource(R.drawable.incoming_call);
                break;
            case 200: // CAPTURED
                if (outgoing)
                    callType.setImageResource(R.drawable.outgoing_call);
                else
                    callType.setImageResource(R.drawable.incoming_call);
                break;
            case 2: // REJECTED
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 102: // NET REDIRECT
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            case 105: // C2C_NO_ANS
                if (outgoing)
                    callType.setImageResource(R.drawable.out_missed_call);
                else
                    callType.setImageResource(R.drawable.missed_call);
                break;
            // The outgoing flag is ignored for transfers.
            case 107: // TRANSFER
                callType.setImageResource(R.drawable.outgoing_call);
                break;
            case 108: // TRANSFER COMPLETE
                callType.setImageResource(R.drawable.outgoing_call);
                break;
        }
    }
}
