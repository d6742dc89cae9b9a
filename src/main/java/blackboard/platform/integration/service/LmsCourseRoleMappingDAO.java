/*
 * Reads and deletes course-role mapping records for one LMS integration, using a column map built
 * from the annotations on LmsCourseRoleMapping. Loading runs a named external select query with
 * the integration id bound as lmsIntegrationId. Deleting builds a delete query whose only
 * criterion is equality on that same field. Both obtain their map through getMap.
 */
package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.integration.LmsCourseRoleMapping;

import java.util.List;

public class LmsCourseRoleMappingDAO extends SimpleDAO<LmsCourseRoleMapping>
{
  /**
   * Creates a new DAO on every call; no instance is shared between callers.
   */
  public static LmsCourseRoleMappingDAO get()
  {
    return new LmsCourseRoleMappingDAO();
  }

  public LmsCourseRoleMappingDAO()
  {
    super(LmsCourseRoleMapping.class, "LmsCourseRoleMapping");
  }

  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(LmsCourseRoleMapping.class);
    return map;
  }

  /**
   * Results come back in whatever order the named query defines; no sorting is done here.
   */
  public List<LmsCourseRoleMapping> loadByLmsIntegrationId(Id lmsIntegrationId) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("integration/rolemapping/load.by.integration.id", getMap());
    query.setValue("lmsIntegrationId", lmsIntegrationId);
    query.run();
    List<LmsCourseRoleMapping> mappings = query.getResults();
    return mappings;
  }

  public void deleteByIntegrationId(Id lmsIntegrationId) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // Every mapping row for the integration is removed, so an id with no mappings deletes nothing.
    query.getCriteria().add(query.getCriteria().equal("lmsIntegrationId", lmsIntegrationId));
    query.run();
  }
}
