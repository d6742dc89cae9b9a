/*
 * Loads CourseCourse parent-child link records from the database through CourseCourseDbMap.MAP.
 * Every lookup builds a SimpleSelectQuery on that map, adds where-conditions on ParentCourseId,
 * ChildCourseId or both, and hands it to the inherited loadObject for a single record or loadList
 * for several. Each overload without a Connection calls its matching overload with a null
 * connection, which leaves connection handling to the inherited methods.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseCourse;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class CourseCourseDbLoaderImpl extends DefaultIdentifiableDbLoader<CourseCourse> implements CourseCourseDbLoader
{
  public CourseCourseDbLoaderImpl()
  {
    super(CourseCourseDbMap.MAP);
  }

  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByParentChildIds(parentCourseId, childCourseId, null);
  }

  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCourseDbMap.MAP);
    // Both conditions go on one query, and these strings must match the property names registered
    // in CourseCourseDbMap.
    query.addWhere("ParentCourseId", parentCourseId);
    query.addWhere("ChildCourseId", childCourseId);
    return super.loadObject(query, con);
  }

  public List<CourseCourse> loadParents(Id childCourseId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCourseDbMap.MAP);
    query.addWhere("ChildCourseId", childCourseId);
    return super.loadList(query, con);
  }

  /**
   * Uses the same filter as loadParents, but reads through loadObject for a single record instead
   * of loadList for all matches.
   */
  public CourseCourse loadParent(Id childCourseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCourseDbMap.MAP);
    query.addWhere("ChildCourseId", childCourseId);
    return super.loadObject(query, con);
  }

  public List<CourseCourse> loadParents(Id childCourseId) throws PersistenceException
  {
    return loadParents(childCourseId, null);
  }

  public CourseCourse loadParent(Id childCourseId) throws KeyNotFoundException, PersistenceException
  {
    return loadParent(childCourseId, null);
  }

  public List<CourseCourse> loadByParentId(Id parentCourseId) throws PersistenceException
  {
    return loadByParentId(parentCourseId, null);
  }

  /**
   * Lists the links under one parent by filtering on ParentCourseId only, without a ChildCourseId
   * condition.
   */
  public List<CourseCourse> loadByParentId(Id parentCourseId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCourseDbMap.MAP);
    query.addWhere("ParentCourseId", parentCourseId);
    return super.loadList(query, con);
  }
}
