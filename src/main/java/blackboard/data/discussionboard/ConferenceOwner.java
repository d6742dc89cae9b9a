package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.base.BbEnum;
import blackboard.persist.Id;

/**
 * The owner of a discussion board conference: a course, a group or the system. Stored in
 * conference_owner; the owner id's data type follows the owner type.
 */
public class ConferenceOwner extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ConferenceOwner.class);

  /**
   * The kind of record that owns a conference.
   */
  public static final class OwnerType extends BbEnum
  {
    private OwnerType(String enumFieldName)
    {
      super(enumFieldName);
    }

    // The field names are the owner_table codes ConferenceOwnerDbMap stores, which
    // ConferenceDbLoaderImpl filters on by field name.
    public static final OwnerType COURSE = new OwnerType("COURSE_MAIN");
    public static final OwnerType GROUP = new OwnerType("GROUPS");
    public static final OwnerType SYSTEM = new OwnerType("SYSTEM");

    /**
     * COURSE is the default, so a new ConferenceOwner is a course owner until setOwnerName changes
     * it.
     */
    public static final OwnerType DEFAULT = (OwnerType) defineDefault(COURSE);

    public static OwnerType[] getValues()
    {
      return (OwnerType[]) getValues(OwnerType.class);
    }

    /**
     * Looks up by field name, such as "GROUPS" for GROUP. It is declared to throw
     * IllegalArgumentException.
     */
    public static OwnerType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (OwnerType) fromExternalString(externalString, OwnerType.class);
    }

    /**
     * The data type of the owner's id.
     */
    public DataType toDataType()
    {
      // The checks use identity. This holds because the constructor is private and only these
      // three instances exist. Every value that is neither GROUP nor SYSTEM maps to
      // Course.DATA_TYPE.
      if (this == GROUP)
      {
        return Group.DATA_TYPE;
      }
      if (this == SYSTEM)
      {
        // A system owner has no owning record, so its id carries the null data type.
        return DataType.NULL_DATA_TYPE;
      }
      return Course.DATA_TYPE;
    }
  }

  public ConferenceOwner()
  {
    super();
    // OwnerId and OwnerName are set separately. Changing the owner type does not reset the id.
    _bbAttributes.setId("OwnerId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("OwnerName", OwnerType.DEFAULT);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getOwnerId()
  {
    return _bbAttributes.getSafeId("OwnerId");
  }

  public void setOwnerId(Id ownerId)
  {
    _bbAttributes.setId("OwnerId", ownerId);
  }

  public OwnerType getOwnerName()
  {
    return (OwnerType) _bbAttributes.getBbEnum("OwnerName");
  }

  public void setOwnerName(OwnerType ownerName)
  {
    _bbAttributes.setBbEnum("OwnerName", ownerName);
  }
}
