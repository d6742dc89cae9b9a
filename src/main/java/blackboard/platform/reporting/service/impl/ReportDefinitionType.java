package blackboard.platform.reporting.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A "vanity" entity used to tag a Report Definition with an arbitrary Type.
 */
public class ReportDefinitionType implements Identifiable
{
  /**
   * Shared type tag returned by getDataType; the mapping factories use it to type the pk1 id and
   * the Ids that point at rows of this entity.
   */
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionType.class);

  /**
   * Starts unset until the persister assigns a key; the id mapping only writes it back as output.
   */
  private Id _id = Id.UNSET_ID;

  /**
   * Foreign key to the owning report definition; deleteAllTypesByResourceDefinition removes every
   * row matching it.
   */
  private Id _reportDefinitionId = Id.UNSET_ID;
  private String _name;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id anId)
  {
    _id = anId;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Gets the name property.
   * 
   * @return name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the name property on this object.
   * 
   * @param name -
   *          name property.
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Gets the reportDefinitionId property.
   * 
   * @return reportDefinitionId
   */
  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  /**
   * Sets the reportDefinitionId property on this object.
   * 
   * @param reportDefinitionId -
   *          reportDefinitionId property.
   */
  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }
  
}
