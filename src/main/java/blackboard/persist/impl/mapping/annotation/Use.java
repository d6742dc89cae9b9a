/*
 * Insert and update usage values for annotations. toDbMappingUse maps each one to exactly one
 * DbMapping.Use constant.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.persist.impl.mapping.DbMapping;

public enum Use
{
  Input(DbMapping.Use.INPUT), Output(DbMapping.Use.OUTPUT), None(DbMapping.Use.NONE);

  Use(DbMapping.Use use)
  {
    _dbMappingUse = use;
  }

  public DbMapping.Use toDbMappingUse()
  {
    return _dbMappingUse;
  }

  private DbMapping.Use _dbMappingUse = null;
}
