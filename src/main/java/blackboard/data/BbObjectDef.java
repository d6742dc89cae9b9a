package blackboard.data;

/**
 * This interface defines protected attribute names for the
 * blackboard.data.BbObject class.
 *
 */
public interface BbObjectDef
{
  /**
   * Attribute name for getting protected attributes of type ID.
   */
  String ID = "id";

  /**
   * Attribute name for getting protected attributes of type MODIFYING_USER_ID.
   */
  String MODIFYING_USER_ID = "modifyingUserId";

  /**
   * Attribute name for getting protected attributes of type CREATED_DATE.
   */
  String CREATED_DATE = "createdDate";

  /**
   * Attribute name for getting protected attributes of type MODIFIED_DATE.
   */
  String MODIFIED_DATE = "modifiedDate";
}
