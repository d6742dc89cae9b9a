package blackboard.platform.listmanager.service.impl;

/**
 * The Interface MaterializedListMemberCountDef.
 */
public interface MaterializedListMemberCountDef
{
  
  /** The MATERIALIZED_LIST_ID */
  public static final String MATERIALIZED_LIST_ID = "materializedListId";
  
  /** The Member count */
  public static final String MEMBER_COUNT = "memberCount";
  
}
