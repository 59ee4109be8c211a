/*
 * Runs a directory search for the current search value and turns the returned vCard strings into
 * SearchResult rows held in a static shared list. The constructor sets the static search value.
 * For request 1001, doInBackground either searches or clears, and on 103 it renews the session and
 * searches once more. Each telephone number of each vCard becomes its own row, carrying that
 * card's name, e-mails and address. clearResults empties both the rows and the search value.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.SearchResponse;
import mobileclient.gintel.com.util.NetworkUtil;

public class Whitepages extends RequestTask {
    private static String TAG = "Whitepages";

    /**
     * Cleared at the start of every successful search, so it holds only the latest search's rows.
     */
    private static List<SearchResult> results = Collections.synchronizedList(new ArrayList<SearchResult>());
    /**
     * Static and overwritten by every constructor, and cleared with the results. All tasks and
     * getCurrentSearchValue see the value from the most recently created task.
     */
    private static String mSearchvalue;

    Context mContext;

    public Whitepages(String searchvalue, Context context){
        this.mContext = context;
        mSearchvalue = searchvalue;
    }

    public static List<SearchResult> getResults(){
        return results;
    }

    /**
     * Never returns null: before any search, or after clearResults, it gives an empty string.
     */
    public static String getCurrentSearchValue(){
        return mSearchvalue == null?"": mSearchvalue;
    }

    /**
     * A null or empty search value sends no request. It clears the results and returns 1002, the
     * same code as a successful search.
     */
    private int updateSearchResult() {
        if (mSearchvalue != null && !mSearchvalue.equals("")) {

            return search();
        } else {
            clearResults();
        }
        return 1002;
    }

    /**
     * Maps the response code: 200 gives 1002 after the rows are rebuilt, 401 gives 103 for the
     * session retry, 403 gives 1000, 404 gives 404, and 1 gives 1. Any other code or an exception
     * gives 0.
     */
    private int search() {
        int code = 0;
        try {
            Log.d(TAG, "Search: " + mSearchvalue);

            final SearchResponse response = MSGClient.getInstance(mContext).search(mSearchvalue);
            if (response.getCode() == 200) {
                Log.d(TAG, "Search result: " + response.getResults().toString());

                processVcards(response.getResults());
                return 1002;
            } else if(response.getCode() == 401){
                return 103;
            } else if(response.getCode() == 403){
                return 1000;
            } else if(response.getCode() == 404){
                return 404;
            } else {
                code = response.getCode();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 0;
        }
        if(code == 1){
            return 1;
        }


        return 0;
    }


    /**
     * A vCard that fails to parse or process is skipped after its stack trace is printed, and the
     * other cards are still handled. A card with three telephone numbers adds three rows.
     */
    private void  processVcards(List<String> vcards){
        results.clear();
        if(vcards != null && vcards.size() > 0){
            Log.d(TAG, "Search result: " + vcards.toString());

            for (String vcard : vcards) {
                try {
                    VCard card =  Ezvcard.parse(vcard).first();
                    for(Telephone telephone: card.getTelephoneNumbers()){
                        Log.d(TAG, "Processing number: " + vcards.toString());
                        getVcardInfo(card, telephone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds one row for one number. E-mails are joined with commas, skipping null, empty and the
     * literal "null": values "a@x", "" and "b@y" give "a@x,b@y".
     */
    private void getVcardInfo(VCard vcard, Telephone telephone){
        SearchResult searchResult = new SearchResult();

        StructuredName name = vcard.getStructuredName();
        searchResult.setFirstName(name.getGiven());
        searchResult.setLastName(name.getFamily());
        searchResult.setNumber(telephone.getText());

        String emails = "";
        for(Email email: vcard.getEmails()){
            if(email.getValue() != null && !email.getValue().equals("") && !email.getValue().equals("null")) {
                if (emails.length() > 0){
                    emails += "," + email.getValue();
                } else {
                    emails += email.getValue();
                }
            }
        }
        searchResult.setEmail(emails);

        String address="";
        for(Address vcardAddress: vcard.getAddresses()){
            // The literal "null" is treated like a missing field.
            String street = vcardAddress.getStreetAddress() != null && !vcardAddress.getStreetAddress().equals("null") ? vcardAddress.getStreetAddress() : "";
            String locality = vcardAddress.getLocality() != null && !vcardAddress.getLocality().equals("null") ? vcardAddress.getLocality(): "";
            String postcode = vcardAddress.getPostalCode() != null && !vcardAddress.getPostalCode().equals("null") ? vcardAddress.getPostalCode(): "";
            String region = vcardAddress.getRegion() != null && !vcardAddress.getRegion().equals("null") ? vcardAddress.getRegion(): "";
            String country = vcardAddress.getCountry() != null && !vcardAddress.getCountry().equals("null") ? vcardAddress.getCountry(): "";

            // Each part ends with "<br />", so the address is HTML. Street "Main 1", postcode
            // "1234", locality "Town", an empty region and country "NO" give "Main 1<br />1234
            // Town<br /> NO<br />". Several addresses are appended one after another.
            if(!street.trim().equals("")) {
                address += street + "<br />";
            }
            if(!postcode.trim().equals("") || !locality.trim().equals("")) {
                address += postcode + " " + locality + "<br />";
            }
            if(!region.trim().equals("") || !country.trim().equals("")) {
                address += region + " " + country +  "<br />";
            }
        }
        searchResult.setAddress(address);
        results.add(searchResult);
    }

    public static void clearResults(){
        results.clear();
        mSearchvalue = null;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, the task returns 1 without touching the results.
        if(!NetworkUtil.isConnected(mContext)){
            return 1;
        }

        int code = doRequestedTask(params);
        // retry once after renewing an expired session
        if(code == 103){
            if(Authentication.renewSession(mContext) == 100){
                code = doRequestedTask(params);
            }
        }

        return code;
    }

    /**
     * Only request 1001 is handled; others return 0.
     */
    private int doRequestedTask(Integer... params){
        switch (params[0]){
            case 1001:
                return updateSearchResult();
            default: {
                return 0;
            }
        }
    }
}
