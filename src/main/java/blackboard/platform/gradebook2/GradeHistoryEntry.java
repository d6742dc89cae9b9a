package blackboard.platform.gradebook2;

import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Records grade change history for an item.
 */
@Table("gradebook_log")
public class GradeHistoryEntry implements Identifiable
{
  /**
   * Names of settings for course and organization grade history, each with a matching
   * allow-override key. Nothing in this class reads them.
   */
  public static final String COURSE_GB_HISTORY_SYSTEM_SETTING = "course_gb_history_setting";
  public static final String COURSE_GB_HISTORY_SYSTEM_SETTING_ALLOW_OVERRIDE = "course_gb_history_setting_override";
  public static final String ORG_GB_HISTORY_SYSTEM_SETTING = "org_gb_history_setting";
  public static final String ORG_GB_HISTORY_SYSTEM_SETTING_ALLOW_OVERRIDE = "org_gb_history_setting_override";
  
  /**
   * Event keys are appended to "instructor.grade.history.event." by getScoreInfo to form a message
   * key. They must fit the 20-character limit on getEventKey; "revert_to_grp_grade" and
   * "grp_submit_override" are 19 each.
   */
  public static final String EVENT_KEY_GROUP_SUBMISSION = "grp_submission";
  public static final String EVENT_KEY_GROUP_SUBMIT = "grp_submit";
  public static final String EVENT_KEY_GROUP_SUBMIT_OVERRIDE = "grp_submit_override";
  public static final String EVENT_KEY_REVERT_TO_GROUP_GRADE = "revert_to_grp_grade";
  public static final String EVENT_KEY_GROUP_GRADE_UPDATE = "grp_grade_update";
  public static final String EVENT_KEY_SUBMIT = "submit";
  /**
   * getScoreInfo treats an empty event key the same as a missing one and falls through to the date
   * and score rules.
   */
  public static final String NO_EVENT_KEY = "";
  
  public static final DataType DATA_TYPE = new DataType(GradeHistoryEntry.class);
  public static final int MAX_COMMENT_LENGTH = 80;

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id gradableItemId;
  
  @Column("user_pk1")
  @RefersTo(User.class)
  private Id userId;
  
  @Column(value = "grade", multiByte = true)
  private String score;
  
  @Column(value = "instructor_comments", lob = true, multiByte = true)
  private String instructorComment;
  
  @Column(value = "for_student_comments", lob = true, multiByte = true)
  private String forStudentComment;
  
  @Column("date_logged")
  private Calendar dateLogged;

  @Column("attempt_creation")
  private Calendar attemptCreationDate;
  
  @Column("deletion_event_ind")
  private boolean attemptDeleted;

  @RefersTo(User.class)
  @Column("modifier_pk1")
  private Id modifierId;

  @Column("modifier_ipaddress")
  private String modifierIpAddress;
  
  @Column(value = "modifier_username", multiByte = true)
  private String modifierUsername;
  
  @Column(value = "modifier_firstname", multiByte = true)
  private String modifierFirstname;
  
  @Column(value = "modifier_lastname", multiByte = true)
  private String modifierLastname;
  
  @Column("modifier_role")
  private String modifierRole;
  
  @Column(value = "username", multiByte = true)
  private String username;
  
  @Column(value = "firstname", multiByte = true)
  private String firstname;
  
  @Column(value = "lastname", multiByte = true)
  private String lastname;
  
  @Column(value = "event_key", multiByte = false)
  private String eventKey;

  @Column("exempt_ind")
  private Boolean exempt;

  private String itemTitle;
  private String itemDisplayTitle;
  private String shortInstructorComment;
  private String shortForStudentComment;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public Id getId()
  {
    return null;
  }

  @Override
  public void setId(Id id)
  { }
  
  /**
   * Picks a message key by rules checked in this order. First, any non-empty event key. Second,
   * with no attempt date, an override that was either set or cleared. Third, with a score present,
   * a nulled grade or an attempt grade. Fourth, a deleted attempt. Last, a submitted attempt. The
   * order matters: a deleted attempt that still has a score reports the score branch. Example:
   * event key "submit" gives "instructor.grade.history.event.submit".
   */
  public String getScoreInfo() 
  {
    if(eventKey != null && eventKey.length() > 0)
    {
      return "instructor.grade.history.event." + eventKey;
    } 
    else if(null == this.attemptCreationDate)
    {
      if (null != score) 
      { //A grade was present
        return "instructor.grade.history.event.override.grade";
      } 
      else 
      {
        return "instructor.grade.detail.override.grade.cleared";
      }
    }
    else if(null != score) 
    {
      // A score that is blank after trimming, such as "  ", is reported as a nulled grade rather
      // than an attempt grade.
      if (0 == score.trim().length()) 
      {
        return "instructor.grade.detail.attempt.grade.nulled";
      }
      else
      {
        return "instructor.grade.history.event.attempt.grade";
      }
    }
    else if (attemptDeleted)
    {
      return "instructor.grade.detail.attempt.grade.cleared";
    }
    else
    {
      return "instructor.grade.detail.attempt.submitted";
    }
    
  }
  
