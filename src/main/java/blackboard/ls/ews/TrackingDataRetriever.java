package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

import java.util.Calendar;

/**
 * This is a rule data retriever for the case where the rule data is tracking_info
 */
public class TrackingDataRetriever implements NotificationRuleDataRetriever {
        /**
     * Creates a new TrackingDataRetriever object.
     */
    public TrackingDataRetriever() {
    }

    /**
     * Creates a new TrackingDataRetriever object given a course membership.
     *
     * @param cm course membership to retrieve tracking_info from
     */
    public TrackingDataRetriever(CourseMembership cm) {
        setCourseMembership(cm);
    }

    /**
     * @see blackboard.ls.ews.NotificationRuleDataRetriever#getRuleData()
     */
    @Override
    public Comparable<?> getRuleData() {
        Calendar aLastAccessDate = getCourseUserLastAccess();
        
        // A member with no recorded access yields null rather than a day count.
        if (aLastAccessDate == null) {
        	return null;
        }
        
        // Both instants are cut to whole days since the epoch in UTC before subtracting, so the
        // result counts day boundaries crossed, not elapsed 24-hour spans. Example: 23:00 to 01:00
        // the next day gives 1.
        long daysToLastAccessDate = aLastAccessDate.getTimeInMillis() / oneDay;
        Calendar now = Calendar.getInstance();
        long daysToNow = now.getTimeInMillis() / oneDay;
        
        // Negative if the recorded access lies after the current day.
        Integer daysSinceLastAccess = (int) (daysToNow - daysToLastAccessDate);
        
        return daysSinceLastAccess;
    }
    
	/**
	 * Not set by getRuleData; this holds only what a caller stores with the setter.
	 */
	public Integer getDaysSinceLastAccess() {
		return _daysSinceLastAccess;
	}

	public void setDaysSinceLastAccess(Integer aDaysSinceLastAccess) {
		this._daysSinceLastAccess = aDaysSinceLastAccess;
	}

    private Calendar getCourseUserLastAccess() {
        try {
            CourseMembership aCourseMembership = getCourseMembership();
            return aCourseMembership.getLastAccessDate();
        } catch (NotificationSystemException nse) {
            return null;
        }
    }

    /**
     * Returns the course membership to retrieve tracking_info from
     *
     * @return course membership for tracking_info
     */
    public CourseMembership getCourseMembership() {
        return _courseMembership;
    }

    /**
     * Sets the course membership to retrieve tracking from
     *
     * @param courseMembership course membership
     */
    public void setCourseMembership(CourseMembership courseMembership) {
        _courseMembership = courseMembership;
    }

	// instance members
    // milliseconds in one day
    private static long oneDay = 24L * 60 * 60 * 1000;
    private Integer _daysSinceLastAccess;
    private CourseMembership _courseMembership;
}
