package mobileclient.gintel.com.request;

import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import mobileclient.gintel.com.events.MessageEvent;

/**
 * Base of the request classes: the result code of doInBackground is posted on EventBus from the
 * main thread.
 */
public abstract class RequestTask extends AsyncTask<Integer, Void, Integer> {

    @Override
    protected void onPostExecute(Integer result) {
        EventBus.getDefault().post(new MessageEvent(result == null ? 0 : result));
    }
}
