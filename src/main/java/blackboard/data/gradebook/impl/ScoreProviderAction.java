/*
 * Holds one extra action of a score provider as a BbObject whose attributes all start unset: a
 * null name, description and action URL, and an unset provider id that ties the action to its
 * provider.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A further action a score provider offers on its columns (table score_provider_action).
 */
public class ScoreProviderAction
  extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ScoreProviderAction.class);

  public ScoreProviderAction()
  {
    super();
    _bbAttributes.setString("name", null);
    _bbAttributes.setString("description", null);
    _bbAttributes.setString("actionUrl", null);
    _bbAttributes.setId("scoreProviderId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
