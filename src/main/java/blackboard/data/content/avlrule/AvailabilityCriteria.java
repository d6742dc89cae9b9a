/*
 * Holds one condition of an availability rule as named entries in the inherited attribute store.
 * The condition has a rule id, a start and end date, a maximum and minimum score, a reviewed
 * content id, an outcome definition id and a rule type. Each getter and setter pair reads or
 * writes one named entry, so the key strings in the constructor, getters and setters must stay
 * identical. Subclasses only fix the rule type in their constructors, and nothing here checks that
 * the other fields suit that type.
 */
package blackboard.data.content.avlrule;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import java.util.Calendar;

public abstract class AvailabilityCriteria extends BbObject
{
  /**
   * Returned by getDataType for this class and for the criteria subclasses in this package, none
   * of which override it.
   */
  public static final DataType DATA_TYPE = new DataType(AvailabilityCriteria.class);

  /**
   * Seeds every key so each getter finds an entry from the start: ids begin as UNSET_ID, dates and
   * scores as null, and the type as DEFAULT until a subclass constructor overwrites it.
   */
  public AvailabilityCriteria()
  {
    _bbAttributes.setId("RuleId", Id.UNSET_ID);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setFloat("MaxScore", (Float)null);
    _bbAttributes.setFloat("MinScore", (Float)null);
    _bbAttributes.setId("ReviewedContentId", Id.UNSET_ID);
    _bbAttributes.setId("OutcomeDefinitionId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("RuleType", RuleType.DEFAULT);
  }

  public Id getRuleId()
  {
    // Ids are read through getSafeId, while the date and score getters below use the plain
    // getters.
    return _bbAttributes.getSafeId("RuleId");
  }

  public void setRuleId(Id value)
  {
    _bbAttributes.setId("RuleId", value);
  }

  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar("StartDate");
  }

  public void setStartDate(Calendar value)
  {
    _bbAttributes.setCalendar("StartDate", value);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar value)
  {
    _bbAttributes.setCalendar("EndDate", value);
  }

  public Float getMaxScore()
  {
    return _bbAttributes.getFloat("MaxScore");
  }

  public void setMaxScore(Float value)
  {
    _bbAttributes.setFloat("MaxScore", value);
  }

  public Float getMinScore()
  {
    return _bbAttributes.getFloat("MinScore");
  }

  public void setMinScore(Float value)
  {
    _bbAttributes.setFloat("MinScore", value);
  }

  public Id getReviewedContentId()
  {
    return _bbAttributes.getSafeId("ReviewedContentId");
  }

  public void setReviewedContentId(Id value)
  {
    _bbAttributes.setId("ReviewedContentId", value);
  }

  public Id getOutcomeDefinitionId()
  {
    return _bbAttributes.getSafeId("OutcomeDefinitionId");
  }

  public void setOutcomeDefinitionId(Id value)
  {
    _bbAttributes.setId("OutcomeDefinitionId", value);
  }

  public RuleType getRuleType()
  {
    // The cast is needed because the store hands back the base enum type; the value is a RuleType
    // when written through setRuleType or the constructor.
    return (RuleType)_bbAttributes.getBbEnum("RuleType");
  }

  public void setRuleType(RuleType value)
  {
    _bbAttributes.setBbEnum("RuleType", value);
  }
  /**
   * The constructor is private, so the six constants below are the only instances.
   */
  public static final class RuleType extends BbEnum
  {
    private RuleType(String name)
    {
      super(name);
    }
    public static final RuleType ACL = new RuleType("ACL");
    public static final RuleType CONTENT_REVIEWED = new RuleType("CONTENT_REVIEWED");
    public static final RuleType DATE_RANGE = new RuleType("DATE_RANGE");
    public static final RuleType GRADE_COMPLETED = new RuleType("GRADE_COMPLETED");
    public static final RuleType GRADE_RANGE = new RuleType("GRADE_RANGE");
    /**
     * DEFAULT is a separate instance registered through defineDefault, so it differs from each of
     * the five named kinds; a criterion whose type is never set reports DEFAULT.
     */
    public static final RuleType DEFAULT = (RuleType) defineDefault(new RuleType("DEFAULT"));
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
