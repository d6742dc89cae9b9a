package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * <p>
 * The Interface RecipientListDef.
 * </p>
 *
 * @see blackboard.platform.listmanager.MaterializedList
 */
public interface RecipientListDef
  extends BbObjectDef
{
  /** The list definition pk1. */
  public static final String LIST_DEFINITION_PK1 = "parentListDefinitionId";

  /** The name. */
  public static final String NAME = "name";

  /** The description. */
  public static final String DESCRIPTION = "description";

  /** The timestamp. */
  public static final String TIMESTAMP = "timestamp";
}
