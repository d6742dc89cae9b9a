package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A single attempt at an outcome.
 *
 */
public class Attempt
   extends BbObject implements IAttempt
{
  /**
   * AttemptType. 
   * 
   */
  public abstract static class AttemptType extends BbEnum
  {
    /**
     * The constructor is private, so the constants below are the only instances; each one is an
     * anonymous subclass because the class is abstract.
     */
    private AttemptType(String externalString)
    {
      super(externalString);
    }

    public static AttemptType[] getValues() 
    {
      return (AttemptType[])BbEnum.getValues(AttemptType.class);
    }

    /** Latest Attempt will be shown upon being accessed for grading */
    public final static AttemptType LASTATTEMPT = new AttemptType("L"){};
    /** First Attempt will be shown upon being accessed for grading */
    public final static AttemptType FIRSTATTEMPT = new AttemptType("F"){};
    /** Attempt with highest score will be shown upon being accessed for grading */
    public final static AttemptType HIGHESTATTEMPT = new AttemptType("H"){};
    /** Attempt with lowest score will be shown upon being accessed for grading */
    public final static AttemptType LOWESTATTEMPT = new AttemptType("W"){};
    /** Only attempts available till date is modeled, only last attempt is shown by date */
    public final static AttemptType BYDATE = new AttemptType("D"){};
  }

  /**
   * This is the bbType that internally represents All the bbAttributes.
   */
  public static final DataType DATA_TYPE=new DataType(Attempt.class);

  /**
   * The constructor.
   */
  public Attempt()
  {
    Calendar c = Calendar.getInstance();
    // Ids start as UNSET_ID rather than null, so callers can use isSet() without a null check, but
    // setResultObjectId(null) replaces this.
    _bbAttributes.setId("outcomeId", Id.UNSET_ID);
    _bbAttributes.setId("resultObjectId", Id.UNSET_ID);
    // All three dates share the same Calendar instance, so changing that object in place through
    // one getter alters all three dates.
    _bbAttributes.setCalendar("dateAttempted", c);
    _bbAttributes.setCalendar("dateCreated", c);
    _bbAttributes.setCalendar("dateModified", c);
    _bbAttributes.setFloat("score",0.0f);
    _bbAttributes.setString("grade",null);
    _bbAttributes.setBbEnum("status", Status.DEFAULT);
    _bbAttributes.setString(AttemptDef.S_COMMENTS, null);
    _bbAttributes.setFormattedText(AttemptDef.S_SUMISSION, null);
    _bbAttributes.setString(AttemptDef.I_COMMENTS, null);
    _bbAttributes.setBoolean("commentIsPublic", true); 
    _bbAttributes.setString(AttemptDef.I_NOTES, null);
    _bbAttributes.setString(AttemptDef.LINKREFID, null);
  }

  /**
   * Return the data type for this object.
   * @return The DataType for this class.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
    }

  /**
   * Get Outcome Id.
   *
   * @return the outcome id
   */
  public Id getOutcomeId()
  {
    return _bbAttributes.getId("outcomeId");
    }

  /**
   * Set Outcome Id.
   *
   * @param outcomeId outcome id
   */
  public void setOutcomeId(Id outcomeId)
  {
    _bbAttributes.setId("outcomeId",outcomeId );
    }

  /**
   * Get Result Object Id.
   *
   * @return the result object id
   */
  public Id getResultObjectId()
  {
    return _bbAttributes.getId("resultObjectId");
    }

  /**
   * Set Result Object Id.
   *
   * @param resultId result id
   */
  public void setResultObjectId(Id resultId)
  {
    _bbAttributes.setId("resultObjectId" ,resultId );
    }

  /**
   * Get Score.
   *
   * @return the Score
   */
  public float getScore()
  {
    return _bbAttributes.getSafeFloat("score");

  }

  /**
   * Set Score.
   *
   * @param score score
   */
  public void setScore(float score)
  {
    _bbAttributes.setFloat("score", score);
  }

  /**
   * Get Grade.
   *
   * @return the Grade
   */
  public String getGrade()
  {
    // Only COMPLETED and any status not listed below return the stored grade; the unfinished
    // states hide it as null and NEEDS_GRADING returns "!" whatever grade is stored.
    Status aStatus = getStatus();

    if (Status.NOT_ATTEMPTED == aStatus) return null;

    else if (Status.ABANDONED == aStatus) return null; 

    else if (Status.IN_PROGRESS == aStatus) return null; 

    else if (Status.SUSPENDED == aStatus) return null; 

    else if (Status.CANCELED == aStatus) return null; 

    else if (Status.NEEDS_GRADING == aStatus)  return "!"; 

    else if (Status.COMPLETED == aStatus)  
    {
      return(_bbAttributes.getSafeString("grade"));
    }
    return(_bbAttributes.getSafeString("grade"));
  }

  /**
   * Set Grade.
   *
   * @param grade grade
   */
  public void setGrade(String grade)
  {
    _bbAttributes.setString("grade" ,grade );
  }

  /**
   * Get Calendar.
   *
   * @return the Calender
   */
  public Calendar getAttemptedDate()
  {
    return _bbAttributes.getCalendar("dateAttempted");
    }

  /**
   * Set Calendar.
   *
   * @param attemptedDate attemptedDate
  */
  public void setAttemptedDate(Calendar attemptedDate)
  {
    _bbAttributes.setCalendar("dateAttempted", attemptedDate);
  }

  /**
   * Get Calendar.
   *
   * @return the Calender
   */
  public Calendar getDateCreated()
  {
    return _bbAttributes.getCalendar("dateCreated");
    }

  /**
   * Set Calendar.
   *
   * @param dateCreated dateCreated
  */
  public void setDateCreated(Calendar dateCreated)
  {
    _bbAttributes.setCalendar("dateCreated", dateCreated);
  }

  /**
   * Get Calendar.
   *
   * @return the Calender
   */
  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar("dateModified");
    }

  /**
   * Set Calendar.
   *
   * @param dateModified dateModified
  */
  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar("dateModified", dateModified);
  }

  /**
   * Get Status.
   *
   * @return the status
   */
  public Status getStatus()
  {
    return (Status) _bbAttributes.getBbEnum("status");
  }

  /**
   * Set Status.
   *
   * @param status status
   */
  public void setStatus (Status status)
  {
    _bbAttributes.setBbEnum("status", status);
  }

  /**
   * Get Student Submission.
   *
   * @return the submission
   */
  public FormattedText getStudentSubmission()
  {
    return _bbAttributes.getFormattedText(AttemptDef.S_SUMISSION);

  }

  /**
   * Set Student Submission.
   *
   * @param str submission
   */
  public void setStudentSubmission(FormattedText str)
  {
    _bbAttributes.setFormattedText(AttemptDef.S_SUMISSION ,str );
  }

  /**
   * Get Student Comment.
   *
   * @return the comment
   */
  public String getStudentComments()
  {
    return _bbAttributes.getSafeString(AttemptDef.S_COMMENTS);

  }

  /**
   * Set Student Comment.
   *
   * @param str comment
   */
  public void setStudentComments(String str)
  {
     _bbAttributes.setString(AttemptDef.S_COMMENTS ,str );
  }

  /**
   * Get Instructor Comment.
   *
   * @return the comment
   */
  public String getInstructorComments()
  {
    return _bbAttributes.getSafeString(AttemptDef.I_COMMENTS);
  }

  /**
   * Set Instructor Comment.
   *
   * @param str comment
   */
  public void setInstructorComments(String str)
  {
     _bbAttributes.setString(AttemptDef.I_COMMENTS ,str );
  }

  /**
   * Get Instructor Notes.
   *
   * @return the Notes
   */
  public String getInstructorNotes()
  {
    return _bbAttributes.getSafeString(AttemptDef.I_NOTES);
  }

  /**
   * Set Instructor Notes.
   *
   * @param str notes
   */
  public void setInstructorNotes(String str)
  {
     _bbAttributes.setString(AttemptDef.I_NOTES ,str );
  }

  /**
   * Get Link Reference Id.
   *
   * @return the LinkRefId
   */
  public String getLinkRefId()
  {
    // This uses the plain getter, unlike the other string fields, so an unset link reference comes
    // back as null; Score relies on that null check to tell an external attempt from no attempt.
    return _bbAttributes.getString(AttemptDef.LINKREFID);
  }

  /**
   * Set Link Reference Id.
   *
   * @param linkRefId linkRefId
   */
  public void setLinkRefId(String linkRefId)
  {
    _bbAttributes.setString(AttemptDef.LINKREFID, linkRefId);
  }

  /**
   * Method Use to control the visibility of the instructor comment 
   * for a particular attempt for a student.
   * @param isPublic
   */

  public void setCommentIsPublic( boolean isPublic)
  {
    _bbAttributes.setBoolean("commentIsPublic", isPublic);
  }
  /**
   * 
   * Used to find out whether the comment made by instruction or staff for an attempt is visible to student.
   * @return whether the comment is visible to the student
   */
  public boolean getCommentIsPublic()
  {
    return _bbAttributes.getBoolean("commentIsPublic");
  }
 }
