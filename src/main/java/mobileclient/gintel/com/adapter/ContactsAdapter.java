/*
 * Renders a mixed list of section headers and contacts. getItemViewType splits the rows into two
 * layouts, so a recycled view always fits its row. getView fills a contact row from the model
 * object its contact type names. Rows are read from a private copy: the constructor fills it, and
 * updateListItems replaces it and notifies the list. Presence icons and absence badges come from
 * static lookups in Contacts, AbsenceEntries and AbsenceReasons. NameUtil, NumberUtil and
 * ImageUtil format the names, numbers and pictures.
 */
package mobileclient.gintel.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.absence.AbsenceEntry;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.util.ImageUtil;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberUtil;

/**
 * Adapter for the contact lists. Contact type 3 rows are section headers holding a String, type 0
 * an EndUser, type 1 a ServiceNumber and type 2 a White Pages SearchResult. Like LogsAdapter it
 * reads a private copy that only updateListItems changes.
 */
public class ContactsAdapter extends ArrayAdapter<ContactItem> {

    /**
     * getCount and getItem read this copy, not the list handed to the superclass.
     */
    private List<ContactItem> contactList;
    protected Context context;
    private LayoutInflater mInflater;

    public ContactsAdapter(Context context, List<ContactItem> contactList) {
        // Resource 0 is passed because getView inflates both layouts itself.
        super(context, 0, contactList);
        this.context = context;
        // The rows are copied, so later changes to the caller's list show only once
        // updateListItems is called.
        this.contactList = new ArrayList<>();
        this.contactList.addAll(contactList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateListItems(List<ContactItem> listItems) {
        contactList.clear();
        contactList.addAll(listItems);
        // notifyDataSetChanged makes the list view ask for counts and rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // One layout for section headers and one for every kind of contact.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get type 0 and all contacts type 1, so a header view is never handed back to be
        // filled as a contact row.
        return getItem(position).getContactType() == ContactItem.SECTION_ITEM ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem item = getItem(position);

        if (item.getContactType() == ContactItem.SECTION_ITEM) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.section_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.headerName)).setText((String) item.getContactObject());
            return convertView;
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_contact, parent, false);
        }
        ImageView contactPic = (ImageView) convertView.findViewById(R.id.contactPic);
        TextView contactLetter = (TextView) convertView.findViewById(R.id.contactLetter);
        TextView contactName = (TextView) convertView.findViewById(R.id.contactName);
        TextView contactInfo = (TextView) convertView.findViewById(R.id.contactInfo);
        ImageView status = (ImageView) convertView.findViewById(R.id.status);
        ImageView absence = (ImageView) convertView.findViewById(R.id.absence);

        String countryCode = context.getString(R.string.COUNTRY_CODE);
        String name = "";
        String info = "";
        // A recycled row may still show icons from an earlier contact. Both are hidden first, and
        // only setStatus and setAbsence turn them back on.
        status.setVisibility(View.GONE);
        absence.setVisibility(View.GONE);
        Bitmap picture = null;

        if (item.getContactType() == ContactItem.END_USER) {
            EndUser endUser = (EndUser) item.getContactObject();
            name = NameUtil.formatNameForDisplay(endUser);
            info = NumberUtil.formatNumberForDisplay(endUser.getFullNumber(), countryCode, true);
            setStatus(status, Contacts.getStatus(endUser));
            setAbsence(absence, endUser.getAbsenceId());
            if (endUser.getContactPic() != null) {
                picture = ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic());
            }
        } else if (item.getContactType() == ContactItem.SERVICE_NUMBER) {
            ServiceNumber serviceNumber = (ServiceNumber) item.getContactObject();
            name = serviceNumber.getName();
            info = NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), countryCode, true);
        } else if (item.getContactType() == ContactItem.SEARCH_RESULT) {
            SearchResult result = (SearchResult) item.getContactObject();
            name = NameUtil.formatNameForDisplay(result, context.getString(R.string.unknown));
            info = NumberUtil.formatNumberForDisplay(result.getNumber(), countryCode, true);
            if (result.getAddress() != null && !result.getAddress().equals("")) {
                // info is rendered as HTML below, so "<br>" puts the address on a second line
                // under the number.
                info += "<br>" + result.getAddress();
            }
        }

        contactName.setText(name);
        // Only the info text goes through Html.fromHtml; the name is set as plain text.
        contactInfo.setText(Html.fromHtml(info));

        // A letter on a coloured circle stands in for a missing picture.
        contactPic.setImageBitmap(picture);
        // mutate() gives this view its own drawable state, so recolouring one row's circle does
        // not recolour the other rows sharing it.
        GradientDrawable background = (GradientDrawable) contactPic.getBackground().mutate();
        if (picture == null) {
            // The letter is the first character of the name, for example "Anna" gives "A". A null
            // or empty name leaves no letter.
            contactLetter.setText(name != null && name.length() > 0 ? name.substring(0, 1) : "");
            background.setColor(context.getResources().getColor(R.color.ColorPrimaryDark));
        } else {
            contactLetter.setText("");
            background.setColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    private void setStatus(ImageView status, int state) {
        // icon stays 0 for any state other than the five below, and then the status image stays
        // hidden from the reset above.
        int icon = 0;
        if (state == 401)
            icon = R.drawable.phone_available;
        else if (state == 403)
            icon = R.drawable.phone_ringing;
        else if (state == 413)
            icon = R.drawable.phone_busy;
        else if (state == 414)
            icon = R.drawable.ic_phone_roaming;
        else if (state == 402)
            icon = R.drawable.ic_phone_unavailable;

        if (icon != 0) {
            status.setImageResource(icon);
            status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the reason's picture on the reason's colour when the contact has a known absence entry.
     */
    private void setAbsence(ImageView absence, int absenceId) {
        // Without an entry, or without its reason below, the badge stays hidden from the reset in
        // getView.
        AbsenceEntry entry = AbsenceEntries.getAbsenceEntry(absenceId);
        if (entry == null)
            return;
        AbsenceReason reason = AbsenceReasons.getAbsenceReason(entry.getReasonId());
        if (reason == null)
            return;

        // Gray is used when the reason's colour is null, empty or cannot be parsed.
        int color = Color.GRAY;
        if (reason.getColor() != null && !reason.getColor().equals("")) {
            try {
                // parseColor reads forms such as "#RRGGBB" or "#AARRGGBB". An unreadable value
                // throws, is logged to Crashlytics, and gray is kept.
                color = Color.parseColor(reason.getColor());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        ((GradientDrawable) absence.getBackground().mutate()).setColor(color);
        // A null image also clears any bitmap left from an earlier row.
        absence.setImageBitmap(reason.getImageData() == null ? null
                : ImageUtil.convertBase64StringToBitmap(reason.getImageData()));
        absence.setVisibility(View.VISIBLE);
    }
}
