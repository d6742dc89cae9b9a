/*
 * Loads Link records from the database in several ways: by link id, by the object that refers to
 * the link (an announcement, content item or course table-of-contents entry), by the object linked
 * to, and by course. Each overload without a Connection passes null on to the base NewBaseDbLoader
 * calls. Course-scoped lookups join the link table to one referrer table and filter on that
 * table's CourseId. Lookups across all three referrer kinds either run three such queries and
 * concatenate the results, or use the UNION ALL query in LoadByCourseIdQuery.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.Link;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.impl.CourseTocDbMap;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LinkDbLoaderImpl extends NewBaseDbLoader<Link>
  implements LinkDbLoader
{
  public final Link loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * The filter is on the id mapping of LinkDbMap, and loadObject turns the matching row into a
   * Link.
   */
  public final Link loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }
  

  public BbList<Link> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }
  
  public BbList<Link> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Uses the hand-written query below instead of a SimpleSelectQuery, because the course is
    // reached through three different referrer tables.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);

    return super.loadList(query, con);
  }
  
  public final Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType) throws KeyNotFoundException, PersistenceException
  {
    return loadByReferrerIdAndType(id, eReferrerType, null);
  }
  
  public final Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);
    
    // A type other than ANNOUNCEMENT or CONTENT, including COURSE_TOC and null, filters on
    // CourseTocId.
    if (eReferrerType == Link.ReferrerType.ANNOUNCEMENT)
      query.addWhere("AnnouncementId", id);
    else if (eReferrerType == Link.ReferrerType.CONTENT)
      query.addWhere("CourseContentId", id);
    else
      query.addWhere("CourseTocId", id);
    
    return super.loadObject(query, con);
  }
  
  public final List<Link> loadByReferrerTypeAndCourseId(Id courseId, Link.ReferrerType eReferrerType) throws KeyNotFoundException, PersistenceException,
                                                                                                        ConnectionNotAvailableException, SQLException {
    return loadByReferrerTypeAndCourseId(courseId, eReferrerType, null);
  }
  
  public final List<Link> loadByReferrerTypeAndCourseId(Id courseId, Link.ReferrerType eReferrerType, Connection con) throws KeyNotFoundException, PersistenceException,
                                                                                                        ConnectionNotAvailableException, SQLException {
    // The link table is aliased l and each joined table gets its own alias (a, c, ct). The
    // CriterionBuilder is created with that alias so that CourseId refers to the referrer table's
    // column.
    SimpleJoinQuery query = new SimpleJoinQuery(LinkDbMap.MAP, "l");
    
    if (eReferrerType == Link.ReferrerType.ANNOUNCEMENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnouncementDbMap.MAP, "a", "id", "AnnouncementId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("a");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.CONTENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "CourseContentId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("c");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.COURSE_TOC) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseTocDbMap.MAP, "ct", "id", "CourseTocId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("ct");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    
    // QueryLoader returns each result row as a list, and only its first element, cast to Link, is
    // kept.
    List<List<?>> list = new QueryLoader<Link>().loadList(this, query, con);
    List<Link> linkRecords = new ArrayList<Link>();
    for (List innerList : list) {
      linkRecords.add((Link) innerList.get(0));
    }
    
    return linkRecords;
  }
  
  /**
   * Uses the same referrer join and course filter as loadByReferrerTypeAndCourseId, narrowed to
   * links whose own id appears in linkIds.
   */
  private final List<Link> loadByReferrerTypeAndCourseIdAndLinkIds(Id courseId, Link.ReferrerType eReferrerType, List<Id> linkIds, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(LinkDbMap.MAP, "l");
    if (eReferrerType == Link.ReferrerType.ANNOUNCEMENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnouncementDbMap.MAP, "a", "id", "AnnouncementId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("a");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.CONTENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "CourseContentId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("c");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.COURSE_TOC) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseTocDbMap.MAP, "ct", "id", "CourseTocId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("ct");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    // Creating this builder with alias l makes the IN criterion apply to the link table's id
    // rather than the referrer's.
    CriterionBuilder builder = query.getCriteria().createBuilder("l");
    query.getCriteria().add(builder.in("id", linkIds.toArray()));
    
    List<List<?>> list = new QueryLoader<Link>().loadList(this, query, con);
    List<Link> linkRecords = new ArrayList<Link>();
    for (List innerList : list) {
      linkRecords.add((Link) innerList.get(0));
    }
    
    return linkRecords;
  }
  
  /**
   * Uses the same referrer join and course filter, narrowed to links whose LinkSourceTable equals
   * the given referred-to type.
   */
  private final List<Link> loadByReferrerTypeCourseIdAndReferredToType(Id courseId, Link.ReferrerType eReferrerType, Link.ReferredToType eReferredToType, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(LinkDbMap.MAP, "l");
    if (eReferrerType == Link.ReferrerType.ANNOUNCEMENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnouncementDbMap.MAP, "a", "id", "AnnouncementId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("a");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.CONTENT) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "CourseContentId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("c");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    else if (eReferrerType == Link.ReferrerType.COURSE_TOC) {
      query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseTocDbMap.MAP, "ct", "id", "CourseTocId", false);
      CriterionBuilder builder = query.getCriteria().createBuilder("ct");
      query.getCriteria().add(builder.equal("CourseId", courseId));
    }
    CriterionBuilder builder = query.getCriteria().createBuilder("l");
    query.getCriteria().add(builder.equal("LinkSourceTable", eReferredToType));
    
    List<List<?>> list = new QueryLoader<Link>().loadList(this, query, con);
    List<Link> linkRecords = new ArrayList<Link>();
    for (List innerList : list) {
      linkRecords.add((Link) innerList.get(0));
    }
    
    return linkRecords;
  }
  
  /**
   * Runs one query per referrer type and concatenates the results, so announcement links come
   * first, then content, then course TOC. A requested id that matches none of these referrers in
   * the course is left out.
   */
  public final List<Link> loadByLinkIdsAndCourseId(List<Id> linkIds,Id courseId, Connection con) throws KeyNotFoundException, PersistenceException, 
                                                                                   ConnectionNotAvailableException, SQLException {
    List<Link> list = new ArrayList<Link>();
    list.addAll(loadByReferrerTypeAndCourseIdAndLinkIds(courseId, Link.ReferrerType.ANNOUNCEMENT, linkIds, con));
    list.addAll(loadByReferrerTypeAndCourseIdAndLinkIds(courseId, Link.ReferrerType.CONTENT, linkIds, con));
    list.addAll(loadByReferrerTypeAndCourseIdAndLinkIds(courseId, Link.ReferrerType.COURSE_TOC, linkIds, con));
    
    return list;
  }
  
  public final List<Link> loadByLinkIdsAndCourseId(List<Id> linkIds,Id courseId) throws KeyNotFoundException, PersistenceException, 
                                                                                         ConnectionNotAvailableException, SQLException {
    return loadByLinkIdsAndCourseId(linkIds, courseId, null);
  }
 
                                                                                  
 public final BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType) throws KeyNotFoundException, PersistenceException                                                                                   
 {
   return loadByReferredToIdAndType(id, eReferredToType, null);
 }
  
  public final BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);
    // Matches on both LinkSourceId and LinkSourceTable, and orders by link id so the returned list
    // keeps a fixed order.
    query.addWhere("LinkSourceId", id);
    query.addWhere("LinkSourceTable", eReferredToType);
    query.addOrderBy("id");
    
    return super.loadList(query, con);
  }
  
  public final List<Link> loadByReferredToTypeAndCourseId(Id courseId, Link.ReferredToType eReferredToType) throws KeyNotFoundException, PersistenceException,
                                                                                                         ConnectionNotAvailableException, SQLException {
    return loadByReferredToTypeAndCourseId(courseId, eReferredToType, null);
  }
  
  /**
   * Like loadByLinkIdsAndCourseId, this returns three groups in referrer order rather than one
   * list sorted by id.
   */
  public final List<Link> loadByReferredToTypeAndCourseId(Id courseId, Link.ReferredToType eReferredToType, Connection con) throws KeyNotFoundException, PersistenceException,
                                                                                                         ConnectionNotAvailableException, SQLException {
    List<Link> list = new ArrayList<Link>();
    list.addAll(loadByReferrerTypeCourseIdAndReferredToType(courseId, Link.ReferrerType.ANNOUNCEMENT, eReferredToType, con));
    list.addAll(loadByReferrerTypeCourseIdAndReferredToType(courseId, Link.ReferrerType.CONTENT, eReferredToType, con));
    list.addAll(loadByReferrerTypeCourseIdAndReferredToType(courseId, Link.ReferrerType.COURSE_TOC, eReferredToType, con));
    
    return list;                                                                                                         
  }
  
  
  /**
   * Fetches every link in a course in one statement by combining the three referrer joins with
   * UNION ALL.
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Set once in the constructor and bound to all three placeholders in prepareStatement.
     */
    Id _courseId = null;
    
    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Reads columns under alias l, which matches the getSelectColumnListSql("l") list used in
      // each union branch.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(LinkDbMap.MAP, "l");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // l.pk1 is also selected as link_pk1, so the ORDER BY after the union names a column that
      // all three branches share.
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") +
                 ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + AnnouncementDbMap.MAP.getTableName() + " an");
      sql.append(" WHERE an.crsmain_pk1 = ?");
      sql.append("       AND an.pk1 = l.announcements_pk1");
      // UNION ALL does not remove duplicate rows, so a link matched by more than one branch is
      // returned once per branch.
      sql.append(" UNION ALL ");
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") + 
                 ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + ContentDbMap.MAP.getTableName() + " cc");
      sql.append(" WHERE cc.crsmain_pk1 = ?");
      sql.append("       AND cc.pk1 = l.course_contents_pk1");
      sql.append(" UNION ALL ");
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") + 
                 ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + CourseTocDbMap.MAP.getTableName() + " ct");
      sql.append(" WHERE ct.crsmain_pk1 = ?");
      sql.append("       AND ct.pk1 = l.course_toc_pk1");
      // The ORDER BY sorts the whole union, so links of all three kinds are interleaved by key.
      // For example, announcement link 7 comes before content link 9, which comes before
      // announcement link 12.
      sql.append(" ORDER BY link_pk1"); 

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Indexes 1, 2 and 3 follow the order of the ? marks in the announcement, content and TOC
      // branches, and each receives the same course id.
      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _courseId);
      Bb5Util.setId(stmt, 3, _courseId);
      return stmt;
    }
  }
}
