/*
 * Holds the attribute key names under which domain data is stored and read; DomainStatistics, for
 * one, seeds and reads its admin count through the ADMIN_COUNT key.
 */
package blackboard.platform.security;

import blackboard.data.BbObjectDef;

/**
 * The domain definition
 * 
 */
public interface DomainDef extends BbObjectDef
{
  public static final String NAME = "name";
  public static final String BATCH_UID = "batchUid";
  public static final String DESCRIPTION = "description";
  public static final String IS_DEFAULT = "isDefault";
  /**
   * DomainStatistics stores -1 under this key in its constructor, so getAdminCount returns -1
   * until another value is set.
   */
  public static final String ADMIN_COUNT = "adminCount";
  public static final String COURSE_COLLECTION = "courseCollection";
  public static final String ORG_COLLECTION = "orgCollection";
  public static final String USER_COLLECTION = "userCollection";
  public static final String TAB_COLLECTION = "tabCollection";
  public static final String MODULE_COLLECTION = "moduleCollection";
}
