package blackboard.data.gradebook;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.PlatformUtil;

import java.util.Calendar;

/**
 * A student's score for a line item.
 *
 */
public class Score extends BbObject
{
  /* members */
  
  /** The internal Blackboard type. */
  public final static DataType SCORE_DATA_TYPE = new DataType(Score.class);

  /** The outcome instance behind this score */
  private Outcome _outcome = null;
  /** the score's location */
  private AttemptLocation _attemptLocation = AttemptLocation.UNSET;
    
  
  /** The default resource bundle manager */
  private static BundleManager _bundleManager = BundleManagerFactory.getInstance(); 
  
  /** 
   * Creates an instance of this score from an internal outcome object.
   * 
   */
  public Score(Outcome outcome)
  {
    // The outcome is held by reference, not copied, so every change made through this score writes
    // straight into the given outcome.
    _outcome = outcome;
  }
  
  
  /**
   * The default constructor for this object. This constructor sets the internal
   * instance of the Outcome implementation class as well.
   */
  public Score ()
  {
    _outcome = new Outcome();
  }


  /* public methods */

  /**
   * Get the ID of the score.
   * 
   * 
   * @return The ID of the score.
   */
  public Id getId()
  {
    return _outcome.getId();
  }
    
  /**
   * Return the internal representation of the Outcome. NOTE: This method does
   * not return a clone of the internal object.
   * 
   * @return internal Outcome
   */
  public Outcome getOutcome() {
    return(_outcome);
  }

  /**
   * Get the ID of the course membership associated with the score.
   * 
   * 
   * @return The ID of the course membership for the score.
   */
  public Id getCourseMembershipId()
  {
    return _outcome.getCourseMembershipId();
  }

  /**
   * Set the ID of the course membership associated with the score.
   * 
   * 
   * @param courseMembershipId The internal id of this scores course membership.
   */
  public void setCourseMembershipId(Id courseMembershipId)
  {
    _outcome.setCourseMembershipId(courseMembershipId);
  }


  /**
   * Get the ID of the line item associated with this score.
   * 
   * 
   * @return The ID of the line item.
   */
  public Id getLineitemId()
  {
    return _outcome.getOutcomeDefinitionId();
  }

  /**
   * Set the ID of the line item associated with this score.
   * 
   * 
   * @param lineitemId The ID of the lineitem.
   */
  public void setLineitemId(Id lineitemId)
  {
    _outcome.setOutcomeDefinitionId(lineitemId);
  }


  /**
   * Get the attempt id for this score. If there is no attempt, or the attempt location
   * is <code>UNSET</code>, this method returns null.
   * <p>
   * This is either the external string of an internal result object id or a foreign
   * link reference id, depending on the current attempt location.
   * 
   * 
   * @return The attempt id for this score.
   */
  public Object getAttemptId()
  {
    // Every attempt-related read and write in this class goes through the attempt chosen by the
    // outcome's aggregation model, so which attempt is touched depends on that model rather than
    // on insertion order.
    Attempt lastAttempt = (Attempt)  _outcome.getAttemptBasedOnAggregationModel();
    if (null == lastAttempt)
    {
      return null;
    }

    // The returned form follows the location field, which getAttemptLocation first refreshes from
    // the attempt's stored ids, so an id held by the attempt is returned even before any setter runs.
    getAttemptLocation();
    if (_attemptLocation == AttemptLocation.EXTERNAL) {
      return lastAttempt.getLinkRefId();
    } else if (_attemptLocation == AttemptLocation.INTERNAL) {
      // Internal ids come back as their external string, so the getter returns a String in both
      // locations while the setter expects an Id for INTERNAL.
      return lastAttempt.getResultObjectId().toExternalString();
    }

    return null;
  }
  
  /**
   * The <tt>attemptLocation</tt> value determines the form that the <tt>attemptIdObj</tt>
   * should take.
   * <p>If attempt location is <code>EXTERNAL</code>, <tt>attemptIdObj</tt> must be a <tt>String</tt>.
   * <p>If attempt location is <code>INTERNAL</code>, <tt>attemptIdObj</tt> must be an <tt>Id</tt>.
   * <p>
   * Any other combination clears the existing attempt id and throws an
   * <tt>IllegalArgumentException</tt>.
   * <p>
   * After setting the attempt id, the AttemptLocation will be set to the corresponding 
   * mapping as required by the <tt>attemptLocation</tt>, EXTERNAL to EXTERNAL and 
   * INTERNAL to INTERNAL.
   * 
   */
  public void setAttemptId(Object attemptIdObj, AttemptLocation attemptLocation)
  {
    if (attemptLocation == AttemptLocation.EXTERNAL && 
         attemptIdObj instanceof String)
    {
      setExternalAttemptId((String) attemptIdObj);
    }
    else if (attemptLocation == AttemptLocation.INTERNAL &&
             attemptIdObj instanceof Id)
    {
      setInternalAttemptId((Id) attemptIdObj);
    }
    else
    {
      // The attempt is cleared before throwing, so a rejected call still wipes any previous id and
      // may have created an empty COMPLETED attempt.
      clearAttemptId();
      throw new IllegalArgumentException("The ID passed in does not conform to the standard " +
                                         "required for the attempt location supplied.");
    }
  }
  
