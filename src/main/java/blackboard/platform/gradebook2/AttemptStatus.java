/*
 * Lists attempt states, each with three labels: an XML name, a one-digit database code and a
 * resource bundle key. valueByXmlName looks up a state by its XML name and ignores case.
 * fromIAttemptStatus converts an IAttempt.Status value to this type.
 */
package blackboard.platform.gradebook2;

import blackboard.data.gradebook.impl.IAttempt;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * These values follow the constants in declaration order, and each one equals that constant's
 * dbValue.
 */
@EnumValueMapping(values = {"1", "2", "3", "4", "5", "6", "7"})
public enum AttemptStatus {
    NOT_ATTEMPTED("Not Attempted", "1", "gradebook.not_attempted"),
    ABANDONED("Abandoned", "2", "gradebook.abandoned"),
    IN_PROGRESS("In Progress", "3", "gradebook.in_progress"),
    SUSPENDED("Suspended", "4", "gradebook.suspended"),
    CANCELED("Canceled", "5", "gradebook.canceled"),
    NEEDS_GRADING("Needs Grading", "6", "gradebook.needs_grading"),
    COMPLETED("Completed", "7", "gradebook.completed");

    private String _xmlName;
    private String _dbValue;
    private String _bundleKey; // resource bundle key, e.g., "gradebook.in_progress"

    AttemptStatus(String xmlName, String dbValue, String bundleKey) {
        _xmlName = xmlName;
        _dbValue = dbValue;
        _bundleKey = bundleKey;
    }

    public String getXmlName() {
        return _xmlName;
    }

    public String getDbValue() {
        return _dbValue;
    }

    public String getBundleKey() {
        return _bundleKey;
    }

    public static AttemptStatus valueByXmlName(String xmlName) {
        for (AttemptStatus status : values()) {
            // Both sides are upper-cased, so "in progress" matches IN_PROGRESS. A null argument
            // throws a NullPointerException.
            if (status._xmlName.toUpperCase().equals(xmlName.toUpperCase())) {
                return status;
            }
        }

        // An unknown name returns null rather than throwing.
        return null;
    }

    public static AttemptStatus fromIAttemptStatus(IAttempt.Status status) {
        if (status == IAttempt.Status.ABANDONED) {
            return ABANDONED;
        }
        else if (status == IAttempt.Status.CANCELED) {
            return CANCELED;
        }
        else if (status == IAttempt.Status.COMPLETED) {
            return COMPLETED;
        }
        else if (status == IAttempt.Status.IN_PROGRESS) {
            return IN_PROGRESS;
        }
        else if (status == IAttempt.Status.NEEDS_GRADING) {
            return NEEDS_GRADING;
        }
        else if (status == IAttempt.Status.NOT_ATTEMPTED) {
            return NOT_ATTEMPTED;
        }
        else if (status == IAttempt.Status.SAVED) {
            // SAVED has no state of its own here and is folded into IN_PROGRESS.
            return IN_PROGRESS;
        }
        else if (status == IAttempt.Status.SUSPENDED) {
            return SUSPENDED;
        }

        // This is reached for a null status or any status not tested above.
        throw new RuntimeException("invalid status");
    }
}
