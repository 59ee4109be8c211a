/*
 * Keeps three shared, synchronized maps and offers static lookups and filtered, sorted lists over
 * them. The maps hold device phone contacts keyed by a number formatted through NumberUtil, server
 * contacts keyed by full number, and terminal lists keyed by an end-user id. An instance holds one
 * Contact and a Context, and runs one request chosen by the first event code passed to
 * doInBackground: refresh online contacts and then terminals, fetch one contact's status, load or
 * upload a contact image, or refresh terminals. Online refreshes save the raw server JSON to the
 * files "Contacts" and "EndUserTerminals". When there is no network and the code is 408, the
 * offline path reads those files back. Phone contacts are loaded on the first read that finds the
 * map empty, and clearContacts empties all three maps and resets LAST_UPDATED.
 */
package mobileclient.gintel.com.request;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.directory.Contact;
import mobileclient.gintel.com.model.directory.ContactImage;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.Terminal;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetContactImageResponse;
import mobileclient.gintel.com.msgclient.types.GetContactsResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.msgclient.types.TerminalsResponse;
import mobileclient.gintel.com.util.ImageUtil;
import mobileclient.gintel.com.util.ListUtil;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.NumberUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Contacts extends RequestTask {

    private static String TAG = "Contacts";

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000, computed as long because of the L
     * suffix.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000L;

    /**
     * Public and mutable; clearContacts sets it back to 0.
     */
    public static long LAST_UPDATED = 0L;

    // shared maps of contacts and end user terminals
    private static Map<String, EndUser> phoneContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
    /**
     * Server contacts keyed by EndUser.getFullNumber(), filled by both the online and the offline
     * update; a repeated number keeps the last entry.
     */
    private static Map<String, EndUser> onlineContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
    /**
     * Terminal lists keyed by end-user id, replaced as a whole by the server's or the cached
     * terminal map.
     */
    private static Map<String, List<Terminal>> endUserTerminals = Collections.synchronizedMap(new HashMap<String, List<Terminal>>());

    public static final int PHONE_CONTACTS = 1;
    public static final int COMPANY_CONTACTS = 2;
    public static final int EMPLOYEE_CONTACTS = 3;
    public static final int SERVICE_NUMBERS = 4;
    public static final int SEARCH_RESULTS = 5;
    public static final int LOG_CONTACTS = 6;

    /**
     * Used by the instance tasks for preferences, MSGClient, cached files and the content
     * resolver.
     */
    Context mContext;

    /**
     * Supplies the id for status and image requests and the full number for the phone lookup, and
     * receives or provides the contact picture.
     */
    private Contact mContact;

    /**
     * Constructor
     */
    public Contacts(Contact contact, Context context) {
        mContact = contact;
        mContext = context;
    }

    /**
     * returns phone contacts, filtered by number or name when a filter is given
     */
    public static List<EndUser> getPhoneContacts(Context context, String filter) {

        // Loads only while the map is empty. On Android M and later this happens only if
        // READ_CONTACTS is granted; otherwise the map stays empty and an empty list comes back.
        if (phoneContacts.isEmpty()) {
            // we have not requested contacts yet
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    updatePhoneContacts(context);
                }
            } else {
                updatePhoneContacts(context);
            }
        }

        if (!phoneContacts.isEmpty()) {
            // A null or empty filter returns every contact. Otherwise the match is a
            // case-insensitive substring test on the full number, then on the display name.
            // Because of the else-if, each contact is added at most once. For example, "47"
            // matches "+4712345678" and "ann" matches "Anna".
            if (filter != null && !filter.equals("")) {

                List<EndUser> filteredList = new ArrayList<>();

                // make a copy of the arraylist of contacts
                List<EndUser> contacts = new ArrayList<>(phoneContacts.values());

                // Iterating the copy rather than the live values view avoids a
                // ConcurrentModificationException if another thread refreshes the map meanwhile.
                // The synchronized wrapper locks the copy but does not lock iteration.
                for (EndUser endUser : contacts) {

                    String name = NameUtil.formatNameForDisplay(endUser);

                    if (endUser.getFullNumber() != null && endUser.getFullNumber().toLowerCase().contains(filter.toLowerCase())) {
                        filteredList.add(endUser);

                    } else if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                        filteredList.add(endUser);
                    }
                }
                return ListUtil.sortList(filteredList, context);

            } else {
                return ListUtil.sortList(new ArrayList<>(phoneContacts.values()), context);
            }
        } else {
            // no phone contacts have been found lets return empty list
            return new ArrayList<>();
        }
    }

    /**
     * requests phone contacts and maps them in the phone contacts map
     */
    public static void updatePhoneContacts(Context context) {

        // Any exception is only logged. The map is cleared before the loop, so a failure partway
        // leaves it partly filled. A null cursor leaves it empty, because the resulting exception
        // is caught after the clear.
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Restricts rows to contacts flagged as having a phone number.
            String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = '1'";
            String[] selectionArgs = null;

            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

            // clear the old phone contact refresh the list
            phoneContacts.clear();

            // Each row is one phone number, so a contact with two numbers gives two EndUser
            // objects with the same id. Two rows whose numbers format to the same key keep only
            // the later row.
            while (phones.moveToNext()) {

                String mobileID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String mobileName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String mobileNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Reads the same NUMBER column as mobileNumber.
                String fullNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                EndUser contact = new EndUser();
                // A CONTACT_ID that does not parse as an int throws and ends the loop early, and
                // the exception is caught below.
                contact.setId(Integer.parseInt(mobileID));
                // The whole display name goes into the first name with an empty last name, and the
                // raw number is stored in the company field.
                contact.setFirstName(mobileName);
                contact.setLastName("");
                contact.setCompany(mobileNumber);
                contact.setFullNumber(fullNumber);
                contact.setAbsenceId(-1);

                // The key is the number formatted with the COUNTRY_CODE resource. Lookups in
                // getPhoneContactUsingFullNumber and getContactImage must pass a number already in
                // that form.
                String sanitizedNumber = NumberUtil.formatNumberForDatabase(fullNumber, context.getString(R.string.COUNTRY_CODE), false);
                phoneContacts.put(sanitizedNumber, contact);
            }
            phones.close();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Fills the email, street, postcode and city from the device provider for contact.getId(). The
     * setters run only after both queries succeed, so an exception leaves the contact unchanged.
     */
    public static void updatePhoneContactDetails(EndUser contact, Context context) {

        try {
            ContentResolver cr = context.getContentResolver();

            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{Integer.toString(contact.getId())}, null);

            String email = "";
            // If there are several email rows, the last one read wins; with none, the email stays
            // "".
            while (emails.moveToNext()) {
                email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
            emails.close();

            Cursor addresses = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{Integer.toString(contact.getId())}, null);

            String addressLine1 = "";
            String zipCode = "";
            String cityName = "";
            // All three address fields come from the same, last row. A null column replaces the ""
            // default.
            while (addresses.moveToNext()) {
                addressLine1 = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                zipCode = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                cityName = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            }
            addresses.close();

            contact.setEmail(email);
            contact.setAddress(addressLine1);
            contact.setZip(zipCode);
            contact.setCity(cityName);


        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

    /**
     * Same filtering as getPhoneContacts, but it never loads anything. The list stays empty until
     * an online or offline update has filled onlineContacts.
     */
    public static List<EndUser> getCompanyContacts(String filter, Context context) {

        if (!onlineContacts.isEmpty()) {

            if (filter != null && !filter.equals("")) {
                List<EndUser> filteredList = new ArrayList<>();

                // make a copy of the arraylist of contacts
                List<EndUser> company = new ArrayList<>(onlineContacts.values());

                for (EndUser endUser : company) {

                    String fullNumber = endUser.getFullNumber();
                    String name = NameUtil.formatNameForDisplay(endUser);

                    if (endUser.getFullNumber() != null && fullNumber.toLowerCase().contains(filter.toLowerCase())) {
                        filteredList.add(endUser);

                    } else if (name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                        filteredList.add(endUser);
                    }
                }
                return ListUtil.sortList(filteredList, context);

            } else {
                return ListUtil.sortList(new ArrayList<>(onlineContacts.values()), context);
            }
        } else {
            // no online contacts have been found lets return empty list
            return new ArrayList<>();
        }
    }

    /**
     * request an online contact update from server and returns a resultcode on how it went
     */
    private int updateOnlineContacts() {

        // Sends the stored organization and login, with null defaults, and -1 for the last two
        // arguments. A 200 gives 400, a 403 gives 104 and a 401 gives 103, which makes
        // doInBackground renew the session. Any other code or any exception gives 0.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = MSGClient.getInstance(mContext).getContacts(prefs.getString("organization", null), prefs.getString("login", null), -1, -1);

            Gson gson = new GsonBuilder().create();
            GetContactsResponse gcr = gson.fromJson(response, GetContactsResponse.class);

            if (gcr.getCode() == 200) {
                // The map is cleared only on a 200, so a failed refresh keeps the previous
                // contacts.
                onlineContacts.clear();

                for (EndUser endUser : gcr.getContactList()) {
                    onlineContacts.put(endUser.getFullNumber(), endUser);
                }

                // Saves the raw response that updateOfflineContacts reads back when there is no
                // network.
                StorageUtil.writeToFile("Contacts", response.toString(), mContext);

                // The terminal result is ignored, so this method still returns 400 even if the
                // terminal request fails.
                updateEndUserTerminals();

                return 400;

            } else if (gcr.getCode() == 403) {
                return 104;

            } else if (gcr.getCode() == 401) {
                return 103;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }

    private int updateEndUserTerminals() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = MSGClient.getInstance(mContext).getTerminals(prefs.getString("organization", null), null);

            // Complex map key handling changes only how Gson writes maps, and reading accepts
            // either form. The offline reader parses the same text with a plain Gson.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

            TerminalsResponse tr = gson.fromJson(response, TerminalsResponse.class);

            int responseCode = tr.getCode();

            Map<String, List<Terminal>> terminalMap = tr.getTerminalMap();

            // Uses the same code mapping as updateOnlineContacts. If a 200 comes with a null
            // terminal map, putAll throws after the clear, leaving the map empty and returning 0.
            if (responseCode == 200) {
                endUserTerminals.clear();

                // The shared map is emptied and refilled, so afterwards it holds only the server's
                // entries.
                endUserTerminals.putAll(terminalMap);

                // Saves the raw response that updateOfflineEndUserTerminals reads back.
                StorageUtil.writeToFile("EndUserTerminals", response.toString(), mContext);

                return 400;
            } else if (responseCode == 403) {
                return 104;

            } else if (responseCode == 401) {
                return 103;
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Rebuilds onlineContacts from the cached "Contacts" file and returns 400 whether or not that
     * worked. A failure is only logged to Crashlytics.
     */
    private int updateOfflineContacts() {

        try {
            String response = StorageUtil.readFromFile("Contacts", mContext);
            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            GetContactsResponse gcr = gson.fromJson(response, GetContactsResponse.class);

            // If parsing gives a null response, this clear still runs and the loop then throws, so
            // the map is left empty.
            onlineContacts.clear();

            // keyed like the online update so lookups by full number keep working
            for (EndUser endUser : gcr.getContactList()) {
                onlineContacts.put(endUser.getFullNumber(), endUser);
            }

            // Runs only if the contact loop completes, and its return value is ignored.
            updateOfflineEndUserTerminals();

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 400;
    }

    /**
     * Replaces the terminal map from the cached file. It returns 562 even when reading or parsing
     * fails.
     */
    private int updateOfflineEndUserTerminals() {

        try {
            String response = StorageUtil.readFromFile("EndUserTerminals", mContext);
            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();
            TerminalsResponse tr = gson.fromJson(response, TerminalsResponse.class);

            endUserTerminals.clear();

            endUserTerminals.putAll(tr.getTerminalMap());
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 562;
    }

    /**
     * Gets contact status from server
     *
     * @return the status code of the contact
     */
    private int getContactCurrentStatus() {
        // Asks for the contact list with mContact's id as the last argument. On a 200, the first
        // contact returned is mapped through getStatus. An empty list, any other code or an
        // exception gives 404.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            JsonElement response = MSGClient.getInstance(mContext).getContacts(prefs.getString("organization", null), prefs.getString("login", null), -1, mContact.getId());

            Gson gson = new GsonBuilder().create();
            GetContactsResponse gcr = gson.fromJson(response, GetContactsResponse.class);

            if (gcr.getCode() == 200) {

                for (EndUser endUser : gcr.getContactList()) {

                    return getStatus(endUser);
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return 404;
    }

    /**
     * Reduces the two direction states to one status code. If neither direction is triggering, the
     * answer is 407 whatever the states are.
     */
    public static int getStatus(EndUser endUser) {

        short inboundState = endUser.getInboundState();
        short outboundState = endUser.getOutboundState();

        // Takes the larger of the two states. With inbound -1 and outbound 0 the state is 0,
        // giving 401, so -1 or -2 is reached only when both states are at or below it.
        short state = (outboundState > inboundState) ? outboundState : inboundState;

        if (!endUser.isInboundTriggering() && ! endUser.isOutboundTriggering()) {
            return 407;
        }

        // Mapping: 0 gives 401; 1, 2 and 7 give 403; 3 and 11 give 413; -1 gives 402; -2 gives
        // 414; any other value gives 404. For example, inbound 1 and outbound 3 give 413.
        if (state == 0) {
            return 401;
        } else if (state == 1 || state == 2 || state == 7) {
            return 403;
        } else if (state == 3 || state == 11) {
            return 413;
        } else if (state == -1){
            return 402;
        } else if (state == -2) {
            return 414;
        }

        return 404;
    }


    private int getContactImage() {

        try {
            // first check the device contacts for an image, then ask the server
            EndUser contact = phoneContacts.get(mContact.getFullNumber());

            if (contact != null) {

                String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
                String[] projection = null;
                String[] selectionArgs = new String[]{contact.getFullNumber()};

                // Queries by the raw number stored on the phone contact, not by the formatted map
                // key.
                Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, selectionArgs, null);

                // The first row whose photo decodes to a bitmap wins. A decode failure is printed
                // and the next row is tried.
                while (phones.moveToNext()) {

                    String imageUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    if (imageUri != null) {

                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(imageUri));

                            if (bitmap != null) {

                                mContact.setContactPic(bitmap);
                                // Closes the cursor before the early return.
                                phones.close();

                                // we found image from phone directory
                                return 400;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                phones.close();
            }

            // Asks the server when there is no matching phone contact or no usable device photo.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetContactImageResponse imageResponse = MSGClient.getInstance(mContext).getContactImage(prefs.getString("organization", null), prefs.getString("login", null), mContact.getId());

            if (imageResponse.getCode() == 200) {

                // now we found imageResponse from server, had to load android bitmap
                ContactImage contactImage = imageResponse.getContactImage();

                // A 200 without imageResponse data still reports 400, and the picture is left unchanged.
                if (contactImage != null && contactImage.getBase64image() != null) {

                    mContact.setContactPic(ImageUtil.convertBase64StringToBitmap(contactImage.getBase64image()));
                }
                return 400;

            } else if (imageResponse.getCode() == 403) {
                return 104;

            } else if (imageResponse.getCode() == 401) {
                return 103;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }

    /**
     * Sends a image to the server what the contact will see.
     *
     * @return the result code of the upload
     */
    private int setContactImage() {

        // Uploads mContact's current picture as base64. A 200 gives 400, a 403 gives 104 and a 401
        // gives 103. Any other code or any exception gives 413 rather than the 0 used by the other
        // requests.
        try {
            String base64image = ImageUtil.convertBitmapToBase64String(mContact.getContactPic());

            ContactImage image = new ContactImage(base64image);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setContactImage(prefs.getString("organization", null), prefs.getString("login", null), mContact.getId(), image);

            if (response.getCode() == 200) {

                return 400;

            } else if (response.getCode() == 403) {
                return 104;

            } else if (response.getCode() == 401) {
                return 103;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 413;
    }

    /**
     * Scans a snapshot of the server contacts for an exact login match. A null username, or no
     * match, gives null. HashMap order is not defined, so with duplicate logins the contact
     * returned is not fixed.
     */
    public static EndUser getOnlineContactUsingLogin(String username) {

        if (username != null) {
            List<EndUser> contacts = new ArrayList<>(onlineContacts.values());

            EndUser endUser = null;

            for (EndUser contact : contacts) {
                // search online contacts using the login
                if (username.equals(contact.getLogin())) {
                    endUser = contact;
                    break;
                }
            }

            return endUser;
        } else {
            return null;
        }
    }

    /**
     * The number must equal the server's full number exactly, because this is a direct key lookup.
     */
    public static EndUser getOnlineContactUsingFullNumber(String phonenumber) {

        if (phonenumber != null) {
            // find the contact from the online database using normal telephone number
            return onlineContacts.get(phonenumber);
        }

        return null;
    }

    /**
     * Loads the phone contacts when the map is empty. Unlike getPhoneContacts it does not check
     * READ_CONTACTS first, and any failure is swallowed inside updatePhoneContacts.
     */
    public static EndUser getPhoneContactUsingFullNumber(String phonenumber, Context context) {

        if (phonenumber != null) {
            // find the contact from the phone directory using normal telephone number
            if (phoneContacts.size() < 1) {
                updatePhoneContacts(context);
            }

            return phoneContacts.get(phonenumber);
        }
        return null;
    }

    /**
     * Returns the map's own list object for the id, which is null for an unknown id. A null or
     * empty id, or an empty map, gives a new empty list instead.
     */
    public static List<Terminal> getEndUserTerminals(String endUserId) {

        if (endUserId != null && !endUserId.equals("") && !endUserTerminals.isEmpty()) {

            List<Terminal> terminalList = endUserTerminals.get(endUserId);
            Log.d(TAG, "Terminals found: " + terminalList);

            return terminalList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Empties all three shared maps, so the next phone read reloads from the device and the online
     * lists stay empty until the next update.
     */
    public static void clearContacts() {

        onlineContacts.clear();

        phoneContacts.clear();

        endUserTerminals.clear();

        LAST_UPDATED = 0L;
    }

    /**
     * Only eventCode[0] is used, so at least one code is expected. Without a network, code 408
     * reloads from the cached files and every code returns 1 without running the request. A 103
     * result triggers one session renewal; if that returns 100 the task runs again, and the second
     * result is returned even if it is 103 again.
     */
    @Override
    protected Integer doInBackground(Integer... eventCode) {

        if (!NetworkUtil.isConnected(mContext)) {
            if (eventCode[0] == 408) {
                updateOfflineContacts();
            }
            return 1;
        }

        int result = doRequestedTask(eventCode);

        // session expired: renew it and retry once
        if (result == 103) {

            if (Authentication.renewSession(mContext) == 100) {

                result = doRequestedTask(eventCode);
            }
        }
        return result;
    }

    /**
     * runs the task matching the requested event code
     *
     * @param requests list of what the user wants server to do
     * @return returns the result code of the task
     */
    private int doRequestedTask(Integer... requests) {

        // Dispatches codes 408, 409, 411, 412 and 415 to their tasks. Any other code returns 0.
        switch (requests[0]) {
            case 408: {
                return updateOnlineContacts();
            }
            case 409: {
                return getContactCurrentStatus();
            }
            case 411: {
                return getContactImage();
            }
            case 412: {
                return setContactImage();
            }
            case 415: {
                return updateEndUserTerminals();
            }
            default:
                break;
        }

        return 0;
    }

}
