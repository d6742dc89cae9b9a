package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * A Class that corresponds to the "detailed" view of a student Attempt (various fields that are necessary for
 * a display of the grade in the Grade Centre).
 */

@Table("attempt")
public class AttemptDetail extends AbstractIdentifiable {

    // ~ Static fields
    // /////////////////////////////////////////////////////////////////////////////

    public static final DataType DATA_TYPE = new DataType(AttemptDetail.class);

    // the maximum character string included when short text for any string fields (e.g., short instructor comment)
    // needs to be returned.
    public static final int MAX_COMMENT_LENGTH = 80;

    // ~ Instance fields
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * The id of the gradebook grade.
     */
    @Column("gradebook_grade_pk1")
    @UpdateUse(Use.None)
    @RefersTo(GradeDetail.class)
    private Id _gradeId;

    /**
     * The grade.
     */
    @Column(value = "grade", multiByte = true)
    private String _grade;

    /**
     * NaN is never stored here, because setScore maps it to 0.0.
     */
    @Column("score")
    private double _score;

    /**
     * The instructor notes of the grade.
     */
    @Column(value = "instructor_notes", multiByte = true, lob = true)
    private String _instructorNotes;

    /**
     * The instructor comments of the grade.
     */
    @Column(value = "instructor_comments", multiByte = true, lob = true)
    private String _feedbackToUser;

    /**
     * The public feedback to user status.
     */
    @Column("comment_public_ind")
    private boolean _publicFeedbackToUser = true;

    /**
     * The creation date of the grade.
     */
    @Column("date_added")
    @UpdateUse(Use.None)
    private Calendar _creationDate = Calendar.getInstance();

    /**
     * The attempt date of the grade.
     */
    @Column("attempt_date")
    @UpdateUse(Use.None)
    private Calendar _attemptDate = Calendar.getInstance();

    /**
     * The status of the grade.
     */
    @Column("status")
    private AttemptStatus _status;

    /**
     * Is the student exempt from test
     */
    @Column("exempt_ind")
    private boolean _exempt;

    /**
     * The group attempt this attempt belongs to, if any.
     */
    @Column("group_attempt_pk1")
    @RefersTo(GroupAttempt.class)
    private Id _groupAttemptId;

    /**
     * Generic (question) level student comments.
     */
    @Column(value = "student_comments", multiByte = true, lob = true)
    private String _studentComments;

    /**
     * Override flag.
     */
    @Column("override_ind")
    private boolean _override;

    /**
     * Students submission when needed/allowed.
     */
    @Column(value = {"student_submission", "text_format_type"}, multiByte = true, lob = true)
    private FormattedText _studentSubmission;

    // the following two members are not populated from the DB.
    private String _shortInstructorNotes; // short version of the instructor comments
    /**
     * These are derived fields; once set or computed, they are not recomputed if the full text
     * changes.
     */
    private String _shortFeedbackToUser; // short version of the feedback to user

    /**
     * @return Returns the studentSubmission.
     */
    public FormattedText getStudentSubmission() {

        return _studentSubmission;
    }

    /**
     * @param studentSubmission The studentSubmission to set.
     */
    public void setStudentSubmission(FormattedText studentSubmission) {

        _studentSubmission = studentSubmission;
    }

    public Calendar getCreationDate() {

        return _creationDate;
    }

    public String getFormattedCreateDate() {

        if (null == _creationDate) {
            return "";
        }

        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        // The date is formatted with the current user's locale at medium date and time length.
        String sDate = locale.formatDateTime(_creationDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);

        return sDate;
    }

    public String getFormattedAttemptDate() {

        if (null == _attemptDate) {
            return "";
        }

        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        String sDate = locale.formatDateTime(_attemptDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);

        return sDate;
    }

    public void setCreationDate(Calendar date) {

        _creationDate = date;
    }

    public String getFeedBackToUser() {
        return _feedbackToUser;
    }

    public void setFeedBackToUser(String backToUser) {
        this._feedbackToUser = backToUser;
    }

    public String getInstructorNotes() {
        return this._instructorNotes;
    }

    public void setInstructorNotes(String notes) {
        this._instructorNotes = notes;
    }

    public double getScore() {
        return _score;
    }

    public void setScore(double score) {
        // NaN becomes 0.0, so that callers and persistence always see a real number.
        _score = Double.isNaN(score) ? 0.0 : score;
    }

    public String getGrade() {
        return _grade;
    }

    public void setGrade(String input) {

        _grade = input;
    }

    public Id getGradeId() {
        return _gradeId;
    }

    public void setGradeId(Id id) {
        _gradeId = id;
    }

    public AttemptStatus getStatus() {
        return _status;
    }

