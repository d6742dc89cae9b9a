/*
 * Maps one row of module_lms_integration, pairing an LMS integration with a portal module by their
 * ids. getDataType returns a single DataType shared by all instances, and both id fields start as
 * Id.UNSET_ID until they are set.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.portal.data.Module;

@Table("module_lms_integration")
public class ModuleLmsIntegration extends AbstractIdentifiable
{
  public final static DataType DATA_TYPE = new DataType(ModuleLmsIntegration.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Column(value = "lms_integrations_pk1", def = "lmsIntegrationId")
  @RefersTo(LmsIntegration.class)
  private Id _lmsIntegrationId = Id.UNSET_ID;

  /**
   * Marked as referring to Module, so the value is a module's Id; it starts unset, like the
   * integration id.
   */
  @Column(value = "module_pk1", def = "moduleId")
  @RefersTo(Module.class)
  private Id _moduleId = Id.UNSET_ID;

  public Id getLmsIntegrationId()
  {
    return _lmsIntegrationId;
  }

  public void setLmsIntegrationId(Id integrationId)
  {
    _lmsIntegrationId = integrationId;
  }

  public Id getModuleId()
  {
    return _moduleId;
  }

  public void setModuleId(Id moduleId)
  {
    _moduleId = moduleId;
  }

}
