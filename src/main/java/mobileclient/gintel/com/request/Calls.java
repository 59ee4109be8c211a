/*
 * Runs one call-control operation against the MSGClient backend and turns each HTTP-style reply
 * into an integer result code. doInBackground picks the operation through doRequestedTask by the
 * request code in params[0]. Three static lists hold the user's active calls and are shared by
 * every instance. updateActiveCalls and updateAttendantActiveCalls rebuild these lists and set
 * CallStateListener's transfer and consultation flags, and the transfer and consultation methods
 * then read the lists. A 103 result means authentication is needed: doInBackground renews the
 * session and runs the operation once more.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.gintel.com.listener.CallStateListener;
import mobileclient.gintel.com.model.callcontrol.Call;
import mobileclient.gintel.com.model.callcontrol.CallDto;
import mobileclient.gintel.com.model.callcontrol.TransferDto;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.msgclient.types.TransferCallResponse;
import mobileclient.gintel.com.util.CallUtil;
import mobileclient.gintel.com.util.NetworkUtil;

public class Calls extends RequestTask {

	/**
	 * Filled only by updateActiveCalls with incoming calls (trigger point 0, 2 or 5) in state 2 or
	 * 7. The synchronized wrapper makes each single call atomic, not a whole loop over the list.
	 */
	private static List<Call> incomingUnansweredCalls = Collections.synchronizedList(new ArrayList<Call>());
	/**
	 * Answered incoming calls: trigger point 0, 2 or 5 with state 3. Both refresh methods rebuild
	 * this list, and the transfer and consultation methods read it.
	 */
	private static List<Call> incomingCalls = Collections.synchronizedList(new ArrayList<Call>());
	/**
	 * Answered outgoing calls: trigger point 1 or 12 with state 3.
	 */
	private static List<Call> outgoingCalls = Collections.synchronizedList(new ArrayList<Call>());

	/**
	 * Each constructor sets only the fields its operations read, so the other fields stay 0 or
	 * null and an operation run on the wrong constructor fails inside its try block.
	 */
	private long mSessionId;
	private String mCallLeg;
	private String mCallee;
	private String mDisplayNumber;
	private String mTransferee;

	Context mContext;

	/* transfer */
	public static boolean TRANSFER_ON_GOING = false;

	/**
	 * For operations that need no arguments, such as connectAtoC and updateActiveCalls.
	 */
	public Calls(Context context) {
		this.mContext = context;
	}

	/**
	 * For toggleCall, retrieveCall and disconnectCall; parkCall reads only the session id.
	 */
	public Calls(long sessionId, String callLeg, Context context) {
		this.mContext = context;
		this.mSessionId = sessionId;
		this.mCallLeg = callLeg;
	}

	/**
	 * For clickToCallWithDto.
	 */
	public Calls(String callee, String displayNumber, Context context) {
		this.mContext = context;
		this.mCallee = callee;
		this.mDisplayNumber = displayNumber;
	}

	/**
	 * For transferCallWithDto, transferCallWithSession and consultationCall.
	 */
	public Calls(String transferee, Context context) {
		this.mContext = context;
		this.mTransferee = transferee;
	}

	/**
	 * Returns 603 when the callee is the user's own "full_number", 600 on a 200 reply, 103 on 401,
	 * and 601 for any other reply or exception. A null mCallee throws inside the try block and so
	 * also gives 601.
	 */
	private int clickToCallWithDto() {
		int resultCode = 601;
		try {
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (mCallee.equals(preferences.getString("full_number", ""))) {
				return 603;
			}
			
			CallDto callDto = new CallDto();
			callDto.setCallee(mCallee);
			callDto.setCaller(preferences.getString("full_number", ""));
			callDto.setDisplayNumber(mDisplayNumber);

			MSGClient client = MSGClient.getInstance(mContext);
			Response clickToCall = client.clickToCallWithDto(preferences.getString("organization", null), preferences.getString(
					"login", null), callDto);
			if (clickToCall.getCode() == 200 ) {
				resultCode = 600;
				
				try {
					// Success is reported only after this 3 second block of the worker thread; an
					// interrupt is swallowed and the result stays 600.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				
			} else if (clickToCall.getCode() == 401 ) {
				resultCode = 103;
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Transfers one answered incoming call by its session id. It returns 607 when the transferee
	 * is the user's own number and 608 when no incoming call is listed, both before
	 * TRANSFER_ON_GOING is set. Other results are 604, 103, 606 or 608.
	 */
	private int transferCallWithSession() {
		int resultCode = 608;
		try {
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (mTransferee.equals(preferences.getString("full_number", ""))) {
				return 607;
			}

			List<Call> incomingCalls = Calls.getActiveIncomingCalls();
			if (incomingCalls.size() < 1) {
				return 608;
			}
			TRANSFER_ON_GOING = true;

			// A call with trigger point 0 is taken at once. Otherwise the first call is the
			// candidate, and a later call replaces it only if it has the same trigger point and an
			// earlier creation time. Example: [tp2 t=10, tp5 t=5, tp2 t=8] selects tp2 t=8,
			// because tp5 differs from the candidate's trigger point.
			Call callToTransfer = null;
			for (Call call : incomingCalls) {
				if (call.getTriggerPoint() == 0) {
					callToTransfer = call;
					break;
				} else if (callToTransfer == null) {
					callToTransfer = call;
					continue;
				}
				if (call.getTriggerPoint() == callToTransfer.getTriggerPoint()) {
					if (call.getCreationTime().compareTo(callToTransfer.getCreationTime()) < 0) {
						callToTransfer = call;
					}
				}
			}

			MSGClient client = MSGClient.getInstance(mContext);
			Response transferCall = client.transferCall(callToTransfer.getSessionId(), mTransferee, 0);

			if (transferCall.getCode() == 200) {
				resultCode = 604;
				
				try {
					Thread.sleep(3000);
					// If the sleep is interrupted, endAllCalls is skipped, but the result is still
					// 604.
					CallUtil.getInstance(mContext).endAllCalls();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Every branch, the catch included, clears the flag again, so it stays true only
				// while the request is in flight.
				TRANSFER_ON_GOING = false;
				
			} else if (transferCall.getCode() == 401) {
				TRANSFER_ON_GOING = false;
				resultCode = 103;
				
			} else if (transferCall.getCode() == 404) {
				TRANSFER_ON_GOING = false;
				resultCode = 606;
			}else
			TRANSFER_ON_GOING = false;

		} catch (Exception e) {
			Crashlytics.logException(e);
			TRANSFER_ON_GOING = false;
		}
		return resultCode;
	}

	/**
	 * Same guards and result codes as transferCallWithSession. It sends a TransferDto built from
	 * the user's number, the selected call's calling number and the transferee. A 200 reply counts
	 * as success only when isTransferred is true; otherwise it gives 606.
	 */
	private int transferCallWithDto() {
		int resultCode = 608;
		try {
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (mTransferee.equals(preferences.getString("full_number", ""))) {
				return 607;
			}

			List<Call> incomingCalls = Calls.getActiveIncomingCalls();
			if (incomingCalls.size() < 1) {
				return 608;
			}
			TRANSFER_ON_GOING = true;

			Call callToTransfer = null;
			for (Call call : incomingCalls) {
				if (call.getTriggerPoint() == 0) {
					callToTransfer = call;
					break;
				} else if (callToTransfer == null) {
					callToTransfer = call;
					continue;
				}
				// Here the creation time is compared across any trigger points. Example: [tp2
				// t=10, tp5 t=5] selects tp5 t=5, while transferCallWithSession would keep tp2
				// t=10.
				if (call.getCreationTime().compareTo(callToTransfer.getCreationTime()) < 0) {
					callToTransfer = call;
				}
			}

			TransferDto transferDto = new TransferDto();
			transferDto.setCallee(preferences.getString("full_number", ""));
			transferDto.setCaller(callToTransfer.getCallingNumber());
			transferDto.setTransferee(mTransferee);

			MSGClient client = MSGClient.getInstance(mContext);
			TransferCallResponse transferCallWithDto = client.transferCallWithDto(
					preferences.getString("organization", null), preferences.getString("login", null), transferDto);

			if (transferCallWithDto.getCode() == 200 && transferCallWithDto.isTransferred()) {
				resultCode = 604;
				
				try {
					Thread.sleep(3000);
					// Only the active call is ended here, unlike endAllCalls in the session-based
					// transfer.
					CallUtil.getInstance(mContext).endActiveCall();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				TRANSFER_ON_GOING = false;
				
			} else if (transferCallWithDto.getCode() == 200 && !transferCallWithDto.isTransferred()) {
				TRANSFER_ON_GOING = false;
				resultCode = 606;
				
			} else if (transferCallWithDto.getCode() == 401) {
				TRANSFER_ON_GOING = false;
				resultCode = 103;
			
			} else if (transferCallWithDto.getCode() == 404) {
				TRANSFER_ON_GOING = false;
				resultCode = 606;
			}else
			TRANSFER_ON_GOING = false;

		} catch (Exception e) {
			Crashlytics.logException(e);
			TRANSFER_ON_GOING = false;
		}
		return resultCode;
	}

	/**
	 * Each getter returns the shared list itself, so a caller sees later clears and refills.
	 */
	public static List<Call> getActiveIncomingUnansweredCalls() {
		return incomingUnansweredCalls;
	}
	
	public static List<Call> getActiveIncomingCalls() {
		return incomingCalls;
	}

	public static List<Call> getActiveOutgoingCalls() {
		return outgoingCalls;
	}

	/**
	 * Uses the organization and login passed in rather than the stored preferences, calls
	 * getAttendantActiveCalls, and leaves incomingUnansweredCalls untouched. It returns 617 on
	 * 200, 103 on 401, 104 on 403 and 0 otherwise. The lists and flags are reset before the
	 * request, so after a failure they stay empty and false.
	 */
	public int updateAttendantActiveCalls(String organizationId, String loginId) {
		int resultCode = 0;
		try {
			incomingCalls.clear();
			outgoingCalls.clear();

			CallStateListener.IN_TRANSFERABLE_CALL = false;
			CallStateListener.IN_CONSULTATION_CALL = false;

			MSGClient client = MSGClient.getInstance(mContext);
			GetActiveCallsResponse responseGetActiveCalls = client.getAttendantActiveCalls(organizationId,
					loginId);
			if (responseGetActiveCalls.getCode() == 200) {
				List<Call> activeCalls = responseGetActiveCalls.getCalls();
				if (activeCalls != null && activeCalls.size() > 0) {
					for (Call call : activeCalls) {
						// The trigger point sets are disjoint, so a call lands in at most one
						// list.
						if ((call.getTriggerPoint() == 1 || call.getTriggerPoint() == 12) && call.getState() == 3) {
							outgoingCalls.add(call);
						}
						if ((call.getTriggerPoint() == 0 || call.getTriggerPoint() == 2 || call.getTriggerPoint() == 5)
								&& call.getState() == 3) {
							incomingCalls.add(call);
						}
					}
					Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() + " Outgoing calls: " + outgoingCalls.size());
					// Compares only the last entries of the two lists. Example: incoming created
					// at t=100 and outgoing at t=120 means a consultation is in progress, so both
					// flags are set. If the outgoing call is older, both flags stay false.
					if (outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
						Call incall = incomingCalls.get(incomingCalls.size() - 1);
						Call outcall = outgoingCalls.get(outgoingCalls.size() - 1);
						if (incall.getCreationTime().before(outcall.getCreationTime())) {
							// consultation call in progress
							CallStateListener.IN_CONSULTATION_CALL = true;
							CallStateListener.IN_TRANSFERABLE_CALL = true;

						}
					} else if (outgoingCalls.size() < 1 && incomingCalls.size() > 0) {
						// consultation call ended
						CallStateListener.IN_CONSULTATION_CALL = false;
						CallStateListener.IN_TRANSFERABLE_CALL = true;
					}
				} 
				resultCode = 617;

			} else if (responseGetActiveCalls.getCode() == 401) {
				resultCode = 103;
			} else if (responseGetActiveCalls.getCode() == 403 ) {
				resultCode = 104;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Same classification as updateAttendantActiveCalls, but it reads organization and login from
	 * preferences, calls getActiveCalls, and also collects unanswered incoming calls. Result
	 * codes: 617, 103, 104, or 0.
	 */
	private int updateActiveCalls() {
		int resultCode = 0;
		try {
			incomingUnansweredCalls.clear();
			incomingCalls.clear();
			outgoingCalls.clear();

			CallStateListener.IN_TRANSFERABLE_CALL = false;
			CallStateListener.IN_CONSULTATION_CALL = false;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			MSGClient client = MSGClient.getInstance(mContext);
			GetActiveCallsResponse responseGetActiveCalls = client.getActiveCalls(
					preferences.getString("organization", null), preferences.getString("login", null));
			
			if (responseGetActiveCalls.getCode() == 200) {
				List<Call> activeCalls = responseGetActiveCalls.getCalls();
				if (activeCalls != null && activeCalls.size() > 0) {
					for (Call call : activeCalls) {
						if ((call.getTriggerPoint() == 1 || call.getTriggerPoint() == 12) && call.getState() == 3) {
							outgoingCalls.add(call);
						}
						if ((call.getTriggerPoint() == 0 || call.getTriggerPoint() == 2 || call.getTriggerPoint() == 5)
								&& call.getState() == 3) {
							incomingCalls.add(call);
						}
						// These conditions overlap the answered-incoming test only in trigger
						// point, so a call is either answered or unanswered, never both.
						if ((call.getTriggerPoint() == 0 || call.getTriggerPoint() == 2 || call.getTriggerPoint() == 5)
								&& (call.getState() == 2 || call.getState() == 7)) {
							incomingUnansweredCalls.add(call);
						}
					}

					Log.d("ActiveCalls", "Incoming calls: " + incomingCalls.size() + " Outgoing calls: " + outgoingCalls.size() + " IncomingUnansweredCalls: " + incomingUnansweredCalls.size());
					if (outgoingCalls.size() > 0 && incomingCalls.size() > 0) {
						Call incall = incomingCalls.get(incomingCalls.size() - 1);
						Call outcall = outgoingCalls.get(outgoingCalls.size() - 1);
						if (incall.getCreationTime().before(outcall.getCreationTime())) {
							// consultation call in progress
							CallStateListener.IN_CONSULTATION_CALL = true;
							CallStateListener.IN_TRANSFERABLE_CALL = true;

						}
					} else if (outgoingCalls.size() < 1 && incomingCalls.size() > 0) {
						// consultation call ended
						CallStateListener.IN_CONSULTATION_CALL = false;
						CallStateListener.IN_TRANSFERABLE_CALL = true;
					}
				} 
				resultCode = 617;

			} else if (responseGetActiveCalls.getCode() == 401) {
				resultCode = 103;
			} else if (responseGetActiveCalls.getCode() == 403 ) {
				resultCode = 104;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Returns 607 when the target is the user's own number. It then refreshes the lists and
	 * proceeds only when exactly one answered incoming call exists. A refresh failure, or zero or
	 * several incoming calls, gives 601; a 103 from the refresh is not passed on, so no session
	 * renewal follows it.
	 */
	private int consultationCall() {
		int resultCode = 601;
		try {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (mTransferee.equals(preferences.getString("full_number", ""))) {
				return 607;
			}

			int res = updateActiveCalls();
			if (res == 617) {
				List<Call> incomingCalls = Calls.getActiveIncomingCalls();
				if (incomingCalls.size() == 1) { // there is just one  active call
					long sessionId = incomingCalls.get(0).getSessionId();
					MSGClient client = MSGClient.getInstance(mContext);
					Response consultationCall = client.consultationCall(sessionId, mTransferee);

					if (consultationCall.getCode() == 200) {
						resultCode = 600;
						// Set before the next refresh, so the flag is true at once for listeners.
						CallStateListener.IN_CONSULTATION_CALL = true;
					} else if (consultationCall.getCode() == 401) {
						resultCode = 103;
					}
				}
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Joins the held and consultation parties through the backend using the stored organization
	 * and login. On 200 it clears both listener flags, waits 3 seconds, ends the local active call
	 * and returns 604. Otherwise it returns 103, 606 or 608, and every path resets
	 * TRANSFER_ON_GOING.
	 */
	private int connectAtoC() {
		int resultCode = 608;
		try {
			
			TRANSFER_ON_GOING = true;
			MSGClient client = MSGClient.getInstance(mContext);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			Response connectAtoC = client.connectAtoC(preferences.getString("organization", null),
					preferences.getString("login", null));

			if (connectAtoC.getCode() == 200) {
				resultCode = 604;
				CallStateListener.IN_TRANSFERABLE_CALL = false;
				CallStateListener.IN_CONSULTATION_CALL = false;
				
				try {
					Thread.sleep(3000);
					CallUtil.getInstance(mContext).endActiveCall();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
				TRANSFER_ON_GOING = false;
				
			} else if (connectAtoC.getCode() == 401) {
				TRANSFER_ON_GOING = false;
				resultCode = 103;
			
			} else if (connectAtoC.getCode() == 404) {
				TRANSFER_ON_GOING = false;
				resultCode = 606;
			}else
			TRANSFER_ON_GOING = false;

		} catch (Exception e) {
			Crashlytics.logException(e);
			TRANSFER_ON_GOING = false;
		}
		return resultCode;
	}

	/**
	 * On 200 it returns 615 and rebuilds the shared lists, ignoring the refresh's own result. It
	 * returns 103 on 401 and 616 otherwise.
	 */
	private int toggleCall() {
		int resultCode = 616;
		try {
			MSGClient client = MSGClient.getInstance(mContext);
			Response swapCall = client.toggleCall(mSessionId, mCallLeg);
			if (swapCall.getCode() == 200) {
				resultCode = 615;
				updateActiveCalls();
				
			} else if (swapCall.getCode() == 401) {
				resultCode = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Returns 609 on 200, 103 on 401, and 610 for other replies or exceptions.
	 */
	private int retrieveCall() {
		int resultCode = 610;
		try {
			MSGClient client = MSGClient.getInstance(mContext);
			Response retreiveCall = client.retreiveCall(mSessionId, mCallLeg);
			if (retreiveCall.getCode() == 200) {
				resultCode = 609;
			} else if (retreiveCall.getCode() == 401) {
				resultCode = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Returns 611 on 200, 103 on 401, and 612 otherwise.
	 */
	private int disconnectCall() {
		int resultCode = 612;
		try {
			MSGClient client = MSGClient.getInstance(mContext);
			Response hangupCall = client.disconnectCall(mSessionId, mCallLeg);
			if (hangupCall.getCode() == 200) {
				resultCode = 611;
				
			} else if (hangupCall.getCode() == 401) {
				resultCode = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Needs only mSessionId. Returns 613 on 200, 103 on 401, and 614 otherwise.
	 */
	private int parkCall() {
		int resultCode = 614;
		try {
			MSGClient client = MSGClient.getInstance(mContext);
			Response parkcall = client.parkCall(mSessionId);
			if (parkcall.getCode() == 200) {
				resultCode = 613;
			
			} else if (parkcall.getCode() == 401) {
				resultCode = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return resultCode;
	}

	/**
	 * Empties all three lists but leaves TRANSFER_ON_GOING and the CallStateListener flags as they
	 * are.
	 */
	public static void clearCalls() {
		incomingCalls.clear();
		outgoingCalls.clear();
		incomingUnansweredCalls.clear();
	}
	
	/**
	 * Returns 1 without any request when there is no network. After a 103, it retries only if
	 * renewSession returns 100, and the retry's result, even another 103, is returned as it is.
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
		if (!NetworkUtil.isConnected(mContext)) {
			return 1;
		}
		int res = doRequestedTask(params);
		if (res == 103 && Authentication.renewSession(mContext) == 100) { // authentication required: renew session and retry
			return doRequestedTask(params);
		} 

		return res;
	}

	/**
	 * params must hold a non-null first element; an unlisted code gives 0. Codes 618 to 627 map to
	 * the operations in the order of this switch.
	 */
	private int doRequestedTask(Integer... params) {
		int res = 0;
		switch (params[0]) {
		case 618:
			res = clickToCallWithDto();
			break;
		case 619:
			res = transferCallWithDto();
			break;
		case 620:
			res = transferCallWithSession();
			break;
		case 621:
			res = consultationCall();
			break;
		case 622:
			res = connectAtoC();
			break;
		case 623:
			res = updateActiveCalls();
			break;
		case 624:
			res = parkCall();
			break;
		case 625:
			res = retrieveCall();
			break;
		case 626:
			res = disconnectCall();
			break;
		case 627:
			res = toggleCall();
			break;
		}
		return res;
	}
}
