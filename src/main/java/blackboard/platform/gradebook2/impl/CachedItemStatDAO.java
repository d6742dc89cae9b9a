/*
 * Reads and invalidates the per-course cache of student-visible item statistics stored in
 * gradebook_sstu_stat_cache. Reads return only rows younger than a process-wide expiry window, so
 * stale rows are ignored rather than removed. Every delete method clears the whole course's cache,
 * locating the course either directly or through the item, grade or attempt it is given.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Calendar;
import java.util.Collection;

public final class CachedItemStatDAO extends SimpleDAO<CachedItemStat>
{
  /**
   * One hour: 60 * 60 = 3600 seconds.
   */
  public static final int DEFAULT_CACHE_TIME_SEC = 60*60;
  /**
   * Static, so a change made through setCacheTimeSec applies to every instance, including ones
   * already obtained from get().
   */
  private static int _cacheTimeSec = DEFAULT_CACHE_TIME_SEC;

  public static CachedItemStatDAO get()
  {
    return new CachedItemStatDAO();
  }

  private CachedItemStatDAO()
  {
    super(CachedItemStat.class);
  }

  /**
   * Use this method to configure cached item stat's expiry time in seconds.
   */
  public static void setCacheTimeSec(int cacheTimeSec)
  {
    _cacheTimeSec = cacheTimeSec;
  }

  /**
   * @return true if the course has at least one column visible to students and which includes statistics.
   *
   */
  public boolean includesStatistics(Id courseId)
  {
    // A count(1) with no grouping always yields exactly one row, which is why next() is called
    // once without checking its result.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from gradebook_main"
      + " where crsmain_pk1 = ?"
      + " and visible_ind='Y' and stat_visible_to_stu_ind='Y'");
    query.setId(1, courseId);

    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1).intValue() > 0;
    }
    finally
    {
      query.close();
    }
  }

  public Collection<CachedItemStat> getItemStats(Id courseId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    // The cutoff is now minus the expiry window; with the default 3600 seconds, a call at 10:00
    // returns only rows created after 09:00, and a row created exactly at 09:00 is excluded
    // because the comparison is strict.
    Calendar time = Calendar.getInstance();
    time.add(Calendar.SECOND, -_cacheTimeSec);
    c.add(cb.greaterThan("dateCreated", time));

    return getDAOSupport().loadList(q);
  }

  public void deleteByCourseId(Id courseId)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(getDAOSupport().getMap());
    q.addWhere("courseId", courseId);
    getDAOSupport().execute(q);
  }

  public void deleteByItemId(Id itemId)
  {
    // Deletes every cached row of the course that owns the item, not only the row for the item
    // itself.
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 "
     +"in (select crsmain_pk1 from gradebook_main where pk1 = ? )");

    query.setId(1, itemId);
    query.executeUpdate();
  }

  public void deleteByGradeId(Id gradeId)
  {
    // Resolves grade to item to course, then clears all of that course's cached rows.
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 "
     +"in (select crsmain_pk1 from gradebook_main gm join gradebook_grade g on gm.pk1 = g.gradebook_main_pk1"
     +" where g.pk1 = ? )");

    query.setId(1, gradeId);
    query.executeUpdate();
  }

  public void deleteByAttemptId(Id attemptId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 "
     +"in (select crsmain_pk1 from gradebook_main gm join gradebook_grade g on gm.pk1 = g.gradebook_main_pk1 join attempt a on a.gradebook_grade_pk1=g.pk1 where a.pk1 = ? )");

    query.setId(1, attemptId);
    query.executeUpdate();
  }
}
