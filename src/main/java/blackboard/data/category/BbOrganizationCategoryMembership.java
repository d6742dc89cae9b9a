package blackboard.data.category;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Stores the organization id under the same COURSE_ID key that course memberships use.
 */
public class BbOrganizationCategoryMembership extends BbCategoryMembership
{
  /**
   * The data type of this object.
   */
  public static final DataType DATA_TYPE = new DataType(BbOrganizationCategoryMembership.class);

  public BbOrganizationCategoryMembership()
  {
    // The organization id starts unset under the COURSE_ID key.
    _bbAttributes.setId(BbCategoryMembershipDef.COURSE_ID, Id.UNSET_ID);
  }

  /**
   * Sets the current organization id
   * @param orgId The organization id after setting.
   */
  public void setOrganizationId(Id orgId)
  {
    // Writes COURSE_ID. Setting the organization id and reading a course id under that key refer
    // to the same attribute.
    _bbAttributes.setId(BbCategoryMembershipDef.COURSE_ID, orgId);
  }

  /**
   * Gets the current organization id.
   * @return The organization id after getting.
   */
  public Id getOrganizationId()
  {
    return _bbAttributes.getSafeId(BbCategoryMembershipDef.COURSE_ID);
  }

  /*(non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
