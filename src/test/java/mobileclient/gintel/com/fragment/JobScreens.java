package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.activity.ClientTabActivity;

/** The main screen and the screens its tabs open; each is given a moment to load. */
final class JobScreens extends Screens {

    ClientTabActivity tabs() {
        ClientTabActivity tabs = start(ClientTabActivity.class, null);
        TestSupport.settle(100);
        return tabs;
    }

    /** The tab's fragment once the pager has made it. */
    <T extends Fragment> T tab(ClientTabActivity tabs, Class<T> type) {
        return fragment(tabs.getSupportFragmentManager(), type);
    }

    @Override
    public ClientFragmentActivity open(Activity from) {
        ClientFragmentActivity screen = super.open(from);
        TestSupport.settle(100);
        return screen;
    }

    /** Closes the screen and resumes the one below it. */
    void back(Activity screen, Activity below) {
        close(screen);
        controller(below).resume();
    }
}