  /**
   * @return short for student comments (truncated to MAX_COMMENT_LENGTH) for display
   */
  public String getShortForStudentComment()
  {
    // Unlike GradeDetail, a comment of 80 characters or fewer is returned whole, not as null. The
    // value is computed once; a later setForStudentComment does not refresh it unless the short
    // form is reset to null.
    if (null == shortForStudentComment && null != forStudentComment) 
    {
      shortForStudentComment = forStudentComment.length() > MAX_COMMENT_LENGTH
          ? forStudentComment.substring(0, MAX_COMMENT_LENGTH) + " ..."
          : forStudentComment;
    }
    return shortForStudentComment;
  }

  /**
   * Set short for student comment
   * @param shortForStudentComment
   */
  public void setShortForStudentComment(String shortForStudentComment)
  {
    this.shortForStudentComment = shortForStudentComment;
  }

  /**
   * @return short instruction comments (truncated to MAX_COMMENT_LENGTH) for display
   */
  public String getShortInstructorComment()
  {
    if (null == shortInstructorComment && null != instructorComment) 
    {
      // An 81-character comment becomes 80 characters plus " ...", 84 in all.
      shortInstructorComment = instructorComment.length() > MAX_COMMENT_LENGTH
          ? instructorComment.substring(0, MAX_COMMENT_LENGTH) + " ..."
          : instructorComment;
    }
    return shortInstructorComment;
  }

  /**
   * @return true if longer than the MAX_COMMENT_LENGTH
   */
  public boolean isInstructorCommentTruncated()
  {
    // Based on the full comment, so the result ignores any short form supplied through
    // setShortInstructorComment.
    return instructorComment != null && instructorComment.length() > MAX_COMMENT_LENGTH;
  }
  
  /**
   * @return true if longer than the MAX_COMMENT_LENGTH
   */
  public boolean isForStudentCommentTruncated()
  {
    return forStudentComment != null && forStudentComment.length() > MAX_COMMENT_LENGTH;
  }
  
  /**
   * Set short instruction comments
   * @param shortInstructorComment
   */
  public void setShortInstructorComment(String shortInstructorComment)
  {
    this.shortInstructorComment = shortInstructorComment;
  }
  
  public String getItemDisplayTitle()
  {
    return itemDisplayTitle;
  }

  public void setItemDisplayTitle(String itemDisplayTitle)
  {
    this.itemDisplayTitle = itemDisplayTitle;
  }
  
  /**
   * Get the item title, preferring the display title when it is not blank.
   * @return item title
   */
  public String getItemTitle()
  {
   // A display title made only of whitespace is ignored. The fallback itemTitle may itself be
   // null.
   return (null != itemDisplayTitle && itemDisplayTitle.trim().length() > 0) ? itemDisplayTitle : itemTitle;
  }

  /**
   * Set the item title
   * @param itemTitle the item title
   */
  public void setItemTitle(String itemTitle)
  {
    this.itemTitle = itemTitle;
  }

