/*
 * Reacts to a finished batch enrollment by starting an enrollment-type notification blitz for the
 * affected course IDs through the internal discovery manager. It acts only when the set holds IDs
 * and notifications are enabled; otherwise it returns without doing anything. Any failure is
 * logged and then passed on to the caller.
 */
package blackboard.platform.batch.enroll;

import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.Set;

/**
 * This class listens for the post batch enrollment handler event and notifies the internal databus service to get new
 * data.
 *
 */
public class NautilusPostBatchEnrollEventHandler implements BatchEnrollmentEventListener {
    public void batchEnrollCompleted(Set<String> courseIdSet, String sourceName, boolean isCommandLineRequest)
            throws Exception {
        try {

            InternalDiscoveryManager.BlitzDataType dataType = InternalDiscoveryManager.BlitzDataType.ENROLLMENT;

            // A null or empty set sends nothing, and in that case the notifications-enabled check
            // is skipped.
            if (!(null == courseIdSet || courseIdSet.size() <= 0) && InternalNotificationStoreManagerFactory.getInstance().isNotificationsEnabled()) {
                InternalDiscoveryManager discoveryManager = InternalDiscoveryManagerFactory.getInstance();

                NautilusBlitzConfig blitzConfig = new NautilusBlitzConfig(courseIdSet, dataType.getName(), sourceName,
                        isCommandLineRequest);

                discoveryManager.initiateNotificationBlitz(blitzConfig);
            }
        } catch (Exception e) {
            /*
             * Log the error and rethrow the exception to the caller.
             */
            NautilusToolbox.logError(
                    "Exception in handling Batch/Snapshot Enrollment Notifications in NautilusPostBatchEnrollEventHandler",
                    e);
            // The same exception is rethrown after logging, so the caller can record this handler
            // as failed.
            throw e;
        }
    }
}