  /**
   * @param attemptId attemptId
   */
  protected void setInternalAttemptId(Id attemptId) {
    // With no attempt yet, a COMPLETED attempt is created and attached so the id has somewhere to
    // live; the same pattern repeats in the other setters.
    Attempt lastAttempt = (Attempt)  _outcome.getAttemptBasedOnAggregationModel();
    if (null == lastAttempt)
    {
      lastAttempt = new Attempt();
      lastAttempt.setOutcomeId(_outcome.getId());
      lastAttempt.setStatus(IAttempt.Status.COMPLETED);
      _outcome.addAttempt(lastAttempt);
    }
    
    lastAttempt.setResultObjectId(attemptId);
    // Only one of the two ids is kept at a time; clearing the link reference keeps
    // getAttemptLocation from reading a stale EXTERNAL id.
    lastAttempt.setLinkRefId(null);
    setAttemptLocation(AttemptLocation.INTERNAL);
  }

  /**
   * @param attemptId attemptId
   */
  protected void setExternalAttemptId(String attemptId) {
    Attempt lastAttempt = (Attempt)  _outcome.getAttemptBasedOnAggregationModel();
    if (null == lastAttempt)
    {
      lastAttempt = new Attempt();
      lastAttempt.setOutcomeId(_outcome.getId());
      lastAttempt.setStatus(IAttempt.Status.COMPLETED);
      _outcome.addAttempt(lastAttempt);
    }
    
    // The result object id is cleared first because getAttemptLocation checks it before the link
    // reference, so a leftover internal id would make the location read back as INTERNAL.
    lastAttempt.setResultObjectId(null);
    lastAttempt.setLinkRefId(attemptId);
    setAttemptLocation(AttemptLocation.EXTERNAL);
  }

  /**
   * Clears both attempt ids and resets the attempt location to <code>UNSET</code>.
   */
  protected void clearAttemptId() {
    // Even clearing creates an attempt when none exists, so calling this on a fresh score adds an
    // empty COMPLETED attempt to the outcome.
    Attempt lastAttempt = (Attempt)  _outcome.getAttemptBasedOnAggregationModel();
    if (null == lastAttempt)
    {
      lastAttempt = new Attempt();
      lastAttempt.setOutcomeId(_outcome.getId());
      lastAttempt.setStatus(IAttempt.Status.COMPLETED);
      _outcome.addAttempt(lastAttempt);
    }
    
    lastAttempt.setResultObjectId(null);
    lastAttempt.setLinkRefId(null);
    setAttemptLocation(AttemptLocation.UNSET);
  }


  /**
   * Get the attempt location for this score.
   * 
   * 
   * @return The attempt location for this score.
   */
  public AttemptLocation getAttemptLocation()
  {
   
    Attempt lastAttempt = (Attempt)  _outcome.getAttemptBasedOnAggregationModel();

    // The location is recomputed from the stored ids, with the internal id taking precedence; if
    // the attempt holds neither id, the previously cached value is returned unchanged.
    if (null == lastAttempt)
    {
      // if no attempt, then no location set.
      setAttemptLocation(AttemptLocation.UNSET);
    }
    else if (null != lastAttempt.getResultObjectId())
    {
      setAttemptLocation(AttemptLocation.INTERNAL);
    }
    else if (null != lastAttempt.getLinkRefId())
    {
      setAttemptLocation(AttemptLocation.EXTERNAL);
    }

    return _attemptLocation;
  }
  
  /**
   * Set the attempt location for this score.
   * 
   * 
   * @param attemptLocation An internal representation of the location of the attempt - either an
   * internal bbObject represented by a content Id or an external object represented by an Id.
   */
  protected void setAttemptLocation(AttemptLocation attemptLocation)
  {
    this._attemptLocation = attemptLocation;
  }


  /**
   * Get the grade associated with this score.
   * 
   * 
   * @return The grade value associated with this score.
   */
  public String getGrade()
  {
    return _outcome.getGrade();
  }

  /**
   * Set the grade for this score.
   * 
   */
  public void setGrade (String strGrade)
  {
    
    // Grades are written to the aggregation-model attempt, while getGrade reads from the outcome,
    // so the value read back depends on how the outcome derives its grade.
    Attempt lastAttempt = (Attempt) _outcome.getAttemptBasedOnAggregationModel();
    if (null == lastAttempt)
    {
      lastAttempt = new Attempt();
      lastAttempt.setOutcomeId(_outcome.getId());
      lastAttempt.setStatus(IAttempt.Status.COMPLETED);
      _outcome.addAttempt(lastAttempt);
    }

    try
    {
      lastAttempt.setGrade(strGrade);
      // The grade is stored as text first; a numeric grade such as "87.5" also sets the score to
      // 87.5, while a non-numeric grade such as "A" sets it to 0.
      float score = Float.parseFloat(strGrade);
      lastAttempt.setScore(score);
    }
    catch (NumberFormatException nfe)
    {
      // A null grade throws NullPointerException from parseFloat, which this catch does not
      // handle, after the grade itself has already been stored.
      lastAttempt.setScore(0);
    }
  }

