package mobileclient.gintel.com.listener;

/**
 * Call state shared between the call requests and the screens.
 */
public class CallStateListener {

    public static boolean IN_TRANSFERABLE_CALL = false;
    public static boolean IN_CONSULTATION_CALL = false;
}
