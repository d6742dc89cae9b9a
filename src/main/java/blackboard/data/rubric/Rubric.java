/*
 * Holds one rubric's header data as a mutable bean: the ids of its work context, course and
 * creator, its texts, version, scoring type, status, public and deleted flags, maximum value and
 * dates. Each field has a plain getter and setter with no checks, so a caller can store null into
 * any reference field. Type and Status each carry a dbValues array whose entries line up with
 * their constants by position.
 */
package blackboard.data.rubric;

import java.util.Calendar;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A rubric definition's header row (table rubric): title, owner, type and status.
 */
public class Rubric extends AbstractIdentifiable
{
  /**
   * One DataType instance built from Rubric.class, shared by every Rubric.
   */
  public static final DataType DATA_TYPE = new DataType(Rubric.class);

  /**
   * How the cells of a rubric are scored. dbValues holds the stored value of each constant, by
   * position.
   */
  public enum Type
  {
    /**
     * Keep this order in step with dbValues: NUMERIC pairs with index 0 and NONNUMERIC with index
     * 4, so a new constant needs its code at the same index there.
     */
    NUMERIC, NUMERIC_RANGE, PERCENTAGE, PERCENTAGE_RANGE, NONNUMERIC;

    public static String[] dbValues = { "N", "NR", "P", "PR", "NN" };
  }

  /**
   * Whether a rubric is still being drafted or is ready for use. dbValues by position.
   */
  public enum Status
  {
    /**
     * DRAFT sits at index 0 and COMPLETE at index 1, matching the two entries of dbValues below.
     */
    DRAFT, COMPLETE;

    public static String[] dbValues = { "D", "C" };
  }

  /**
   * The Id fields start as Id.UNSET_ID rather than null until a setter fills them.
   */
  private Id _workContextId = Id.UNSET_ID;
  private Id _courseId = Id.UNSET_ID;
  /**
   * The texts, version and maximum value default to an empty string or 0, so a new Rubric returns
   * non-null values until a setter stores null.
   */
  private String _title = "";
  private String _description = "";
  private String _contactName = "";
  private Integer _version = 0;
  private Id _creatorId = Id.UNSET_ID;
  /**
   * A new rubric starts as a NUMERIC DRAFT that is neither public nor deleted.
   */
  private Type _type = Type.NUMERIC;
  private Status _status = Status.DRAFT;
  private boolean _public = false;
  private boolean _deleted = false;
  private Integer _maxValue = 0;
  private String _keywords = "";
  /**
   * The two dates have no default and stay null until set.
   */
  private Calendar _creationDate;
  private Calendar _modifiedDate;

  public Id getWorkContextId()
  {
    return _workContextId;
  }

  public void setWorkContextId( Id workContextId )
  {
    _workContextId = workContextId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId( Id courseId )
  {
    _courseId = courseId;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle( String title )
  {
    _title = title;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }

  public String getContactName()
  {
    return _contactName;
  }

  public void setContactName( String contactName )
  {
    _contactName = contactName;
  }

  public Integer getVersion()
  {
    return _version;
  }

  public void setVersion( Integer version )
  {
    _version = version;
  }

  public Id getCreatorId()
  {
    return _creatorId;
  }

  public void setCreatorId( Id creatorId )
  {
    _creatorId = creatorId;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType( Type type )
  {
    _type = type;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setStatus( Status status )
  {
    _status = status;
  }

  /**
   * Boolean flags use get-prefixed accessors, so look them up as getPublic and getDeleted, not
   * isPublic.
   */
  public boolean getPublic()
  {
    return _public;
  }

  public void setPublic( boolean isPublic )
  {
    _public = isPublic;
  }

  public boolean getDeleted()
  {
    return _deleted;
  }

  public void setDeleted( boolean deleted )
  {
    // Only flips the flag; nothing here removes the rubric or touches its rows, columns or cells.
    _deleted = deleted;
  }

  public Integer getMaxValue()
  {
    return _maxValue;
  }

  public void setMaxValue( Integer maxValue )
  {
    _maxValue = maxValue;
  }

  public String getKeywords()
  {
    return _keywords;
  }

  public void setKeywords( String keywords )
  {
    _keywords = keywords;
  }

  public Calendar getCreationDate()
  {
    return _creationDate;
  }

  public void setCreationDate( Calendar creationDate )
  {
    _creationDate = creationDate;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public void setModifiedDate( Calendar modifiedDate )
  {
    _modifiedDate = modifiedDate;
  }
}
