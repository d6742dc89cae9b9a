/*
 * Reads course-category memberships through the base loader by building SimpleSelectQuery objects
 * over CourseCategoryMembershipDbMap.MAP. One query matches a single membership by id, and the
 * other returns every membership for a course as a list. The overloads without a Connection pass
 * null to the forms that do the work.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class CourseCategoryMembershipDbLoaderImpl extends NewBaseDbLoader<BbCourseCategoryMembership> implements CourseCategoryMembershipDbLoader
{
  public BbCourseCategoryMembership loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public BbCourseCategoryMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The "id" key names the property in the map, which binds it to the pk1 column.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryMembershipDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
	}

  /* (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryMembershipDbLoader#loadByCourseId(blackboard.persist.Id)
   */
  public List<BbCourseCategoryMembership> loadByCourseId(Id crsId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(crsId,null);
  }

  public List<BbCourseCategoryMembership> loadByCourseId(Id crsId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryMembershipDbMap.MAP);
    // "CourseId" must match the property name as spelled in CourseCategoryMembershipDbMap, which
    // maps it to crsmain_pk1.
    query.addWhere("CourseId", crsId);
    return super.loadList(query, con);
  }


}
