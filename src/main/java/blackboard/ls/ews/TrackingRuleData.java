package blackboard.ls.ews;

/**
 * Holds the number of days since the course was last accessed for a course membership.
 */
public class TrackingRuleData implements NotificationRuleData{
    /**
     * Gets the Number days since the course was last access for this course membership.
     *
     * @return the courseLastAccess
     */
    public Integer getCourseLastAccess() {
        // Null means no count has been set.
        return _daysSinceCourseLastAccess;
    }

    /**
     * Sets the course last access for this course membership.
     *
     * @param sinceCourseLastAccess the courseLastAccess to set
     */
    public void setCourseLastAccess(Integer sinceCourseLastAccess) {
        _daysSinceCourseLastAccess = sinceCourseLastAccess;
    }

    private Integer _daysSinceCourseLastAccess;
}
