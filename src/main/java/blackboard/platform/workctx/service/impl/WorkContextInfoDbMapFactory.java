/*
 * Builds, once in a static initializer, the single map that WorkContextInfoDbLoaderImpl queries.
 * It binds WorkContextInfo fields to the work_ctx_info columns pk1, owner_pk1, owner_type, title,
 * description, batch_uid and public_ind.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextInfoDef;

/**
 * DB mapping of WorkContextInfo to the read-only view work_ctx_info (one row a work context, with
 * its owner's title, description, batch uid and type).
 */
public class WorkContextInfoDbMapFactory
{
  /**
   * One shared map for every loader call; it is filled before getMap can be reached, since the
   * static block runs at class initialization.
   */
  private static final DbObjectMap MAP = new ReflectionObjectMap(WorkContextInfo.class, "work_ctx_info");

  static
  {
    // Every mapping here has NONE for both uses, so the map serves reads of the view. Only pk1 is
    // flagged true as the key.
    MAP.addMapping(new DbIdMapping(WorkContextInfoDef.ID, WorkContext.DATA_TYPE, "pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE, true));
    // The owner key is bound to no specific data type; the owner's kind is read separately from
    // owner_type.
    MAP.addMapping(new DbIdMapping(WorkContextInfoDef.OWNER_ID, DataType.NULL_DATA_TYPE, "owner_pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping(WorkContextInfoDef.OWNER_TYPE, "owner_type",
                                       DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping(WorkContextInfoDef.TITLE, "title",
                                       DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping(WorkContextInfoDef.DESCRIPTION, "description",
                                       DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping(WorkContextInfoDef.BATCH_UID, "batch_uid",
                                       DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // public_ind is read as a boolean into IS_PUBLIC.
    MAP.addMapping(new DbBooleanMapping(WorkContextInfoDef.IS_PUBLIC, "public_ind",
                                        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }

  public static DbObjectMap getMap()
  {
    return MAP;
  }
}
