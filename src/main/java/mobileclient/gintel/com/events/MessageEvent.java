package mobileclient.gintel.com.events;

/**
 * Carries a result code of a request, or 2 / 3 for connectivity lost / back.
 */
public class MessageEvent {

    private final int event;

    public MessageEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
