package blackboard.platform.alignments;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

/**
 * This is a wrapper to help forms comply with internal ID type (BBID).
 * Users that need to implement extensions of alignable content can construct
 * this Id type to identify their content.
 * <p>
 * Examples
 * <li>A Tool has Assessments, those need to be alignable, however the Tool most likely
 * has its own database where those Assessments are defined. To support alignment
 * the id of the assessment can be put in an ExternalRefId for Tool, and given
 * a custom datatype of "gradebook/tool"
 *
 */
public class ExternalRefId extends Id
{
  /**
   * An id made of course, data type and reference string, for content stored outside the
   * platform's own keys.
   */
  private final Id     _courseId;

  private final String _refId;

  private static final String REF_TOKEN = "_ref";

  public ExternalRefId(Id courseId, String refId, DataType dataType)
  {
    super(dataType);
    _refId = refId;
    _courseId = courseId;
  }

  public ExternalRefId(int coursePk1, String refId, String dataType) throws PersistenceException {
    // The int is turned into a Course primary key id. The string names the data type.
    this(Id.generateId(Course.DATA_TYPE, coursePk1), refId, new DataType(dataType));
  }

  public String getRefId()
  {
    return _refId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.Id#compareTo(blackboard.persist.Id)
   */
  @Override
  public int compareTo(Id obj) throws ClassCastException
  {
    // Comparing with an Id of another subclass throws ClassCastException.
    ExternalRefId anId = (ExternalRefId)obj;

    // Ordering goes by course first, then data type name, then refId.
    if (!this._courseId.equals(anId.getCourseId()))
      return this._courseId.compareTo(anId.getCourseId());

    // Then check the data type, and compare those lexically
    if (!this.getDataType().equals(anId.getDataType()))
      return (this.getDataType().getName().compareTo(anId.getDataType().getName()));

    // Otherwise compare by refId
    return this.getRefId().compareTo(anId.getRefId());
  }

  /**
   * Overriding the equals of the Id.
   *
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null || !(obj instanceof ExternalRefId))
      return false;

    ExternalRefId anId = (ExternalRefId) obj;
    // Equality needs course, refId and data type to all match. Ids that are equal therefore share
    // a refId, which keeps hashCode consistent.
    return anId.getCourseId().equals(this.getCourseId()) &&
           anId.getRefId().equals(this.getRefId()) &&
           anId.getDataType().equals(this.getDataType());
  }

  /**
   * We only care about the refId because it will be unique per course
   */
  @Override
  public int hashCode()
  {
    // Only refId is hashed. Ids that differ only in course or data type fall into the same hash
    // bucket.
    return this.getRefId().hashCode();
  }

  /**
   * The Id is set if the courseId is a valid primary key Id,
   * the refId is not empty and the data type is not null.
   */
  public boolean isSet()
  {
    // All three parts must be present. For example, an empty refId makes the id unset even when
    // the course id is valid.
    return
      Id.isValidPkId(this._courseId) &&
      StringUtil.notEmpty(this._refId) &&
      null != getDataType();
  }

  public String toExternalString()
  {
    StringBuilder sb = new StringBuilder();
    // The output has the form data type name, then ";", then course id external string, then ";",
    // then "_ref" plus the refId.
    sb.append(this.getDataType().getName()).append(";");
    sb.append(this.getCourseId().toExternalString()).append(";");
    sb.append(REF_TOKEN).append(this.getRefId());
    return sb.toString();
  }

  public static ExternalRefId toId(String externalRefIdStr)
  {
    String[] tokens = externalRefIdStr.split(";");
    // Input must have exactly three ";"-separated parts: the data type name, the course key, and
    // "_ref" plus the refId.
    if(tokens.length != 3 || !tokens[2].startsWith(REF_TOKEN))
    {
      throw new IllegalArgumentException("Invalid ExternalRefId string provided ["+externalRefIdStr+"].");
    }

    try
    {
      Id courseId = Id.generateId(Course.DATA_TYPE, tokens[1]);

      // The "_ref" prefix is removed, so a third part of "_refabc" gives the refId "abc".
      return(new ExternalRefId( courseId, tokens[2].substring(REF_TOKEN.length()), new DataType(tokens[0]) ) );
    } catch (PersistenceException e)
    {
      // A course key that cannot be parsed is also reported as IllegalArgumentException.
      throw new IllegalArgumentException("Invalid ExternalRefId string provided ["+externalRefIdStr+"].");
    }
  }

  public static boolean isExternalRefId(String externalRefIdStr)
  {
    // This only checks whether "_ref" appears anywhere in the string, so it does not confirm that
    // toId will succeed. A null argument throws NullPointerException.
    return externalRefIdStr.contains(REF_TOKEN);
  }

  @Override
  public String toString()
  {
    return "ExternalRefId{" +
        "courseId=" + this.getCourseId().toExternalString() + ", " +
        "dataType=" + this.getDataType() + ", " +
        "refId=" + this.getRefId() + ", " +
        "container=" + this.getContainer() +
        "}";
  }
}
