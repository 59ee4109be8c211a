/*
 * Carries one page of a user's call log together with paging totals: the page size, the total
 * entry count and the page count. The list getter creates an empty list on first use, so callers
 * never get null back from it.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;

public class GetEndUserCallLogResponse extends Response {

    protected List<EndUserCallLogEntry> callLog;
    
    protected int entriesPerPage;
    
    protected long totalLogEntries;
    
    protected long totalPages;


    /**
     * Gets the value of the callLog property.
     * 
     */
    public List<EndUserCallLogEntry> getCallLog() {
        // Created lazily here, so a response that holds no entries still yields an empty list.
        if (callLog == null) {
        	callLog = new ArrayList<EndUserCallLogEntry>();
        }
        return this.callLog;
    }

	public int getEntriesPerPage() {
		return entriesPerPage;
	}

	public void setEntriesPerPage(int entriesPerPage) {
		this.entriesPerPage = entriesPerPage;
	}

	public long getTotalLogEntries() {
		return totalLogEntries;
	}

	public void setTotalLogEntries(long totalLogEntries) {
		this.totalLogEntries = totalLogEntries;
	}

	public long getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(long totalPages) {
		this.totalPages = totalPages;
	}

	public void setCallLog(List<EndUserCallLogEntry> callLog) {
		this.callLog = callLog;
	}

}
