package blackboard.platform.batch.userenroll;

import blackboard.platform.batch.enroll.BatchEnrollmentEntityHelper;

/**
 * Batch files of users to enroll: read and enrolled as batch enrollments.
 */
public class BatchUserEnrollmentEntityHelper extends BatchEnrollmentEntityHelper
{
}
