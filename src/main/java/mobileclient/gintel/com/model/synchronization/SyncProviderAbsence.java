package mobileclient.gintel.com.model.synchronization;

/**
 * Only named as the element type of SyncOrganization's provider list; nothing reads its contents.
 */
public class SyncProviderAbsence {
}