  /**
   * Get the date added of the score.
   * 
   * 
   * @return The date this score was added.
   */
  public Calendar getDateAdded()
  {
    Attempt lastAttempt = (Attempt) _outcome.getAttemptBasedOnAggregationModel();
    if (lastAttempt != null)
    {
      return lastAttempt.getDateCreated();
    }
    else
    {
      return null;
    }
  }

  /**
   * Set the date the score was added.
   * 
   */
  public void setDateAdded()
  {
    setDateAdded(Calendar.getInstance());
  }

  /**
   * Set the date the score was added.
   * 
   */
  public void setDateAdded (Calendar cDateAdded)
  {
    // With no attempt, this silently does nothing; unlike the id and grade setters, it never
    // creates one.
    Attempt lastAttempt = (Attempt) _outcome.getAttemptBasedOnAggregationModel();
    if (lastAttempt != null)
    {
      lastAttempt.setDateCreated(cDateAdded);
    }
  }



  /**
   * Get the date the score was changed.
   * 
   * 
   * @return The date this score was changed.
   */
  public Calendar getDateChanged()
  {
    Attempt lastAttempt = (Attempt) _outcome.getAttemptBasedOnAggregationModel();
    if (lastAttempt != null)
    {
      return lastAttempt.getDateModified();
    }
    else
    {
      return null;
    }
  }

  /**
   * Set the date the score was changed.
   * 
   */
  public void setDateChanged()
  {
    setDateChanged(Calendar.getInstance());
  }

  /**
   * Set the date the score was changed.
   * 
   */
  public void setDateChanged (Calendar cDateChanged)
  {
    Attempt lastAttempt = (Attempt) _outcome.getAttemptBasedOnAggregationModel();
    if (lastAttempt != null)
    {
      lastAttempt.setDateModified(cDateChanged);
    }
  }


  /**
   * Return the DataType for this object.
   * 
   * @return The data type.
   */
  public DataType getDataType()
  {
    return SCORE_DATA_TYPE;
  }





  /**
   * Return the string representation of this object.
   * 
   * @return The String.
   */
  public String toString()
  {
    BbResourceBundle bundle = _bundleManager.getBundle("gradebook");
    String cmemberLabel = bundle.getString("Outcome.Score.courseMembership");
    String itemLabel = bundle.getString("Outcome.Score.lineItem");
    String attemptLabel = bundle.getString("Outcome.Score.attempt");
    String gradeLabel = bundle.getString("Outcome.Grade");

    // The labels come from the gradebook bundle, so the text output depends on the platform
    // locale.
    StringBuilder strMessage = new StringBuilder(super.toString()); 
    String strLineSep = PlatformUtil.EOL();
    strMessage.append(cmemberLabel  + ": " + getCourseMembershipId() + strLineSep);
    strMessage.append(itemLabel     + ": " + getLineitemId()         + strLineSep);
    strMessage.append(attemptLabel  + ": " + getAttemptId()          + strLineSep);
    strMessage.append(gradeLabel    + ": " + getGrade()              + strLineSep);
    return strMessage.toString();
  }


  /**
   * {@inheritDoc}
   * @see blackboard.persist.IdentifiableObject#validate()
   */
  public void validate() 
     throws ValidationException
  { 
    ValidationException ve = new ValidationException();
    BbResourceBundle bundle = _bundleManager.getBundle("gradebook");

    // Both ids are checked before throwing so that all missing fields are reported together in one
    // exception.
    if (!getCourseMembershipId().isSet())
    {
      ve.addWarning(new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), 
                                          bundle.getString("Outcome.Score.cMember.validation")));
    }

    if (!getLineitemId().isSet())
    {
      ve.addWarning(new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), 
                                          bundle.getString("Outcome.Score.lineItem.validation")));
    }

    if (ve.getWarnings().size() > 0)
    {
      throw(ve);
    }
  }

  /**
   * This is a mutually exclusive location of attempt that can be set.
   * <br>Values are <code>INTERNAL</code>, <code>EXTERNAL</code>, and <code>UNSET</code>. The
   * semantics of attemptLocation are:
   * <br><code>INTERNAL</code> - The attempt is stored as an internal Blackboard object.
   * <br><code>EXTERNAL</code> - The attempt is represented by an external foreign key.
   * <br><code>UNSET</code> - The attempt has no location.
   * 
   */
  public final static class AttemptLocation
  {
    /**
     * Row from external app, foreign key.
     */
    public static final AttemptLocation EXTERNAL = new AttemptLocation();

    /**
     * Single resource within Blackboard Learn, content ID.
     */
    public static final AttemptLocation INTERNAL = new AttemptLocation();

    /**
     * Unattached score.
     */
    public static final AttemptLocation UNSET = new AttemptLocation();
    
    /**
     * Private default constructor for enum.
     */
    private AttemptLocation() 
    {
      // nothing.
    }
  }  
}
