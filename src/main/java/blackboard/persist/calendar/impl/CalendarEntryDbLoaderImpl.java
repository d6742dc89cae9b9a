package blackboard.persist.calendar.impl;

import blackboard.base.BbList;
import blackboard.data.calendar.CalendarEntry;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.calendar.CalendarEntryDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Responsible for loading all Calendar related
 * persistent objects from the db.
 *
 * @see CalendarEntry
 */
public class CalendarEntryDbLoaderImpl extends NewBaseDbLoader<CalendarEntry> implements
    CalendarEntryDbLoader
{
  /**
   * Load the Calendar Entry with the PK1 of id
   * @param id PK1 of the calendar entry
   * @return A calendar entry object that represents
   *         the select calendar entry
   * @throws KeyNotFoundException if no calendar entry is found
   * @throws PersistenceException
   */
  @Override
  public final CalendarEntry loadById(Id id) throws KeyNotFoundException,
                                                    PersistenceException
  {
    return loadById(id,null);
  }

  /**
   * Load the Calendar Entry with the PK1 of id
   * @param id PK1 of the calendar entry
   * @param con connection to use
   * @return A calendar entry object that represents
   *         the select calendar entry
   * @throws KeyNotFoundException if no calendar entry is found
   * @throws PersistenceException
   */
  @Override
  public final CalendarEntry loadById(Id id, Connection con) 
                  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Load all calendar entries of a given type
   * @param type the type to load
   * @return A list of cale entries of the same type
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type type)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByType(type, null);
  }

    /**
     * Load all calendar entries of a given type
     * @param type the type to load
     * @param con connection to use
     * @return A list of cale entries of the same type
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      return loadByType(type, null, null, con);
    }


  /**
   * Load all calendar entries of a given type
   * @param type the type to load
   * @param startDate
   * @param endDate
   * @return A list of cale entries of the same type
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByType(type, startDate, endDate, null);
  }

    /**
     * Load all calendar entries of a given type
     * @param type the type to load
     * @param startDate
     * @param endDate
     * @param con connection to use
     * @return A list of cale entries of the same type
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Calendar startDate, Calendar endDate,
        Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);

      // The dates are optional and each bound is added on its own, so entries may be filtered on
      // one side only.
      query.addWhere("Type", type);

      //when an end date is given, skip events starting after the end of that day
      if(endDate != null)
      {
        // This is the caller's own Calendar, not a copy, so setting the hour and minute here
        // changes the object that was passed in.
        Calendar date = endDate;
        // Only the hour and minute are pushed to the end of the day, while seconds and
        // milliseconds keep their incoming values. For example, an end date of 10:15:30 becomes
        // 23:59:30 on the same day.
        date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
        query.addDateBeforeWhere("StartDate", date);
      }

      //when a start date is given, skip events ending before the start of that day
      if(startDate != null)
      {
        // This also changes the caller's Calendar. Only the hour and minute are moved to the start
        // of the day, and seconds and milliseconds are left as given.
        Calendar date = startDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
        query.addDateAfterWhere("EndDate", date);
      }

      query.addOrderBy("StartDate");

      return super.loadList(query, con);
    }


  /**
   * Load all calendar entries for a given course
   * @param courseId Course pk1 context
   * @return A list of calendar entries for a course context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

    /**
     * Load all calendar entries for a given course
     * @param courseId Course pk1 context
     * @param con
     * @return A list of calendar entries for a course context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      return loadByCourseId(courseId, null, null, con);
    }

  /**
   * Load all calendar entries for a given course
   * @param courseId Course pk1 context
   * @param startDate
   * @param endDate
   * @return A list of calendar entries for a course context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, startDate, endDate, null);
  }



    /**
     * Load all calendar entries for a given user
     * @param userId User pk1 context
     * @return A list of calendar entries for a user context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByCreatorUserId(Id userId)
        throws KeyNotFoundException, PersistenceException
    {
      return loadByCreatorUserId(userId, null);
    }

    /**
     * Load all calendar entries for a given user
     * @param userId User pk1 context
     * @param con connection to use
     * @return A list of calendar entries for a user context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public final BbList<CalendarEntry> loadByCreatorUserId(Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
      return loadByCreatorUserId(userId, null, null, con);
    }

    /**
     * Load all calendar entries for a given user
     * @param userId User pk1 context
     * @param startDate
     * @param endDate
     * @return A list of calendar entries for a user context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByCreatorUserId(Id userId, Calendar startDate, Calendar endDate)
        throws KeyNotFoundException, PersistenceException
    {
      return loadByCreatorUserId(userId, startDate, endDate, null);
    }

    /**
     * Load all calendar entries for a given course
     * @param courseId Course pk1 context
     * @param startDate
     * @param endDate
     * @param con connection to use
     * @return A list of calendar entries for a course context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);

      query.addWhere("CourseId", courseId);
      // Only COURSE-type entries for the course are returned. Institution and personal entries are
      // left out even if they share the course id.
      query.addWhere("Type",CalendarEntry.Type.COURSE);



      //when an end date is given, skip events starting after the end of that day
      if(endDate != null)
      {
        // The caller's endDate object is changed here, the same way as in loadByType.
        Calendar date = endDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
        query.addDateBeforeWhere("StartDate", date);
      }

      //when a start date is given, skip events ending before the start of that day
      if(startDate != null)
      {
        // The caller's startDate object is changed here, the same way as in loadByType.
        Calendar date = startDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
        query.addDateAfterWhere("EndDate", date);
      }

      query.addOrderBy("StartDate");

      return super.loadList(query, con);
    }


    /**
     * Load all calendar entries for a given user
     * @param userId User pk1 context
     * @param startDate
     * @param endDate
     * @param con connection to use
     * @return A list of calendar entries for a user context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByCreatorUserId(Id userId, Calendar startDate, Calendar endDate, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);

      query.addWhere("CreatorUserId", userId);

      //when an end date is given, skip events starting after the end of that day
      if(endDate != null)
      {
        // The caller's endDate object is changed here, the same way as in loadByType.
        Calendar date = endDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
        query.addDateBeforeWhere("StartDate", date);
      }

      //when a start date is given, skip events ending before the start of that day
      if(startDate != null)
      {
        // The caller's startDate object is changed here, the same way as in loadByType.
        Calendar date = startDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
        query.addDateAfterWhere("EndDate", date);
      }

      query.addOrderBy("StartDate");

      return super.loadList(query, con);
    }


  /**
   * Load all calendar entries for a given user
   * @param userId User pk1 context
   * @return A list of calendar entries for a user context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null, null, null);
  }

    /**
     * Load all calendar entries for a given user
     * @param userId User pk1 context
     * @param con connection to use
     * @return A list of calendar entries for a user context
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public final BbList<CalendarEntry> loadByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      return loadByUserId(userId, null, null, con);
    }

  /**
   * Load all calendar entries for a given user
   * @param userId User pk1 context
   * @param startDate
   * @param endDate
   * @return A list of calendar entries for a user context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, startDate, endDate, null);
  }



    /**
     * This query finds the entries a user can see. These are all institution entries, the user's
     * own personal entries, and course entries from courses where both the course and the user's
     * membership are available and not deleted.
     */
    private static class LoadByUserIdQuery extends UnmarshallSelectQuery
    {
      Id _userId = Id.UNSET_ID;
      Calendar _startDate = null;
      Calendar _endDate = null;

      public LoadByUserIdQuery(Id userId, Calendar startDate, Calendar endDate)
      {
        super();

        _userId = userId;
        _startDate = startDate;
        _endDate = endDate;

        // The constructor moves the caller's start and end Calendars to the day bounds in place.
        // These are the same objects the caller passed in, so the caller sees the change.
        if(_startDate != null) {
          _startDate.set(Calendar.HOUR_OF_DAY, _startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
          _startDate.set(Calendar.MINUTE, _startDate.getActualMinimum(Calendar.MINUTE));
        }
        if(_endDate != null) {
          _endDate.set(Calendar.HOUR_OF_DAY, _endDate.getActualMaximum(Calendar.HOUR_OF_DAY));
          _endDate.set(Calendar.MINUTE, _endDate.getActualMaximum(Calendar.MINUTE));
        }

      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
        DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CalendarEntryDbMap.MAP, "c");
        return um;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
      {
        // The user id must be set before any SQL is built, because it is bound twice below.
        _userId.assertIsSet();

        // A start or end date turns on the range clause, and only the bounds that were given are
        // added and bound.
        boolean haveDateRange = ((_endDate != null) || (_startDate != null));

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));

        sql.append(" FROM " + CalendarEntryDbMap.MAP.getTableName() + " c");

        sql.append(" WHERE");
        if (haveDateRange) {
          // This keeps entries that overlap the day range, meaning they end on or after the start
          // and begin on or before the end.
          if (_startDate != null) {
            sql.append(" c.end_date >= ? AND"); // Date range check
          }
          if (_endDate != null) {
            sql.append(" c.start_date <= ? AND"); // Date range check
          }
        }
        sql.append(" (");
        sql.append("    ( c.event_type = ? )"); // All Institution events
        sql.append(" OR ( c.event_type = ? AND  c.users_pk1 = ? )"); // This user's personal events
        sql.append(" OR ( c.event_type = ? AND c.crsmain_pk1 IN"); // Course events from all user's course memberships
        sql.append("      ( SELECT cu.crsmain_pk1 FROM " + CourseMembershipDbMap.MAP.getTableName() + " cu,");
        sql.append(" " + CourseDbMap.MAP.getTableName() + " cm");
        sql.append("         WHERE cm.pk1 = cu.crsmain_pk1");
        sql.append("           AND cm.available_ind = 'Y' AND cm.row_status = 0");
        sql.append("           AND cu.row_status = 0 AND cu.available_ind = 'Y'");
        sql.append("           AND cu.users_pk1 = ?");
        sql.append("      )");
        sql.append("    )");
        sql.append(" )");
        sql.append(" ORDER BY c.start_date, c.subject");

        PreparedStatement stmt = con.prepareStatement(sql.toString());

        // The bind position must follow the order of the placeholders in the SQL text: the two
        // dates if present, then INSTITUTION, then PERSONAL and the user, then COURSE and the
        // user. With both dates that runs from 1 to 7, with one date from 1 to 6, and without them
        // from 1 to 5.
        int pos = 1;
        // Date range criteria
        if (haveDateRange) {
          if (_startDate != null) {
            DbUtil.setCalendar(stmt, pos++, _startDate);
          }
          if (_endDate != null) {
            DbUtil.setCalendar(stmt, pos++, _endDate);
          }
        }

        // Criteria for all Institution events
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, pos++, CalendarEntry.Type.INSTITUTION);

        // Criteria for user's personal events
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, pos++, CalendarEntry.Type.PERSONAL);
        // This binds the user for the personal-events branch.
        Bb5Util.setId(stmt, pos++, _userId);

        // Criteria for course events in user's course memberships
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, pos++, CalendarEntry.Type.COURSE);
        // This binds the user for the course-membership subquery.
        Bb5Util.setId(stmt, pos++, _userId);

        return stmt;
      }
    }


  /**
   * Load all calendar entries for a given user
   * @param userId User pk1 context
   * @param startDate
   * @param endDate
   * @param con connection to use
   * @return A list of calendar entries for a user context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate,
                                  Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    LoadByUserIdQuery query = new LoadByUserIdQuery(userId, startDate, endDate);
    return super.loadList(query, con);
  }




  /**
   * Load all calendar entries for a given Course and User
   * @param courseId Course pk1 context
   * @param userId User pk1 context
   * @param startDate
   * @param endDate
   * @return A list of calendar entries for a course & user context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndUserId(courseId, userId, startDate, endDate, null);
  }


    /**
     * This query returns the entries for one course as seen by one user. Its non-Oracle and Oracle
     * forms join the calendar to course memberships in different ways.
     */
    private static class LoadByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
    {
      private Id _userId       = Id.UNSET_ID;
      private Id _courseId     = Id.UNSET_ID;
      private Calendar _startDate = null;
      private Calendar _endDate   = null;


      public LoadByCourseIdAndUserIdQuery(Id courseId, Id userId, Calendar startDate, Calendar endDate)
      {
        _courseId = courseId;
        _userId   = userId;
        _startDate = startDate;
        _endDate   = endDate;

        // The caller's Calendars are changed in place, the same as in LoadByUserIdQuery.
        if(_startDate != null) {
          _startDate.set(Calendar.HOUR_OF_DAY, _startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
          _startDate.set(Calendar.MINUTE, _startDate.getActualMinimum(Calendar.MINUTE));
        }
        if(_endDate != null) {
          _endDate.set(Calendar.HOUR_OF_DAY, _endDate.getActualMaximum(Calendar.HOUR_OF_DAY));
          _endDate.set(Calendar.MINUTE, _endDate.getActualMaximum(Calendar.MINUTE));
        }

      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
        DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CalendarEntryDbMap.MAP, "c");
        return um;
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
      {
        StringBuilder sql = new StringBuilder();

        // The non-Oracle form uses an explicit LEFT JOIN, while the Oracle form uses a comma join.
        // Both filter on cu.crsmain_pk1 afterwards, and both keep placeholders 1 to 6 in the same
        // order, so the binds below serve either form.
        if(!_bbDatabase.isOracle())
        {
          sql.append("select " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));
          sql.append(" from " + CalendarEntryDbMap.MAP.getTableName() + " c ");
          sql.append(" LEFT JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu");
          sql.append(" ON c.crsmain_pk1 = cu.crsmain_pk1 ");
          sql.append(" WHERE ( ");
          sql.append(" c.event_type = ? OR ");
          sql.append(" ( c.event_type = ? AND c.users_pk1  = ? ) OR ");
          sql.append(" ( c.event_type = ? AND cu.users_pk1 = ? ) ");
          sql.append("       )");
          sql.append(" AND cu.crsmain_pk1 = ? ");
        }
        else
        {
          sql.append("select " + CalendarEntryDbMap.MAP.getSelectColumnListSql("c"));
          sql.append(" from " + CalendarEntryDbMap.MAP.getTableName() + " c, " + CourseMembershipDbMap.MAP.getTableName() + " cu " );
          sql.append(" where c.crsmain_pk1 = cu.crsmain_pk1 ");
          sql.append(" and ( c.event_type = ? OR ");
          sql.append(" ( c.event_type = ? AND c.users_pk1  = ? ) OR ");
          sql.append(" ( c.event_type = ? AND cu.users_pk1 = ? ) ) ");
          sql.append(" and cu.crsmain_pk1=? ");
        }


        // The date clause is added when there is a start or end date. With both it is an overlap
        // check on placeholders 7 and 8. With a start date alone it compares end_date to placeholder
        // 7, and with an end date alone it compares start_date to placeholder 7.
        if(_startDate != null){
          if(_endDate != null) {
            sql.append(" and ( c.end_date >= ? and  c.start_date <= ? ) ");
          } else {
            sql.append(" and c.end_date >= ? ");
          }
        } else if(_endDate != null) {
          sql.append(" and c.start_date <= ? ");
        }

        sql.append(" order by ");
        sql.append(" c.start_date, c.subject");

        PreparedStatement stmt = con.prepareStatement(sql.toString());

        // These binds use fixed positions, so they depend on the exact placeholder order in both
        // SQL forms. Any change to the SQL text must move these numbers with it.
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, 1, CalendarEntry.Type.INSTITUTION);
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, 2, CalendarEntry.Type.PERSONAL);
        _userId.assertIsSet();
        Bb5Util.setId(stmt, 3, _userId);
        Bb5Util.setId(stmt, 6, _courseId);
        CalendarEntryDbMap.MAP.getMapping("Type").marshall(this.getContainer(), stmt, 4, CalendarEntry.Type.COURSE);
        Bb5Util.setId(stmt, 5, _userId);


        // These binds follow the same conditions that added the date placeholders above, so the
        // placeholder count and the bind count stay equal.
        if(_startDate != null){
          DbUtil.setCalendar(stmt, 7, _startDate);
          if( _endDate != null) {
             DbUtil.setCalendar(stmt, 8, _endDate);
          }
        } else if(_endDate != null) {
          DbUtil.setCalendar(stmt, 7, _endDate);
        }

        return stmt;
      }
    }

  /**
   * Load all calendar entries for a given Course and User
   * @param courseId Course pk1 context
   * @param userId User pk1 context
   * @param startDate
   * @param endDate
   * @param con connection to use
   * @return A list of calendar entries for a course & user context
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public final BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate,
                                                             Calendar endDate, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    LoadByCourseIdAndUserIdQuery query = new LoadByCourseIdAndUserIdQuery(courseId, userId, startDate, endDate);
    return super.loadList(query,con);
  }

    /**
     * Load all personal calendar entries for a given user
     * @param userId User pk1 context
     * @param startDate
     * @param endDate
     * @param con connection to use
     * @return A list of calendar entries for a user context personal only
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    @Override
    public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate,
                                Connection con)
        throws KeyNotFoundException, PersistenceException

    {
      SimpleSelectQuery query = new SimpleSelectQuery(CalendarEntryDbMap.MAP);

      query.addWhere("Type", CalendarEntry.Type.PERSONAL);
      query.addWhere("CreatorUserId", userId);


      //when an end date is given, skip events starting after the end of that day
      if(endDate != null)
      {
        // The caller's endDate object is changed here, the same way as in loadByType.
        Calendar date = endDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMaximum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMaximum(Calendar.MINUTE));
        query.addDateBeforeWhere("StartDate", date);
      }

      //when a start date is given, skip events ending before the start of that day
      if(startDate != null)
      {
        // The caller's startDate object is changed here, the same way as in loadByType.
        Calendar date = startDate;
        date.set(Calendar.HOUR_OF_DAY, date.getActualMinimum(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, date.getActualMinimum(Calendar.MINUTE));
        query.addDateAfterWhere("EndDate", date);
      }

      query.addOrderBy("StartDate");




      return super.loadList(query, con);
    }

  /**
   * Load all personal calendar entries for a given user
   * @param userId User pk1 context
   * @param startDate
   * @param endDate
   * @return A list of calendar entries for a user context personal only
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException

  {
    return loadPersonalByUserId(userId, startDate, endDate, null);
  }

  /**
   * This wraps a single course id in a list. A null courseId therefore gives a one-element list
   * holding null, not an empty list.
   */
  public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time, Id courseId) throws PersistenceException {
    List<Id> pkList = new ArrayList<Id>();
    pkList.add(courseId);
    return this.loadModifiedSinceCountByUserIdByCourseIds(userId, time, pkList);
  }

  public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList) throws PersistenceException {
    LoadModifiedSinceCountByUserQuery query = new LoadModifiedSinceCountByUserQuery(userId, time, courseIdList);
    // The count query is built directly on the loader's database and container and run with no
    // connection argument, rather than going through loadList.
    query.init(_bbDatabase, _pm.getContainer());

    try {
      // Checked PersistenceExceptions pass through unchanged, and any other failure from the query
      // is wrapped in a PersistenceException.
      query.executeQuery(null);
    } catch (PersistenceException pe) {
      throw pe;
    } catch (Exception exc) {
      throw new PersistenceException(exc);
    }

    // The result holds the single count that processRow added from the first column of the one row
    // returned.
    Integer count = (Integer) query.getResult();
    return count;
  }

  /**
   * Load all calendar entres that have been modified since time
   * for the given course and user Ids.
   * @param userId User pk1 context
   * @param time Date object set to the beginning of the time window
   * @param courseIdList list of course Id pk1 context
   * @return A list of calendar entries for a user context that have
   * been modified.
   * @throws PersistenceException
   */
  public List<CalendarEntry> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList)
      throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time, courseIdList);
    return super.loadList(query, null);
  }

  /**
   * Load all calendar entres that have been modified since time
   * @param userId User pk1 context
   * @param time java calendar object with beginning time to look after
   * @return A list of calendar entres for a user context that have
   * been modified.
   * @throws PersistenceException
   */
  public List<CalendarEntry> loadModifiedSinceByUserId(Id userId, Calendar time)
    throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time);
    return super.loadList(query, null);
  }

  /**
   * This counts the calendar rows changed after the given time. The rows are for the listed
   * courses, or for all of the user's courses when no list is given, plus institution entries and
   * the user's personal entries.
   */
  private static class LoadModifiedSinceCountByUserQuery extends SelectQuery {
    Id _userId;
    Calendar _time;
    List<Id> _coursePks = null;

    public LoadModifiedSinceCountByUserQuery(Id userId, Calendar time, List<Id> coursePks){
      _userId = userId;
      _time = time;
      _coursePks = coursePks;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException {
      // Each row adds its first column as a result. A count query gives one row, so there is one
      // result.
      this.addResult(rst.getInt(1));
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("select count(pk1) ");
      sql.append(" from calendar c where c.dtmodified > ? and ( ");

      //create the set of course Id pk1 to look at
      if( (_coursePks != null) && (!_coursePks.isEmpty())) {
        int numPks = _coursePks.size();
        if (numPks == 1) {
          sql.append(" c.crsmain_pk1 = ? ");
        } else {
          sql.append(" c.crsmain_pk1 in ( ");

          for (int i=0; i < numPks;i++) {
            sql.append("?");
            if(i < (numPks - 1)) {
              sql.append(",");
            }
          }
          sql.append("  ) \n");
        }
      } else {
        sql.append("  c.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }

      //add in the institution and private event checks
      sql.append(" or event_type = 'I' or ( event_type = 'P' and users_pk1 = ? ) )");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // The bind order is the time first, then either the user for the subquery or each course id,
      // and then the user for the personal check at the end.
      int bindCount = 1;

      DbUtil.setCalendar(stmt, bindCount, _time); //set the modify date to look for
      bindCount++;


      //if there is no list of course Ids to look at get all the
      //records for the users courses.
      if((_coursePks == null) || (_coursePks.isEmpty())) {
        Bb5Util.setId(stmt, bindCount, _userId);
        bindCount++;
      }

      //set the course ids
      if(_coursePks != null) {
        for(Id crsPk : _coursePks) {
          Bb5Util.setId(stmt, bindCount, crsPk);
          bindCount++;
        }
      }

      Bb5Util.setId(stmt, bindCount, _userId); //set the user id

      return stmt;
    }
  }

  /**
   * This loads the changed entries using a filtered map, so only the id, title, course, type and
   * modified-date fields are selected and filled in.
   */
  private static class LoadModifiedSinceByUserQuery extends UnmarshallSelectQuery
  {
    Id _userId;
    Calendar _time;
    DbObjectMap _map;
    List<Id> _coursePks = null;
    /**
     * These field names are looked up in CalendarEntryDbMap through FilteredDbObjectMap. The
     * select list and the unmarshaller both use the resulting _map.
     */
    final String[] _fields = { "id", "Title", "CourseId", "Type", "modifiedDate" };

    //only return records that have been modify since time
    public LoadModifiedSinceByUserQuery(Id userId, Calendar time)
    {
      super();
      _userId = userId;
      _time = time;
      _map = new FilteredDbObjectMap(CalendarEntryDbMap.MAP, _fields);
    }

    //only return records that have been modified since time
    //for the selected courses
    public LoadModifiedSinceByUserQuery(Id userId, Calendar time, List<Id> coursePks)
    {
      super();
      _userId = userId;
      _time = time;
      _map = new FilteredDbObjectMap(CalendarEntryDbMap.MAP, _fields);
      _coursePks = coursePks;
    }


    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "c");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("c"));
      sql.append(" from calendar c where c.dtmodified > ? and ( ");

      //create the set of course Id pk1 to look at
      if( (_coursePks != null) && (!_coursePks.isEmpty())) {
          int numPks = _coursePks.size();
          if (numPks == 1) {
            sql.append(" c.crsmain_pk1 = ? ");
          } else {
            sql.append(" c.crsmain_pk1 in ( ");

            for (int i=0; i < numPks;i++) {
              sql.append("?");
              if(i < (numPks - 1)) {
                sql.append(",");
              }
            }
            sql.append("  ) \n");
          }
      } else {
        sql.append(" c.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }

      //add in the institution and private event checks
      sql.append(" or event_type = 'I' or ( event_type = 'P' and users_pk1 = ? ) )");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      int bindCount = 1;

      DbUtil.setCalendar(stmt, bindCount, _time); //set the modify date to look for
      bindCount++;


      //if there is no list of course Ids to look at get all the
      //records for the users courses.
      if((_coursePks == null) || (_coursePks.isEmpty())) {
        Bb5Util.setId(stmt, bindCount, _userId);
        bindCount++;
      }

      //set the course ids
      if(_coursePks != null) {
        for(Id crsPk : _coursePks) {
          Bb5Util.setId(stmt, bindCount, crsPk);
          bindCount++;
        }
      }

      Bb5Util.setId(stmt, bindCount, _userId); //set the user id

      return stmt;
    }
  }

}
