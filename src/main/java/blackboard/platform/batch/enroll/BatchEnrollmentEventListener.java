/*
 * Callback contract for handlers run after a batch enrollment finishes, registered under the
 * extension point this constant names.
 */
package blackboard.platform.batch.enroll;

import java.util.Set;

public interface BatchEnrollmentEventListener {

    public static final String POST_BATCH_ENROLL_EXTENSION_POINT = "blackboard.platform.postBatchEnrollEventHandler";

    public void batchEnrollCompleted(Set<String> courseIdSet, String sourceName, boolean isCommandLineRequest)
            throws Exception;
}
