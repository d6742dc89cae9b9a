/*
 * Holds one group's submission against a gradable item, mapped field by field to the group_attempt
 * table: the submitting user, the grade text and numeric score, instructor notes and feedback,
 * student comments, the creation, modification and attempt dates, status and the submitted
 * formatted text. Derived getters format dates and names in the current locale, cut long notes and
 * feedback into cached short forms, and pick a display grade from status, score and grade text.
 * The group assignment is loaded on first use through GroupAssignmentDAO and kept in a field, and
 * isLateSubmission reads the due date through it. Attached files are queried on every call from a
 * non-transactional GroupAttemptManager, using this attempt's id and a file type.
 */
package blackboard.platform.gradebook2;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;
import java.util.Collection;

/**
 * Represents a group assignment submission.
 */

@Table(value="group_attempt")
public class GroupAttempt extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(GroupAttempt.class);
    /**
     * Cut-off for getShortFeedbackToUser and getShortInstructorNotes. Text over 80 characters
     * keeps its first 80 and gets ' ...' appended, giving 84 characters.
     */
    public static final int MAX_COMMENT_LENGTH = 80;

    /**
     * Gradable item id
     */
    @RefersTo(GradableItem.class)
    @UpdateUse(Use.None)
    @Column(value="gradebook_main_pk1")
    private Id _gradableItemId;

    /**
     * Group assignment id
     */
    @RefersTo(GroupAssignment.class)
    @Column(value="course_content_group_pk1")
    private Id _groupAssignmentId;

    /**
     * User id
     */
    @RefersTo(User.class)
    @Column(value="users_pk1")
    private Id _userId;

    /**
     * Attemptee's formatted grade. The data in this field may be the same as
     * score in which case it needs to be used by {@link #getDisplayGrade}
     */
    @Column(value="grade", multiByte=true)
    private String _grade;
    
    /**
     * The score awarded to the attemptee. Unformatted, non-display value.
     */
    @Column(value="score")
    private double _score;
    
    /**
     * instructor notes for this attempt
     */
    @Column(value="instructor_notes", multiByte=true, lob=true)
    private String _instructorNotes;

    /**
     * view or response sent to student
     */
    @Column(value="instructor_comments", multiByte=true, lob=true)
    private String _feedbackToUser;

    /**
     * text comments from student
     */
    @Column(value="student_comments", multiByte=true, lob=true)
    private String _studentComments;

    /**
     * Should feedback be visible to student?
     */
    @Column(value="comment_public_ind")
    private boolean _publicFeedbackToUser;

    /**
     * Generated date for attempt.
     */
    @UpdateUse(Use.None)
    @Column(value="date_added")
    private Calendar _creationDate = Calendar.getInstance();

    /**
     * Last modified date for attempt.
     */
    @Column(value="date_modified")
    private Calendar _modifiedDate = Calendar.getInstance();

    /**
     * The date an attempt was made.
     */
    @UpdateUse(Use.None)
    @Column(value="attempt_date")
    private Calendar _attemptDate = Calendar.getInstance();

    /**
     * indicate if student should work on attempt
     */
    @Column(value="status")
    private AttemptStatus _status = AttemptStatus.NOT_ATTEMPTED;

    /**
     * The user input data submitted by this group.
     */
    @Column(value={"student_submission", "text_format_type"}, multiByte=true, lob=true)
    private FormattedText _studentSubmission;

    public Id getGradableItemId()
    {
        return _gradableItemId;
    }

    public void setGradableItemId(Id id)
    {
        _gradableItemId = id;
    }

    public FormattedText getStudentSubmission()
    {
        return _studentSubmission;
    }

    public void setStudentSubmission(FormattedText text)
    {
        _studentSubmission = text;
    }

    public Calendar getCreationDate()
    {
        return _creationDate;
    }

    /**
     * Formats with medium date and time styles in the locale from LocaleManagerFactory. It returns
     * an empty string instead of failing when the date is null. The field starts as the
     * construction time, so it is null only if it is set that way later.
     */
    public String getFormattedCreateDate()
    {
        if (null == _creationDate)
            return "";
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime(_creationDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }

    public Calendar getModifiedDate()
    {
        return _modifiedDate;
    }

    /**
     * Same null handling and medium styles as getFormattedCreateDate.
     */
    public String getFormattedModifiedDate()
    {
        if (null == _modifiedDate)
            return "";
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime(_modifiedDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }

    /**
     * Same as getFormattedCreateDate, but for the attempt date, which is the date isLateSubmission
     * compares with the due date.
     */
    public String getFormattedAttemptDate()
    {
        if (null == _attemptDate)
            return "";
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime(_attemptDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }

    public void setCreationDate(Calendar date)
    {
        _creationDate = date;
    }

    public void setModifiedDate(Calendar date)
    {
        _modifiedDate = date;
    }

    public String getFeedbackToUser()
    {
        return _feedbackToUser;
    }

    public void setFeedbackToUser(String backToUser)
    {
        _feedbackToUser = backToUser;
    }

    public String getInstructorNotes()
    {
        return _instructorNotes;
    }

    public void setInstructorNotes(String notes)
    {
        _instructorNotes = notes;
    }

    public String getStudentComments()
    {
        return _studentComments;
    }

    public void setStudentComments(String comments)
    {
        _studentComments = comments;
    }

    public double getScore()
    {
        return _score;
    }

    /**
     * Update the score. This method always stores a numeric value, so a NaN value
     * is stored as 0.0.
     * 
     * @param score
     */
    public void setScore(double score)
    {
        // Only NaN is replaced; infinities and negative values pass through unchanged.
        _score = Double.isNaN(score) ? 0.0 : score;
    }

    public String getGrade()
    {
        return _grade;
    }

    public void setGrade(String input)
    {
        _grade = input;
    }

    public AttemptStatus getStatus()
    {
        return _status;
    }

    public String getStatusKey()
    {
        // A null status yields the fixed key unknown.status instead of failing; otherwise the
        // status supplies its own bundle key.
        if (null == _status)
            return "unknown.status";
        return _status.getBundleKey();
    }

    public void setStatus(AttemptStatus status)
    {
        _status = status;
    }

    /**
     * Get a short feedback to the user
     */
    public String getShortFeedbackToUser()
    {
        // The short form is built once and cached, so a later setFeedbackToUser does not refresh
        // it unless setShortFeedbackToUser clears the cache to null. Feedback of 80 characters or
        // fewer leaves the cache null, and the method then returns null, not the full text. For
        // example, 100 characters of feedback give the first 80 plus ' ...'.
        if (_shortFeedbackToUser == null && _feedbackToUser != null && _feedbackToUser.length() > MAX_COMMENT_LENGTH)
        {
            _shortFeedbackToUser = _feedbackToUser.substring(0, MAX_COMMENT_LENGTH) + " ...";
        }

        return _shortFeedbackToUser;
    }

    public void setShortFeedbackToUser(String shortFeedbackToUser)
    {
        _shortFeedbackToUser = shortFeedbackToUser;
    }

    /**
     * Get a short version of the instructor notes
     */
    public String getShortInstructorNotes()
    {
        // Same caching and 80-character rule as getShortFeedbackToUser, applied to the instructor
        // notes.
        if (_shortInstructorNotes == null && _instructorNotes != null && _instructorNotes.length() > MAX_COMMENT_LENGTH)
        {
            _shortInstructorNotes = _instructorNotes.substring(0, MAX_COMMENT_LENGTH) + " ...";
        }

        return _shortInstructorNotes;
    }

    public void setShortInstructorNotes(String shortInstructorNotes)
    {
        _shortInstructorNotes = shortInstructorNotes;
    }

    public Calendar getAttemptedDate()
    {
        return _attemptDate;
    }

    public void setAttemptedDate(Calendar date)
    {
        _attemptDate = date;
    }

    /**
     * Returns true if this submission was submitted after the due date.
     */
    public boolean isLateSubmission()
    {
        // Loads and caches the group assignment if needed, then follows its content to the
        // gradebook item.
        GradableItem item = getGroupAssignment().getContent().getGradebookItem();
        // Without a due date or an attempt date the submission is never late. An attempt dated
        // exactly at the due date is not late either, because before is strict.
        if(item.isDueDateSet() && _attemptDate != null)
            return item.getDueDate().before(_attemptDate);
        return false;
    }

    public boolean isPublicFeedbackToUser()
    {
        return _publicFeedbackToUser;
    }

    public void setPublicFeedbackToUser(boolean publicFeedbackToUser)
    {
        _publicFeedbackToUser = publicFeedbackToUser;
    }

    /**
     * Is there something in the feedback to user field but it has not been set to public.
     */
    public boolean isFeedbackToUserHidden()
    {
        // Whitespace-only feedback counts as empty, so feedback of '   ' with public off gives
        // false.
        return !_publicFeedbackToUser && _feedbackToUser != null && _feedbackToUser.trim().length() > 0;
    }

    public String getDisplayGrade()
    {
        // A null status or NEEDS_GRADING shows '-' whatever score or grade is stored.
        if( (_status != null) && (!_status.equals(AttemptStatus.NEEDS_GRADING)))
        {
            // Uses double-to-string conversion, so 85 becomes '85.0' and a zero score becomes
            // '0.0'.
            String sScore = _score + "";
            // The grade text wins only when the score is exactly 0.0 and the text is something
            // else, such as a letter grade. Score 0.0 with grade 'A' gives 'A', while score 85.0
            // with grade 'B' gives '85.0'.
            if ((_grade != null) && (!sScore.equals(_grade)) && (sScore.equals("0.0")) )
            {
                // In this case a grade of '!' shows as an empty string.
                if (_grade.equals("!"))
                    return "";
                return _grade;
            }
            return sScore;
        }
        else
            return  "-";
    }

    public Id getGroupAssignmentId()
    {
        return _groupAssignmentId;
    }

    public void setGroupAssignmentId(Id groupAssignmentId)
    {
        _groupAssignmentId = groupAssignmentId;
    }

    public String getSubmittedBy()
    {
        // Loads the user from the database on each call and formats the given and family names in
        // the locale's short name form, passing empty strings for the other two name parts.
        if (_userId == null)
            return "";

        try
        {
            User user = UserDbLoader.Default.getInstance().loadById(_userId);
            BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
            return locale.formatName(user.getGivenName(), "", user.getFamilyName(), "", BbLocale.Name.SHORT);
        }
        catch (Exception e)
        {
            // Any failure while loading or formatting, including checked persistence exceptions,
            // is rethrown wrapped in RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public Id getUserId()
    {
        return _userId;
    }

    public void setUserId(Id userId)
    {
        _userId = userId;
    }

    /**
     * Get the group assignment attached to this attempt.
     */
    public GroupAssignment getGroupAssignment()
    {
        // The first load is cached in _groupAssignment. setGroupAssignmentId does not clear it, so
        // changing the id after a load still returns the earlier assignment.
        if (_groupAssignment != null)
            return _groupAssignment;

        _groupAssignment = GroupAssignmentDAO.get().loadById(_groupAssignmentId);

        return _groupAssignment;
    }

    public Collection<GroupAttemptFile> getStudentFiles()
    {
        // Each call builds a new non-transactional manager and queries again by this attempt's id.
        // Nothing is cached, and the three file getters differ only in the file type they ask for.
        return GroupAttemptManagerFactory.getInstanceNoTransaction().loadGroupAttemptFilesByFileType(getId(), AttemptFileType.STUDENT); 
    }

    public Collection<GroupAttemptFile> getInstructorNotesFiles()
    {
        return GroupAttemptManagerFactory.getInstanceNoTransaction().loadGroupAttemptFilesByFileType(getId(), AttemptFileType.INSTRUCTOR_NOTES); 
    }

    public Collection<GroupAttemptFile> getFeedbackFiles()
    {
        return GroupAttemptManagerFactory.getInstanceNoTransaction().loadGroupAttemptFilesByFileType(getId(), AttemptFileType.INSTRUCTOR_COMMENTS); 
    }

    public boolean isSubmitted()
    {
        // Only NEEDS_GRADING and COMPLETED count; any other status, including null, gives false.
        return getStatus() == AttemptStatus.NEEDS_GRADING || getStatus() == AttemptStatus.COMPLETED;
    }

    /**
     * Cache filled by getGroupAssignment. It has package access, so code in this package can set
     * it directly.
     */
    GroupAssignment _groupAssignment;

    /**
     * Caches for the truncated forms, filled by their getters on first need or set directly by
     * their setters.
     */
    private String _shortInstructorNotes;
    private String _shortFeedbackToUser;

    /**
     * Class to map the results of the submitters query to.
     */
    public static class Submitter
    {
        /**
         * Fields have package access and only userId has a setter, so outside this package the
         * names and the overridden flag are fixed after construction.
         */
        Id userId;
        String firstName;
        String lastName;
        String userName;
        boolean overridden;
        
        public Submitter(Id userId, String firstName, String lastName, String userName, boolean overriden)
        {
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.userName = userName;
            this.overridden = overriden;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public boolean isOverridden()
        {
            return overridden;
        }

        public String getUserName()
        {
            return userName;
        }

        /**
         * Same short-name formatting as getSubmittedBy, but built from the stored first and last
         * names, with no database load.
         */
        public String getShortLocaleName()
        {
            BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
            return locale.formatName(getFirstName(), "", getLastName(), "", BbLocale.Name.SHORT);
        }

        public Id getUserId()
        {
            return userId;
        }

        public void setUserId(Id userId)
        {
            this.userId = userId;
        }
    }
}
