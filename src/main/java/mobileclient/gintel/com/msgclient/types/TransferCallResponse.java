/*
 * Reports the outcome of a call transfer on top of the base response: whether the call moved and
 * whether the user must still hang up manually.
 */
package mobileclient.gintel.com.msgclient.types;

public class TransferCallResponse extends Response {

	protected boolean manualHangupRequired;
	
	protected boolean transferred;
	
	public boolean isManualHangupRequired() {
		return manualHangupRequired;
	}

	public void setManualHangupRequired(boolean manualHangupRequired) {
		this.manualHangupRequired = manualHangupRequired;
	}

	public boolean isTransferred() {
		return transferred;
	}

	public void setTransferred(boolean transferred) {
		this.transferred = transferred;
	}


}
