package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.BbLabeledEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gradebook column: attributes live in _bbAttributes, while the category, scale and outcomes are
 * held here as loaded objects alongside their ids.
 */
public class OutcomeDefinition
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinition.class);
  private OutcomeDefinitionCategory _category = null;
  private OutcomeDefinitionScale _scale = null;
  private final List<Outcome> _outcomes = new ArrayList<Outcome>();
  /**
   * Kept in step with _outcomes by addOutcome and both setOutcomes overloads; a repeated course
   * membership id leaves both entries in the list, but the map keeps only the later one.
   */
  private final Map<Id, Outcome> _outcomeCourseMembershipMap = new HashMap<Id, Outcome>();
  /**
   * When false, getOutcomes never queries the database and an empty list stays empty.
   */
  private boolean _lazyLoad = true;
  private final BbLocale _locale = LocaleManagerFactory.getInstance().getLocale();
  private final BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("gradebook");

  /**
   * Default constructor
   * 
   * All default object properties and relationships should be set and/or 
   * instantiated here. Call super() first, then set the _bbAttributes.
   */
  public OutcomeDefinition()
  {
    super();
    _bbAttributes.setId("courseId", Id.UNSET_ID);
    _bbAttributes.setId("categoryId", Id.UNSET_ID);
    _bbAttributes.setId("scaleId", Id.UNSET_ID);
    _bbAttributes.setString("title", null);
    _bbAttributes.setString("description", null);
    _bbAttributes.setInteger("position", null);
    _bbAttributes.setCalendar("date", null);
    _bbAttributes.setString("linkId", null);
    _bbAttributes.setBoolean("isVisible", true);
    _bbAttributes.setFloat("possible", 0.0f);
    _bbAttributes.setFloat("weight", 0.0f);
    // DEFAULT is NON_CALCULATED, so a new definition uses its stored title until the calculation
    // type is changed.
    _bbAttributes.setBbEnum("calculationType", CalculationType.DEFAULT);
    _bbAttributes.setBoolean("isScorable", true);
    _bbAttributes.setBoolean("isHideAttempt", false);
    _bbAttributes.setCalendar("dateCreated", Calendar.getInstance());
    _bbAttributes.setCalendar("dateModified", Calendar.getInstance());
    _bbAttributes.setId("asiObjectId", Id.UNSET_ID);
    _bbAttributes.setId("contentId", Id.UNSET_ID);
    _bbAttributes.setString("handlerUrl", null);
    _bbAttributes.setString("analysisUrl", null);
    _bbAttributes.setString("scoreProviderHandle", null);
    _bbAttributes.setBoolean("ignoreUnscoredAttempts", false);
    _bbAttributes.setBbEnum("aggregationModel", AggregationModel.DEFAULT);
    _bbAttributes.setBoolean("deleted_ind", false);
    _bbAttributes.setInteger("multiple_attempts", 1);
  }

  /**
   * Returns the data type for this persistent object
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Returns the course id of this persistent object
   */
  public Id getCourseId()
  {
    return _bbAttributes.getId("courseId");
  }

  /**
   * Sets the course id for this persistent object
   */
  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("courseId", courseId);
  } 

  /**
   * Gets the category id for this persistent object
   */
  public Id getCategoryId()
  {
    return _bbAttributes.getId("categoryId");
  }

  /**
   * Sets the category id of this persistent object
   */
  public void setCategoryId(Id categoryId)
  {
    _bbAttributes.setId("categoryId", categoryId);
  }

  /**
   * Gets the scale id for this persistent object
   */
  public Id getScaleId()
  {
    return _bbAttributes.getId("scaleId");
  }

  /**
   * Sets the scale id of this persistent object
   */
  public void setScaleId(Id scaleId)
  {
    _bbAttributes.setId("scaleId", scaleId);
  }
  
  /**
   * Gets the ASI data id for this persistent object
   */
  public Id getAsiDataId()
  {
    return _bbAttributes.getId("asiObjectId");
  }

  /**
   * Sets the ASI data id of this persistent object
   */
  public void setAsiDataId(Id asiDataId)
  {
    _bbAttributes.setId("asiObjectId", asiDataId);
  }
  
  /**
   * Gets the content id for this persistent object
   */
  public Id getContentId()
  {
    return _bbAttributes.getId("contentId");
  }

  /**
   * Sets the content id of this persistent object
   */
  public void setContentId(Id contentId)
  {
    _bbAttributes.setId("contentId", contentId);
  }

  /**
   * Calculated columns return a bundle key chosen by calculation type and ignoreUnscoredAttempts,
   * never the stored title. A non-calculated column returns the stored title, with null turned
   * into a string by getSafeString.
   */
  public String getPersistentTitle()
  {
    String title = "";
    if (isCalculated()) {
      if (isIgnoreUnscoredAttempts()) {
        // Any calculated type other than WEIGHTED_TOTAL, including TOTAL, falls through to the
        // plain total keys.
        if (isWeightedTotal()) {
          title = "OutcomeDefinition.RunningWeightedTotal.title";
        }
        else {
          title = "OutcomeDefinition.RunningTotal.title";
        }
      }
      else {
        if (isWeightedTotal()) {
          title = "OutcomeDefinition.WeightedTotal.title";
        }
        else {
        title = "OutcomeDefinition.Total.title";
        }
      }
    } else {
      title = _bbAttributes.getSafeString("title");
    }
    return title;
  }
  /**
   * Gets the title for this persistent object
   */
  public String getTitle()
  {
    // The persistent title is passed to the bundle as a key, so calculated columns come back
    // localized, and stored titles come back through the bundle's default handling.
    return _bundle.getStringWithDefault(getPersistentTitle());
  }

  /**
   * Sets the title of this persistent object
   */
  public void setTitle(String title)
  {
    _bbAttributes.setString("title", title);
  }

  /**
   * Gets the non-localized description for this persistent object.
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getString("description");
  }

  /**
   * Gets the description for this persistent object.
   */
  public String getDescription()
  {
    // Same lookup as getTitle, using the stored description as the key; there is no calculated
    // branch here.
    return _bundle.getStringWithDefault(getPersistentDescription());
  }

  /**
   * Sets the description of this persistent object
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString("description", description);
  }

  /**
   * Gets the position for this persistent object
   */
  public int getPosition()
  {
    // "position" starts out null, so this unboxing throws NullPointerException until setPosition
    // has been called or the value has been loaded.
    return _bbAttributes.getInteger("position");
  }

  /**
   * Sets the position of this persistent object
   */
  public void setPosition(int position)
  {
    _bbAttributes.setInteger("position", position);
  }

  /**
   * Get number of attempts allowed
   * @return multiple attempts int
   */
  public int getMultipleAttempts() {
    return _bbAttributes.getInteger("multiple_attempts");
  }

  /**
   * Set number of attempts allowed
   * @param multipleAttempts number of allowed attempts
   */
  public void setMultipleAttempts(int multipleAttempts) {
    _bbAttributes.setInteger("multiple_attempts", multipleAttempts);
  }

  /**
   * Gets the Aggregation Model for this persistent object
   */
  public AggregationModel getAggregationModel()
  {
    return (AggregationModel)_bbAttributes.getBbEnum("aggregationModel");
  }

  /**
   * Sets the Aggregation Model for this persistent object
   */
  public void setAggregationModel(AggregationModel aggregationModel)
  {
    _bbAttributes.setBbEnum("aggregationModel", aggregationModel);
  }
  
  /**
   * Gets the due date for this persistent object
   */
  public Calendar getDueDate()
  {
    return _bbAttributes.getCalendar("date");
  }

  /**
   * Get the simple due date
   * @return String short formatted due date, or null if none is set
   */
  public String getSimpleDueDate() {
    // Stays null and is returned when no due date is set.
    String calendarDate = null;
    if (getDueDate() != null) {
      return _locale.formatDate(getDueDate().getTime(), BbLocale.Date.SHORT);
    }
    return calendarDate;
  }

  /**
   * Checks whether a due date is set
   */
  public boolean isDueDateInUse() {
    return (getDueDate() != null);
  }

  /**
   * Sets the due date of this persistent object
   */
  public void setDueDate(Calendar dueDate)
  {
    _bbAttributes.setCalendar("date", dueDate);
  }

  /**
   * Gets the handler URL for this persistent object
   */
  public String getHandlerUrl()
  {
    return _bbAttributes.getString("handlerUrl");
  }

  /**
   * Sets the handler URL of this persistent object
   */
  public void setHandlerUrl(String handler)
  {
    _bbAttributes.setString("handlerUrl", handler);
  }

  /**
   * Gets the analysis URL for this persistent object
   */
  public String getAnalysisUrl()
  {
    return _bbAttributes.getString("analysisUrl");
  }

  /**
   * Sets the analysis URL of this persistent object
   */
  public void setAnalysisUrl(String analysisUrl)
  {
    _bbAttributes.setString("analysisUrl", analysisUrl);
  }
  
  /**
   * Gets the score provider handle for this persistent object
   */
  public String getScoreProviderHandle()
  {
    return _bbAttributes.getSafeString("scoreProviderHandle");
  }

  /**
   * Sets the score provider handle of this persistent object
   */
  public void setScoreProviderHandle(String handle)
  {
    _bbAttributes.setString("scoreProviderHandle", handle);
  }
  

  /**
   * Gets the link id for this persistent object
   */
  public String getLinkId()
  {
    return _bbAttributes.getString("linkId");
  }

  /**
   * Sets the link id of this persistent object
   */
  public void setLinkId(String linkId)
  {
    _bbAttributes.setString("linkId", linkId);
  }

  /**
   * Gets the visible flag for this persistent object
   */
  public boolean isVisible()
  {
    return _bbAttributes.getBoolean("isVisible");
  }

  /**
   * Sets the visible flag of this persistent object
   */
  public void setVisible(boolean isVisible)
  {
    _bbAttributes.setBoolean("isVisible", isVisible);
  }

  /**
   * Gets the hide attempt flag for this persistent object
   */
  public boolean getHideAttempt()
  {
    return _bbAttributes.getBoolean("isHideAttempt");
  }

  /**
   * Sets the hide attempt flag of this persistent object
   */
  public void setHideAttempt(boolean showAttempt)
  {
    _bbAttributes.setBoolean("isHideAttempt", showAttempt);
  }

  /**
   * Gets the possible for this persistent object
   */
  public float getPossible()
  {
    return _bbAttributes.getSafeFloat("possible");
  }

  /**
   * Sets the possible of this persistent object
   */
  public void setPossible(float possible)
  {
    _bbAttributes.setFloat("possible", possible);
  }

  /**
   * Gets the weight for this persistent object
   */
  public float getWeight()
  {
    return _bbAttributes.getSafeFloat("weight");
  }

  /**
   * Sets the weight of this persistent object
   */
  public void setWeight(float weight)
  {
    _bbAttributes.setFloat("weight", weight);
  }

  /**
   * Gets the date created for this persistent object
   */
  public Calendar getDateCreated()
  {
    return _bbAttributes.getCalendar("dateCreated");
  }

  /**
   * Get the date to display on the student grades page.
   * @return String Date created
   */
  public String getSimpleDateCreated() {
    // With no creation date, the common hyphen separator is shown in place of a date.
    if (null == getDateCreated()) {
      return BundleManagerFactory.getInstance()
          .getBundle("common").getString("common.separator.hyphen");
    } else {
      return _locale.formatDate(getDateCreated().getTime(), BbLocale.Date.SHORT);
    }
  }

  /**
   * Sets the date created of this persistent object.
   */
  public void setDateCreated(Calendar dateCreated)
  {
    _bbAttributes.setCalendar("dateCreated", dateCreated);
  }

  /**
   * Gets the date modified for this persistent object
   */
  public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar("dateModified");
  }

  /**
   * Sets the date modified of this persistent object
   */
  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar("dateModified", dateModified);
  }
  
  /**
   * Gets if the item is scorable or not
   */
  public boolean isScorable()
	  {
	    return _bbAttributes.getBoolean("isScorable");
	  }
  
  /**
   * Reads the Boolean with a null check, so a missing stored value counts as false.
   */
  public boolean isIgnoreUnscoredAttempts()
  {
	  boolean isIgnoreUnscoredAttempts = false;
	  Boolean b = _bbAttributes.getBoolean("ignoreUnscoredAttempts");
	  if (b != null){
		  isIgnoreUnscoredAttempts =  b.booleanValue();
	  }
	  return isIgnoreUnscoredAttempts;
  }
  
  public  void setIgnoreUnscoredAttempts(boolean value)
  {
	   _bbAttributes.setBoolean("ignoreUnscoredAttempts", value);
  }

  public boolean isCalculated() {
      return getCalculationType() != CalculationType.NON_CALCULATED ;
  }

  public boolean isTotal() {
       return getCalculationType() == CalculationType.TOTAL;
  }

  public boolean isWeightedTotal() {
       return getCalculationType() == CalculationType.WEIGHTED_TOTAL;
  }
  
  public CalculationType getCalculationType()
  {
      return (CalculationType)_bbAttributes.getBbEnum("calculationType");
  }
  
  public void setCalculationType(CalculationType calculationType) {
      _bbAttributes.setBbEnum("calculationType",calculationType);
  }

  /**
   * Sets the is scorable of this persistent object
   */
  public void setScorable(boolean isScorable)
  {
    _bbAttributes.setBoolean("isScorable", isScorable);
  }

  /**
   * Gets the outcome category for this persistent object
   */
  public OutcomeDefinitionCategory getCategory()
  {
    Id categoryId = getCategoryId();
    // Reloads when nothing is cached or the cached category's id no longer matches categoryId, so
    // setCategoryId on its own is enough to switch categories. An unset id is not null and still
    // leads to a load.
    if((_category == null && categoryId != null) || (_category != null && categoryId != null && !categoryId.equals(_category.getId())))
    {
      try
      {
        OutcomeDefinitionCategoryDbLoader categoryLoader = OutcomeDefinitionCategoryDbLoader.Default.getInstance();
        OutcomeDefinitionCategory category = categoryLoader.loadById(categoryId);
        setCategory(category);
      }
      catch(PersistenceException e)
      {
        // Wrapped unchecked so the getter keeps a signature with no checked exceptions.
        throw new RuntimeException(e);
      }    
    }
    return _category;
  }

  /**
   * Sets the outcome category of this persistent object
   */
  public void setCategory(OutcomeDefinitionCategory category)
  {
    // Throws NullPointerException on null; the id and the object are changed together so the check
    // in getCategory stays consistent.
    setCategoryId(category.getId());
    _category = category;
  }

  /**
   * Gets the outcome scale of this persistent object
   */
  public OutcomeDefinitionScale getScale()
  {
    Id scaleId = getScaleId();
    // Unlike getCategory, a cached scale is not reloaded after setScaleId changes the id; only
    // setScale replaces it.
    if(_scale == null && scaleId != null)
    {
      try
      {
        OutcomeDefinitionScaleDbLoader scaleLoader = OutcomeDefinitionScaleDbLoader.Default.getInstance();
        OutcomeDefinitionScale scale = scaleLoader.loadById(scaleId);
        setScale(scale);
      }
      catch(PersistenceException e)
      {
        throw new RuntimeException(e);
      }    
    }
    return _scale;
  }

  /**
   * Sets the outcome scale of this persistent object
   */
  public void setScale(OutcomeDefinitionScale scale)
  {
    // Throws NullPointerException on null, like setCategory.
    setScaleId(scale.getId());
    _scale = scale;
  }

  /**
   * Returns a single outcome associated with the outcome definition and course
   * membership
   * @deprecated Use {@link #findOutcome(Id)} instead - throws NoSuchOutcomeException if outcome does not exist
   */
  @Deprecated
  public Outcome getOutcome(Id courseMembershipId)
      throws NoSuchOutcomeException
  {
    return findOutcome(courseMembershipId);
  }

  public Outcome findOutcome(Id courseMembershipId)
      throws NoSuchOutcomeException
  {
    // Looks up by course membership id; only outcomes already added or loaded are found, since
    // this never triggers the lazy load.
    Outcome outcome = _outcomeCourseMembershipMap.get(courseMembershipId);
    if(outcome == null){
      throw new NoSuchOutcomeException("No outcome exists for this user and this item.");
    }
    return outcome;
  }

  /**
   * Adds an outcome to this persistent object
   */
  public void addOutcome(Outcome outcome)
  {
    _outcomes.add(outcome);
    _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
  }

  /**
   * Returns an outcome associated with the outcome definition
   */
  public Outcome getOutcome(int index)
  {
    return _outcomes.get(index);
  }

  /**
   * Returns the outcomes associated with the outcome definition, lazily
   * loading them if none are present yet
   * @param onlyStudents whether loading is limited to student outcomes
   */
  public Outcome[] getOutcomes(boolean onlyStudents)
  {
    // An empty list is taken to mean "not loaded yet", so a definition with no outcomes queries
    // again on every call while lazy loading is on. onlyStudents is used only on the call that
    // does the loading.
    if(_outcomes.size() == 0)
    {
      try
      {
        if (_lazyLoad)
        {
          OutcomeDbLoader outcomeLoader = OutcomeDbLoader.Default.getInstance();
          List<Outcome> outcomes = outcomeLoader.loadByOutcomeDefinitionIdOnlyStudents(getId(), onlyStudents);
          setOutcomes(outcomes);
        }
      }
      catch(PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
    // Returns a new array each time; changes to it do not affect _outcomes.
    return _outcomes.toArray(new Outcome[getOutcomeCount()]);
  }

  /**
   * Returns the outcomes associated with the outcome definition
   */
  public Outcome[] getOutcomes()
  {
    return getOutcomes(false);
  }

  /**
   * Returns the number of outcomes in this object
   */
  public int getOutcomeCount()
  {
    return _outcomes.size();
  }
  /**
   * Set the outcomes of this object
   */
  public void setOutcomes(Outcome[] outcomes)
  {
    // Replaces everything rather than merging; the map is rebuilt from the new outcomes.
    _outcomes.clear();
    _outcomes.addAll(Arrays.asList(outcomes));
    _outcomeCourseMembershipMap.clear();
    for(Outcome outcome : outcomes)
    {
      _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
    }
  }
  /**
   * Set the outcomes of this object
   */
  public void setOutcomes(List<Outcome> outcomes)
  {
    _outcomes.clear();
    _outcomes.addAll(outcomes);
    _outcomeCourseMembershipMap.clear();
    for(Outcome outcome : outcomes)
    {
      _outcomeCourseMembershipMap.put(outcome.getCourseMembershipId(), outcome);
    }
  }

  /**
   * Turns off lazy loading of outcome objects.
   */
  public void dontLazyLoad()
  {
    _lazyLoad = false;
  }

  /**
   * Gets the date added for this persistent object
   */
  public Calendar getDateAdded()
  {
    return _bbAttributes.getCalendar("dateAdded");
  }

  /**
   * Sets the date added of this persistent object
   */
  public void setDateAdded(Calendar dateAdded)
  {
    _bbAttributes.setCalendar("dateAdded", dateAdded);
  }

  /**
   * Set flag for physical deletes
   * @param deleteInd flag for deletes
   */
  public void setDeleteInd(boolean deleteInd) {
    _bbAttributes.setBoolean("deleted_ind", deleteInd);
  }

  /**
   * Performs data validation for this persistent object.
   */
  @Override
  public void validate()
      throws ValidationException
  {
    super.validate();
    // Checks the localized title, so a calculated column passes even when its stored title is
    // null.
    if (StringUtil.isEmpty(getTitle())) {
      throw new ValidationException("Title property is required.");
    }
  }
  
  public static  abstract class AggregationModel extends BbLabeledEnum {
    private static final long serialVersionUID = -2643705654069891623L;
    private final String _bundleName = "gradebook";
    /**
     * Gets the value that identifies the string resource bundle to be used for getting the display string that
     * corresponds to this constant.
     */
    @Override
    protected String getBundleName()
    {
      return _bundleName;
    }
    
    private AggregationModel(String name, String displayLabel) {
      super(name,displayLabel);
    }
    /**
     * Both methods assume a non-empty list. The sorting models throw IndexOutOfBoundsException on
     * an empty list, and AVERAGE divides by zero, which gives NaN as a float.
     */
    abstract float eval(List<Attempt> attempts);
    abstract Attempt evalAttempt(List<Attempt> attempts);
   
    public static final AggregationModel LAST = new AggregationModel("Last", "attempt.aggregation.model.last") {
       // Latest attempted date sorts first, so get(0) is the most recent attempt. Attempted dates
       // must not be null.
       Comparator<Attempt> c = new Comparator<Attempt>() {
         public int compare(Attempt a1, Attempt a2){
           int i = 0; 
           if (a1.getAttemptedDate().before(a2.getAttemptedDate())){
            i = 1;
           } else if (a1.getAttemptedDate().after(a2.getAttemptedDate())){
             i = -1;
           }
           return i;
         }
       };
       float eval(List<Attempt> attempts) {
         // Sorts a copy so the caller's list order is kept.
         List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
         Collections.sort(attemptsPrime,c);
         return attemptsPrime.get(0).getScore();
       }
       Attempt evalAttempt(List<Attempt> attempts) {
         List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
         Collections.sort(attemptsPrime,c);
         return attemptsPrime.get(0);
       }
    };
    public static final AggregationModel FIRST = new AggregationModel("First", "attempt.aggregation.model.first") {
      // Earliest attempted date sorts first.
      Comparator<Attempt> c = new Comparator<Attempt>() {
        public int compare(Attempt a1, Attempt a2){
          int i = 0; 
          if (a1.getAttemptedDate().before(a2.getAttemptedDate())){
           i = -1;
          } else if (a1.getAttemptedDate().after(a2.getAttemptedDate())){
            i = 1;
          }
          return i;
        }
      };
      float eval(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime,c);
        return attemptsPrime.get(0).getScore();
      }
      Attempt evalAttempt(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime,c);
        return attemptsPrime.get(0);
      }
    };
    public static final AggregationModel HIGHEST = new AggregationModel("Highest", "attempt.aggregation.model.highest") {
      // Descending by score; ties keep their input order because the sort is stable.
      Comparator<Attempt> c = new Comparator<Attempt>() {
        public int compare(Attempt a1, Attempt a2){
          int i = 0; 
          if (a1.getScore() < a2.getScore()){
           i = 1;
          } else if (a1.getScore() > a2.getScore()){
           i = -1;
          }
          return i;
        }
      };
      float eval(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime, c);
        return attemptsPrime.get(0).getScore();
      }
      Attempt evalAttempt(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime, c);
        return attemptsPrime.get(0);
      }
    };
    public static final AggregationModel LOWEST = new AggregationModel("Lowest", "attempt.aggregation.model.lowest") {
      // Ascending by score; ties keep their input order.
      Comparator<Attempt> c = new Comparator<Attempt>() {
        public int compare(Attempt a1, Attempt a2){
          int i = 0; 
          if (a1.getScore() > a2.getScore()){
           i = 1;
          } else if (a1.getScore() < a2.getScore()){
            i = -1;
          }
          return i;
        }
      };
      float eval(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime, c);
        return attemptsPrime.get(0).getScore();
      }
      Attempt evalAttempt(List<Attempt> attempts) {
        List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);
        Collections.sort(attemptsPrime, c);
        return attemptsPrime.get(0);
      }
    };
    public static final AggregationModel AVERAGE = new AggregationModel("Average", "attempt.aggregation.model.average") {
      // Arithmetic mean, e.g. scores 6, 8 and 10 give 24 / 3 = 8.0.
      float eval(List<Attempt> attempts) {
        float attemptSum = 0;
        for (Attempt attempt : attempts) {
          attemptSum += attempt.getScore();
        }
        float avg = attemptSum / attempts.size();
        return avg;
      }
      Attempt evalAttempt(List<Attempt> attempts) {
        // An average matches no single attempt, so callers get null here.
        return null;
      }

    };

    static public AggregationModel[] getValues() {
      return (AggregationModel[]) BbEnum.getValues(AggregationModel.class);
    }

    static public AggregationModel fromExternalString(String externalString)
      throws IllegalArgumentException
      {
        return (AggregationModel) BbEnum.fromExternalString(externalString, AggregationModel.class);
      }

    static public AggregationModel fromFieldName(String fieldName)
        throws IllegalArgumentException
    {
      return (AggregationModel) BbEnum.fromFieldName(fieldName, AggregationModel.class, true);
    }
    
    /**
     * New definitions use LAST unless another model is set.
     */
    public static final AggregationModel DEFAULT = LAST;

    
  }

  public static final class CalculationType
      extends BbEnum {

    public CalculationType(String name) {
      super(name);
    }

    public static final CalculationType NON_CALCULATED = new CalculationType("NON_CALCULATED");
    public static final CalculationType TOTAL = new CalculationType("TOTAL");
    public static final CalculationType WEIGHTED_TOTAL = new CalculationType("WEIGHTED_TOTAL");
    /**
     * defineDefault registers NON_CALCULATED as this enum's default and returns it.
     */
    public static final CalculationType DEFAULT = (CalculationType) defineDefault(NON_CALCULATED);

  }

}