  /**
   * Get the date logged.
   * @return formatted date.
   */
  public String getDate() {
    // Formats with the current locale from LocaleManagerFactory; dateLogged must be set, or this
    // throws NullPointerException.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(dateLogged.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }
  
  /**
   * Formatted attempt date.
   * @return The formatted attempt date or empty if null.
   */
  public String getFormattedAttemptDate()
  {
    // With no attempt date this returns an empty string instead of formatting.
    if(null == attemptCreationDate)
    {
      return "";
    }
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(attemptCreationDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
  }
  
  /**
   * Check if this has user data
   * @return boolean - true if we have user data 
   */
  public boolean hasUserData()
  {
    // Judged by username alone; first and last name may be set while this is false.
    return username != null;
  }
  
  /**
   * Check if this has modifier data
   * @return boolean - true if we have modifier data 
   */
  public boolean hasModifierData()
  {
    // Tests the raw field, so getModifierUsername can return "" while this returns false.
    return modifierUsername != null;
  }

  /**
   * Check whether this history entry represents an exemption changes event.
   * @return whether this is an exemption event.
   */
  public boolean isExemptionEvent()
  {
    // exempt is three-valued: null means the entry is not about exemption, and TRUE or FALSE is
    // the new state.
    return exempt != null;
  }

  /**
   * Get the new state of the exemption if this is an exemption event, else null.
   * @return the exempt state.
   */
  public Boolean getExempt()
  {
    return exempt;
  }

  /**
   * Set new exemption state.
   * @param exempt the exemption state value to set.
   */
  public void setExempt(Boolean exempt)
  {
    this.exempt = exempt;
  }

  /**
   * Get attempt creation date
   * @return attempt creation date
   */
  public Calendar getAttemptCreationDate()
  {
    return attemptCreationDate;
  }
  
  /**
   * Set attempt creation date
   * @param attemptCreationDate
   */
  public void setAttemptCreationDate(Calendar attemptCreationDate)
  {
    this.attemptCreationDate = attemptCreationDate;
  }
  
  /**
   * Check if the attempt was deleted
   * @return true if the attempt was deleted
   */
  public boolean isAttemptDeleted()
  {
    return attemptDeleted;
  }
  
  /**
   * Set if the attempt was deleted
   * @param attemptDeleted 
   */
  public void setAttemptDeleted(boolean attemptDeleted)
  {
    this.attemptDeleted = attemptDeleted;
  }
  
  /**
   * Get the username of the user being modified
   * @return the username of the user being modified
   */
  @Length(max = 50, message = "grade.history.validation.user.name.length")
  public String getUsername() 
  {
    return username;
  }
  
  /**
   * Set the username of the user being modified
   * @param username the username of the user being modified
   */
  public void setUsername(String username)
  {
    this.username = username;
  }
  
  /**
   * Get the first name of the user being modified
   * @return the first name of the user being modified
   */
  @Length(max = 100, message = "grade.history.validation.first.name.length")
  public String getFirstname() 
  {
    return firstname;
  }
  
  /**
   * Set the first name of the user being modified
   * @param firstname the first name of the user being modified
   */
  public void setFirstname(String firstname)
  {
    this.firstname = firstname;
  }
  
  /**
   * Get the last name of the user being modified
   * @return the last name of the user being modified
   */
  @Length(max = 100, message = "grade.history.validation.last.name.length")
  public String getLastname()
  {
    return lastname;
  }
  
  /**
   * Set the last name of the user being modified
   * @param lastname the last name of the user being modified
   */
  public void setLastname(String lastname)
  {
    this.lastname = lastname;
  }

  /**
   * Return the user's name to display
   */
  public String getFormattedName()
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // Formats first and last name only, passing empty strings for the two other name parts.
    return locale.formatName(firstname, "", lastname, "", BbLocale.Name.SHORT);
  }
  
  /**
   * The ID of the user being modified
   * @return The ID of the user being modified
   */
  public Id getUserId()
  {
    return userId;
  }
  
  /**
   * Set the user ID being modified
   * @param studentId
   */
  public void setUserId(Id studentId)
  {
    this.userId = studentId;
  }
  
  /**
   * Return the comment to be read by the student
   * @return String - Comment to be read by the student.
   */
  public String getForStudentComment()
  {
    // Null comments come back as "", but the field stays null, so the short-comment and truncation
    // methods still see null.
    return ifNullEmptyString( forStudentComment );
  }
  
  /**
   * Set the comment to be read by the student
   * @param forStudentComment
   */
  public void setForStudentComment(String forStudentComment)
  {
    this.forStudentComment = forStudentComment;
  }
  
  /**
   * Get the instructor's comment
   * @return String - instructor's comment
   */
  public String getInstructorComment()
  {
    return ifNullEmptyString( instructorComment );
  }
  
  /**
   * Set the instructor's comment
   * @param instructorComment
   */
  public void setInstructorComment(String instructorComment)
  {
    this.instructorComment = instructorComment;
  }
  
  /**
   * Get the ID of the gradable item with the history entry.
   * @return The ID of the gradable item with the history entry.
   */
  public Id getGradableItemId()
  {
    return gradableItemId;
  }
  
  /**
   * Set the ID of the gradable item with the history entry.
   * @param itemId The ID of the gradable item with the history entry.
   */
  public void setGradableItemId(Id itemId)
  {
    this.gradableItemId = itemId;
  }
  
  /**
   * Get the username of the user making the modification to the grade.
   * @return The username of the user making the modification to the grade, or the empty string if null.
   */
  @Length(max = 50, message = "grade.history.validation.modifier.user.name.length")
  public String getModifierUsername()
  {
    return ifNullEmptyString( modifierUsername );
  }
  
  /**
   * Set the username of the user making the modification to the grade.
   * @param modifierUsername The username of the user making the modification to the grade.
   */
  public void setModifierUsername(String modifierUsername)
  {
    this.modifierUsername = modifierUsername;
  }
  
  /**
   * Get first name of the user making the modification to the grade.
   * @return first name of the user making the modification to the grade, or the empty string if null.
   */
  @Length(max = 100, message = "grade.history.validation.modifier.first.name.length")
  public String getModifierFirstname()
  {
    return ifNullEmptyString( modifierFirstname );
  }
  
  /**
   * Set first name of the user making the modification to the grade.
   * @param modifierFirstname first name of the user making the modification to the grade.
   */
  public void setModifierFirstname(String modifierFirstname)
  {
    this.modifierFirstname = modifierFirstname;
  }
  
  /**
   * Get the last name of the user making the modification to the grade.
   * @return The last name of the user making the modification to the grade, or the empty string if null.
   */
  @Length(max = 100, message = "grade.history.validation.modifier.last.name.length")
  public String getModifierLastname()
  {
    return ifNullEmptyString( modifierLastname );
  }
  
  public void setModifierLastname(String modifierLastname)
  {
    this.modifierLastname = modifierLastname;
  }
  
  /**
   * Get the ID of the user making the modification to the grade.
   * @return The ID of the user making the modification to the grade.
   */
  public Id getModifierId()
  {
    return modifierId;
  }
  
  /**
   * Set the ID of the user making the modification to the grade.
   * @param modifierId The ID of the user making the modification to the grade.
   */
  public void setModifierId(Id modifierId)
  {
    this.modifierId = modifierId;
  }
  
  /**
   * @return modifier's role in the course
   */
  public String getModifierRole()
  {
    return modifierRole;
  }
  
  /**
   * @param roleIndentifer modifier's role in the course
   */
  public void setModifierRole(String roleIndentifer)
  {
    this.modifierRole = roleIndentifer;
  }
  
  /**
   * Get the modifier's IP address
   * @return the modifier's IP address
   */
  @Length(max = 15, message = "grade.history.validation.modifier.ipaddress.length")
  public String getModifierIpAddress()
  {
    return ifNullEmptyString( modifierIpAddress );
  }
  
  /**
   * Set the modifier's IP address
   * @param modifierIpAddress the modifier's IP address
   */
  public void setModifierIpAddress(String modifierIpAddress)
  {
    this.modifierIpAddress = modifierIpAddress;
  }

  /**
   * Get the score for this attempt. If null, then the score was never set.
   * @return The score for this attempt.
   */
  @Length(max = 32, message = "grade.history.validation.grade.length")
  public String getScore()
  {
    return score;
  }
  
  /**
   * Set the score for this attempt.
   * @param score The score for this attempt.
   */
  public void setScore(String score)
  {
    this.score = score;
  }
  
  /**
   * Get when the grade history entry was logged.
   * @return when the grade history entry was logged.
   */
  public Calendar getDateLogged() 
  {
    return dateLogged;
  }
  
  /**
   * Set when the grade history entry was logged.
   * @param dateLogged When the grade history entry was logged.
   */
  public void setDateLogged(Calendar dateLogged)
  {
    this.dateLogged = dateLogged;
  }
  
  /**
   * Used by the comment, modifier and IP getters so display code never receives null from them.
   */
  private String ifNullEmptyString(String str)
  {
    if(str == null)
    {
      return "";
    }
    return str;
  }
  
  public String toString()
  {
    // The ids and attempt date are null-guarded because they are dereferenced. A null
    // gradableItemId prints as "null" through string concatenation. Comments and IP print "" when
    // null, because their getters substitute it.
    return super.toString()
    + "\n    UserId: " + (null == userId ? "<NULL>" : this.getUserId().getExternalString())
    + "\n    firstname: " + this.getFirstname()
    + "\n    lastname: " + this.getLastname()
    + "\n    gradableItemId: " + this.getGradableItemId()
    + "\n    instructorComment: " + this.getInstructorComment()
    + "\n    forStudentComment: " + this.getForStudentComment()
    + "\n    modifierId: " + (null == modifierId ? "<NULL>" : modifierId.getExternalString())
    + "\n    modifierIpAddress: " + this.getModifierIpAddress()
    + "\n    attemptCreationDate: " + (null == attemptCreationDate ? "<NULL>" : DateFormat.getInstance().format(attemptCreationDate.getTime()));
  }

  /**
   * A longer key fails the 20-character check, which also bounds the message key that getScoreInfo
   * builds from it.
   */
  @Length(max = 20, message = "grade.history.validation.entry.key.length")
  public String getEventKey()
  {
    return eventKey;
  }

  public void setEventKey(String eventKey)
  {
    this.eventKey = eventKey;
  }
}
