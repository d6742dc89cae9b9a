/*
 * Carries one grade record: course, user and data source batch uids, a reporting period, and an
 * Outcome that supplies the grade. The deprecated course and user accessors translate to and from
 * batch uids. The deprecated grade and gradebook-name setters do nothing.
 */
package blackboard.data.gradebook;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.user.User;
import blackboard.persist.Id;

public class GradeRecord {
    private final String _title = null;
    /**
     * The course id starts as Id.UNSET_ID rather than null.
     */
    private Id _courseId = Id.UNSET_ID;
    private String _courseBatchUid = null;
    private String _userBatchUid = null;
    private String _dataSourceBatchUid = null;
    private ReportingPeriod _period;

    private Outcome _outcome = null;

    public GradeRecord() {
    }

    public GradeRecord(final Outcome outcome) {
        _outcome = outcome;
    }

    public Id getCourseId() {
        return _courseId;
    }

    public void setCourseId(final Id courseId) {
        _courseId = courseId;
    }

    public String getCourseBatchUid() {
        return _courseBatchUid;
    }

    public void setCourseBatchUid(final String courseBatchUid) {
        _courseBatchUid = courseBatchUid;
    }

    public String getDataSourceBatchUid() {
        return _dataSourceBatchUid;
    }

    public void setDataSourceBatchUid(final String dataSourceBatchUid) {
        _dataSourceBatchUid = dataSourceBatchUid;
    }

    public String getUserBatchUid() {
        return _userBatchUid;
    }

    public void setUserBatchUid(final String userBatchUid) {
        _userBatchUid = userBatchUid;
    }

    /**
     * The grade is read from the outcome given to the constructor on each call; no grade value is
     * stored here.
     */
    public String getGrade() {
        return _outcome.getGrade();
    }

    @Deprecated
    public void setGrade(final String grade) {
    }

    public ReportingPeriod getReportingPeriod() {
        return _period;
    }

    public void setReportingPeriod(final ReportingPeriod rp) {
        _period = rp;
    }

    @Deprecated
    public String getGradebookName() {
        // _title is final and null, so this always returns null.
        return _title;
    }

    /**
     * Has no effect and should never be used.
     */
    @Deprecated
    public void setGradebookName(final String name) {
    }

    @Deprecated
    public Course getCourse() {
        // Returns a new Course carrying only the stored batch uid; changes to that Course do not
        // affect this record.
        final Course course = new Course();
        course.setBatchUid(_courseBatchUid);
        return course;
    }

    @Deprecated
    public void setCourse(final Course crs) {
        // Only the batch uid of the given course is kept.
        _courseBatchUid = crs.getBatchUid();
    }

    @Deprecated
    public User getUser() {
        final User user = new User();
        user.setBatchUid(_userBatchUid);
        return user;
    }

    @Deprecated
    public void setUser(final User user) {
        _userBatchUid = user.getBatchUid();
    }

    /**
     * Performs no checks, so it never rejects a record.
     */
    public void validate() {
    }
}