    /**
     * @return key to a grade status, like "gradebook.in_progress", suitable for looking up in Gradebook bundle
     */
    public String getStatusKey() {

        if (null == _status) {
            // This key is returned for a null status, so the bundle lookup still gets a key.
            return "unknown.status";
        }

        return _status.getBundleKey();
    }

    public void setStatus(AttemptStatus status) {
        _status = status;
    }

    public String getShortFeedbackToUser() {

        // This is computed lazily and cached, and only for text longer than 80 characters; shorter
        // text leaves it null. For example, 100 characters gives the first 80 followed by " ...".
        if (null == _shortFeedbackToUser && null != _feedbackToUser && _feedbackToUser.length() > MAX_COMMENT_LENGTH) {
            _shortFeedbackToUser = _feedbackToUser.substring(0, MAX_COMMENT_LENGTH) + " ...";
        }

        return _shortFeedbackToUser;
    }

    public void setShortFeedbackToUser(String shortFeedbackToUser) {
        _shortFeedbackToUser = shortFeedbackToUser;
    }

    public String getShortInstructorNotes() {

        // The same rule as the short feedback: only notes longer than MAX_COMMENT_LENGTH get a
        // cached truncated form.
        if (null == _shortInstructorNotes && null != _instructorNotes && _instructorNotes.length() > MAX_COMMENT_LENGTH) {
            _shortInstructorNotes = _instructorNotes.substring(0, MAX_COMMENT_LENGTH) + " ...";
        }

        return _shortInstructorNotes;
    }

    public void setShortInstructorNotes(String shortInstructorNotes) {
        _shortInstructorNotes = shortInstructorNotes;
    }

    public Calendar getAttemptDate() {
        return _attemptDate;
    }

    public void setAttemptDate(Calendar date) {
        _attemptDate = date;
    }

    /**
     * @return True if this attempt can be seen by users with read access, false otherwise. Defaults to true.
     */
    public boolean isPublicFeedbackToUser() {
        return _publicFeedbackToUser;
    }

    /**
     * @param publicFeedback True if this attempt can be seen by users with read access, false otherwise.
     */
    public void setPublicFeedbackToUser(boolean publicFeedback) {
        _publicFeedbackToUser = publicFeedback;
    }

    /**
     * @return True if the feedback to user is hidden, false otherwise
     */
    public boolean isFeedbackToUserHidden() {
        // Feedback counts as hidden only when it is non-public and has some text other than
        // whitespace.
        return !_publicFeedbackToUser &&
            _feedbackToUser != null &&
            _feedbackToUser.trim().length() > 0;
    }

    /**
     * @return True if the the student is exempt from test.
     */
    public boolean isExempt() {
        return _exempt;
    }

    /**
     * @param exempt True if the student is to be exempt from test.
     */
    public void setExempt(boolean exempt) {
        _exempt = exempt;
    }

    /** Computes the string that would be displayed in the grade centre.
     */
    public String getDisplayGrade() {
        // An attempt without a status is shown as "-".
        if (_status == null) {
            return "-";
        }

        // The score is converted with Double's string form, so zero reads "0.0", as the
        // comparisons below rely on.
        String sScore = _score + "";

        /* If there is a grade and the score matches it or is not zero, display the score */
        if ((_grade != null && ((_grade == null) || sScore.equals(_grade) || !sScore.equals("0.0")))) {
            return sScore;
        }

        if (_grade != null && (_grade == null || !_grade.equals("!"))) {
            /* if a grade exists (and is not '!'), show it */
            return _grade;
        } else {
            return "";
        }
    }

    public Id getGroupAttemptId() {

        return _groupAttemptId;
    }

    public void setGroupAttemptId(Id groupAttemptId) {

        _groupAttemptId = groupAttemptId;
    }

    public GroupAttempt getGroupAttempt() {

        if (null == _groupAttemptId) {
            return null;
        }

        // This runs a database load on each call, with no caching.
        return GroupAttemptDAO.get().loadById(_groupAttemptId);
    }

    public GradableItem getGradebookItem() {
        if (_gradeId == null) {
            return null;
        }

        try {
            // Any load failure, including a missing grade, is rethrown as an unchecked
            // RuntimeException.
            final GradeDetail gradeDetail = GradeDetailDAO.get().loadById(_gradeId);
            return gradeDetail.getGradableItem();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getStudentComments() {
        return _studentComments;
    }

    public void setStudentComments(String comments) {
        _studentComments = comments;
    }

    public boolean isGroupAttempt() {
        // An attempt counts as a group attempt exactly when it references a group attempt row.
        return _groupAttemptId != null;
    }

    public boolean isOverride() {
        return _override;
    }

    public void setOverride(boolean override) {
        _override = override;
    }
}
