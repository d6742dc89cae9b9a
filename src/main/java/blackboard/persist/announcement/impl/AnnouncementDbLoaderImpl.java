/*
 * Loads announcements for the persistence layer: by id, type, course, creator, what a user may see
 * in available or unavailable courses, changes since a given time (as rows or as a count), and
 * system announcements for the login page. Simple lookups build a SimpleSelectQuery over
 * AnnouncementDbMap.MAP and pass it to the inherited loadObject or loadList. The rest use nested
 * query classes that write their own SQL, switching between Oracle's sysdate and SQL Server's
 * getdate(), and bind values in the order their placeholders appear. Overloads without a
 * Connection pass null for it.
 */
package blackboard.persist.announcement.impl;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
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

public class AnnouncementDbLoaderImpl
  extends NewBaseDbLoader<Announcement> 
  implements AnnouncementDbLoader 
{  
  /**
   * Key of the externally defined query that getSystemLoginAnnouncements loads through
   * ExternalQueryFactory.
   */
  private static String      GET_SYSTEM_LOGIN_ANNOUNCEMENTS = "announcement/announcement/announcement.load_system_announcements_on_login_page";
  static ArrayList<ExtendedAnnouncement> EMPTY_EXTENDED_ANNOUNCEMENT = new ArrayList<ExtendedAnnouncement>(); 

  public final Announcement loadById( Id id ) throws KeyNotFoundException, PersistenceException
  {
    return loadById( id, null );                                     
  }

  public final Announcement loadById( Id id, Connection con ) throws KeyNotFoundException, PersistenceException
  {    
    SimpleSelectQuery query = new SimpleSelectQuery( AnnouncementDbMap.MAP );
    // "id" is a property name of the map; the map turns it into the real column.
    query.addWhere( "id", id );
    return super.loadObject( query,con );
  }

  public final BbList<Announcement> loadByType( Announcement.Type type ) throws KeyNotFoundException, PersistenceException
  {
    return loadByType( type, null );               
  }

  public final BbList<Announcement> loadByType( Announcement.Type type, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP );
    query.addWhere( "Type", type);
    // Ordering uses map property names, applied in this order: permanence, then order number, then
    // title.
    query.addOrderBy("IsPermanent");
    query.addOrderBy("OrderNum");
    query.addOrderBy("Title");
    return super.loadList(query, con);
  }

  public final BbList<Announcement> loadAvailableByType( Announcement.Type type, boolean showPerm ) throws KeyNotFoundException, PersistenceException
  {
    // A numDaysBack of -1 means no date window; see LoadAvailableQuery.getDateQuery for how
    // negative, zero and positive values differ.
    return loadAvailableByType( type, -1, showPerm, null );
  }

  public final BbList<Announcement> loadAvailableByType( Announcement.Type type ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByType( type, -1, true, null );
  }

  public final BbList<Announcement> loadAvailableByType( Announcement.Type type, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByType( type, -1, true, con );
  }

  public final BbList<Announcement> loadAvailableByType( Announcement.Type type, int numDaysBack ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByType( type, numDaysBack, true, null );
  }

  public final BbList<Announcement> loadAvailableByType( Announcement.Type type, int numDaysBack, boolean showPerm, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    // The query reads the date window and showPerm itself, so loadList only runs it and unmarshals
    // the rows.
    LoadAvailableByTypeQuery tQuery = new LoadAvailableByTypeQuery( type, numDaysBack, showPerm );
    return super.loadList(tQuery, con );
  }

  public final BbList<Announcement> loadByCourseId( Id courseId ) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId( courseId, null );
  }

  public final BbList<Announcement> loadByCourseId( Id courseId, Connection con ) throws KeyNotFoundException, PersistenceException
  {    
    SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP );
    query.addWhere( "CourseId", courseId);
    query.addOrderBy("IsPermanent");
    query.addOrderBy("OrderNum");
    query.addOrderBy("Title");
    return super.loadList(query, con);
  }

  public final BbList<Announcement> loadAvailableByUserId( Id userId ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByUserId( userId, -1, null );
  }

  public final BbList<Announcement> loadAvailableByUserId( Id userId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByUserId( userId, -1, con );
  }

  public final BbList<Announcement> loadAvailableByUserId( Id userId, int numDaysBack ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByUserId( userId, numDaysBack, null  );
  }

  public final BbList<Announcement> loadAvailableByUserId( Id userId, int numDaysBack, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    // The list returned here is the one handed back, so available system announcements come first
    // and course announcements are appended after them; the same numDaysBack applies to both
    // queries.
    BbList<Announcement> announcements = loadAvailableByType( Announcement.Type.SYSTEM, numDaysBack, true, con );
    LoadAvailableByUserIdQuery query = new LoadAvailableByUserIdQuery( userId, numDaysBack );
    List<Announcement> cAnnouncements = super.loadList(query, con );
    announcements.addAll( cAnnouncements );
    return announcements;
  }

  public final BbList<Announcement> loadUnavailableByUserId( Id userId ) throws KeyNotFoundException, PersistenceException
  {
    return loadUnavailableByUserId( userId, -1, null );
  }

  public final BbList<Announcement> loadUnavailableByUserId( Id userId, int numDaysBack ) throws KeyNotFoundException, PersistenceException
  {
    return loadUnavailableByUserId( userId, numDaysBack, null );
  }

  public final BbList<Announcement> loadUnavailableByUserId( Id userId, int numDaysBack, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    BbList<Announcement> announcements = new BbList<Announcement>();
    // This covers courses marked unavailable in which the user still has an active membership; no
    // system announcements are added.
    LoadUnavailableByUserIdQuery query = new LoadUnavailableByUserIdQuery( userId, numDaysBack );
    List<Announcement> cAnnouncements = super.loadList(query, con );
    announcements.addAll( cAnnouncements );
    return announcements;
  }

  public final BbList<Announcement> loadAvailableByCourseIdAndUserId( Id courseId, Id userId, int numDaysBack, boolean showPerm ) throws KeyNotFoundException, PersistenceException
  {
    return loadAvailableByCourseIdAndUserId( courseId, userId, numDaysBack, showPerm, null );
  }
  
  public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time, Id courseId)
  throws PersistenceException 
  {
    // The single course id is wrapped in a one-element list so the multi-course count builds
    // "crsmain_pk1 = ?" for it.
    List<Id> pkList = new ArrayList<Id>();
    pkList.add(courseId);
    return loadModifiedSinceCountByUserIdByCourseIds(userId, time, pkList);
  }

  public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList)
  throws PersistenceException 
  {
    LoadModifiedSinceCountByUserQuery query = 
                        new LoadModifiedSinceCountByUserQuery( userId, time, courseIdList);
     
    // The query is run directly instead of through loadList, so it must be given the database and
    // container before executing.
    query.init(_bbDatabase, _pm.getContainer());
    try
    {
      // A null connection is passed; both checked failures below are wrapped in
      // PersistenceException.
      query.executeQuery(null);
    }
    catch( SQLException sqe )
    {
     throw new PersistenceException(sqe);
    }
    catch (ConnectionNotAvailableException cna)
    {
      throw new PersistenceException(cna);
    }

    // The count query returns one row, and processRow stores its single int, which is read back
    // here as the result.
    Integer count = (Integer)query.getResult();
    return count;
  }
  
  /**
   * Counts announcements whose start_date is after the given time and before now, and which belong
   * either to the listed courses or, when the list is null or empty, to any course the user is
   * enrolled in; system announcements ('S') in that window are always counted.
   */
  private static class LoadModifiedSinceCountByUserQuery 
      extends SelectQuery 
  {
    Id       _userId;
    Calendar _time;
    
    List<Id> _coursePks = null;
    
    public LoadModifiedSinceCountByUserQuery( Id userId, Calendar time, 
                                              List<Id> coursePks) 
    {
      _userId = userId;
      _time = time;
      _coursePks = coursePks;
    }
    
    @Override
    protected void processRow(ResultSet rst)
      throws SQLException 
    {
      // The select has a single column, the count.
      addResult( rst.getInt( 1 ) );  
    }
    
    protected Statement prepareStatement(Connection con)
    throws SQLException 
    {
      StringBuilder sql = new StringBuilder();

      sql.append("select count(pk1) ");      
      sql.append(" from announcements a \n");
      // The time bound and the "before now" bound cover both the course clause and the system
      // clause, because the course/system alternatives are wrapped in their own parentheses.
      sql.append(" where a.start_date > ? and \n");
      
      if (_bbDatabase.isOracle()) 
      {
        sql.append(" a.start_date < sysdate and ( \n");
      } 
      else
      {
        sql.append(" a.start_date < getDate() and ( \n");
      }
           
      if(_coursePks != null && !_coursePks.isEmpty()) 
      {
        int numPks = _coursePks.size();
        // One id gives "= ?"; three ids give "in ( ?,?,? )", with commas placed only between
        // placeholders.
        if(numPks == 1)
        {
          sql.append(" a.crsmain_pk1 = ? ");
        }
        else
        {
          sql.append(" a.crsmain_pk1 in ( ");
          for(int i=0; i<numPks; i++)
          {
            sql.append("?");
            if(i<numPks-1)
            {
              sql.append(",");
            }
          }
          sql.append("  ) \n");
        }
      } 
      else 
      {
        // With no course list, the courses come from the user's rows in course_users; no
        // availability flag is checked there.
        sql.append(" a.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }
      sql.append(" or announcement_type = 'S' )\n");
                
      // Bind order follows the text: the time is at 1, then either the user id at 2, or the course
      // ids from 2 onward; for example, three courses bind the time at 1 and the ids at 2, 3 and
      // 4.
      int bindCount = 1;
      PreparedStatement stmt = con.prepareStatement(sql.toString());             
      DbUtil.setCalendar(stmt, bindCount, _time);
      ++bindCount;
      if(_coursePks == null || _coursePks.isEmpty()) 
      {
        Bb5Util.setId(stmt, bindCount, _userId);
        ++bindCount;
      }
      // An empty list binds nothing here, matching the branch that bound the user id instead.
      if(_coursePks != null) 
      {
        for(Id crsPk : _coursePks)
        {
          Bb5Util.setId(stmt, bindCount, crsPk);
          ++bindCount;
		    }
      }
      return stmt;
    }
  }

  public final BbList<Announcement> loadAvailableByCourseIdAndUserId( Id courseId, Id userId, int numDaysBack, boolean showPerm, Connection con )
  throws KeyNotFoundException, PersistenceException 
  {
    LoadAvailableByCourseIdAndUserIdQuery query =
      new LoadAvailableByCourseIdAndUserIdQuery( courseId, userId, numDaysBack, showPerm );

    BbList<Announcement> cAnnouncements = super.loadList(query, con );
    
    return cAnnouncements;
  }

  public List<Announcement> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time, 
                                                                   List<Id> courseIdList)
      throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = 
        new LoadModifiedSinceByUserQuery(userId, time, courseIdList);                                                                                                                              
    // Runs with a null connection, as does loadModifiedSinceByUserId.
    return super.loadList( query, null );
  }

  public List<Announcement> loadModifiedSinceByUserId(Id userId, Calendar time) 
           throws PersistenceException
  {
    LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time);
    return super.loadList( query, null );
  }

  /**
   * Returns the announcements that loadModifiedSinceCountByUserQuery would count, with the same
   * date, course and system conditions, but reads only a few properties of each.
   */
  private static class LoadModifiedSinceByUserQuery extends UnmarshallSelectQuery 
  {
    Id       _userId  = null;
    List<Id> _courseIds = null;
    Calendar _time = null;
    DbObjectMap _map = null;
    
    /**
     * Only these properties are selected and unmarshalled, so any other property of the returned
     * announcements is not loaded from the row.
     */
    final String[] _fields = new String[]
    {"id", "Title", "CourseId", "Type", "RestrictionStartDate"};

    public LoadModifiedSinceByUserQuery( Id userId, Calendar time ) 
    {
      _userId = userId;
      _time = time;
      // The filtered map is created here, since both createUnmarshaller and prepareStatement read
      // from it.
      _map = new FilteredDbObjectMap( AnnouncementDbMap.MAP, _fields);    
    }
    
    public LoadModifiedSinceByUserQuery( Id userId, Calendar time, List<Id> courseIds) 
    {
      _userId = userId;
      _time = time;
      _courseIds = courseIds;
      _map = new FilteredDbObjectMap( AnnouncementDbMap.MAP, _fields);    
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() 
    {
      // The alias "a" must match the alias used for announcements in the SQL below.
      return new DbBbObjectMapUnmarshaller( _map, "a" );          
    }

    @Override
    protected Statement prepareStatement( Connection con ) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("select ").append(_map.getSelectColumnListSql("a"));
      
      sql.append(" from announcements a \n");
      // The parentheses differ from those in the count query but give the same condition: after
      // the given time, before now, and in a chosen course or of system type.
      sql.append(" where a.start_date > ? and ( \n");
      if (_bbDatabase.isOracle()) 
      {
        sql.append(" a.start_date < sysdate and \n");
      } 
      else 
      {
        sql.append(" a.start_date < getDate() and \n");
      }
      if( _courseIds != null && !_courseIds.isEmpty()) 
      {
        int numPks = _courseIds.size();
        if(numPks == 1)
        {
          sql.append(" (a.crsmain_pk1 = ? ");
        }
        else
        {
          sql.append(" (a.crsmain_pk1 in ( ");
          for(int i=0; i<numPks; i++)
          {
            sql.append("?");
            if(i<numPks-1)
            {
              sql.append(",");
            }
          }
          sql.append("  ) \n");
        }
      } 
      else 
      {
        sql.append(" (a.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
      }
      // The first ")" closes the course-or-system group, the second closes the group opened after
      // the time bound.
      sql.append(" or announcement_type = 'S' ))\n");

      // Binding follows the count query: the time at 1, then either the user id or each course id
      // from 2.
      int bindCount = 1;
      PreparedStatement stmt = con.prepareStatement( sql.toString() );      
      DbUtil.setCalendar(stmt, bindCount, _time);
      ++bindCount;
      if(_courseIds == null || _courseIds.isEmpty()) 
      {
        Bb5Util.setId( stmt, bindCount, _userId );
        ++bindCount;
      }
      if( _courseIds != null ) 
      {
        for(Id crsPk : _courseIds)
        {
          Bb5Util.setId(stmt, bindCount, crsPk);
          ++bindCount;
		    }
      }
      return stmt;
    }
  }

  /**
   * Base for queries that return announcements visible now; subclasses set _numDaysBack in their
   * constructors and add getDateQuery to their WHERE clause.
   */
  private abstract static class LoadAvailableQuery extends UnmarshallSelectQuery 
  {
    /**
     * Negative means no start-date window, 0 means today only, and a positive value means the last
     * that many days.
     */
    int _numDaysBack = -1;    

    /**
     * Subtracting a number from a date counts in days on both databases, so "sysdate - 7" is seven
     * days ago.
     */
    private static final String RANGE_ORACLE =
      " and ( a.start_date between ( sysdate - ? ) and sysdate )";

    private static final String RANGE_SQL_SERVER =
      " and ( a.start_date between ( getdate() - ? ) and getdate() )";

    private static final String TODAY_ORACLE =
      " and ( trunc( a.start_date ) = trunc( sysdate ) )";

    private static final String TODAY_SQL_SERVER =
      " and ( datediff( dd, a.start_date, getdate() ) = 0 )";

    @Override
    protected DbUnmarshaller createUnmarshaller() 
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( AnnouncementDbMap.MAP, "a" );
      return um;      
    }

    /**
     * Builds a parenthesized condition that keeps announcements that have started and either have
     * no end date or have not ended yet; the date filter, when present, further limits start_date
     * in each branch.
     */
    protected String getDateQuery() 
    {
      String rightNow = getBbDatabase().isOracle() ? "sysdate" : "getdate()";

      // Stays empty for negative values, so no extra placeholders appear.
      String dateFilter = "";
      if (_numDaysBack == 0) 
      {
        dateFilter = getBbDatabase().isOracle() ? TODAY_ORACLE
            : TODAY_SQL_SERVER;
      }
      // The range filter holds one placeholder and is added to both branches, so callers bind
      // numDaysBack twice; for 7 on Oracle, each branch gets "start_date between (sysdate - 7) and
      // sysdate".
      if (_numDaysBack > 0) 
      {
        dateFilter = getBbDatabase().isOracle() ? RANGE_ORACLE
            : RANGE_SQL_SERVER;
      }

      StringBuilder sql = new StringBuilder();
      // The text begins with "(", so callers append it right after an "and".
      sql.append("   (      (a.end_date is null      "); 
      sql.append(dateFilter);
      sql.append("           and (a.start_date < "+ rightNow+") )");
      sql.append("       or (a.end_date is not null   ");
      sql.append(dateFilter);
      sql.append("           and (a.end_date >= "+ rightNow+")  ");
      sql.append("           and (a.start_date < "+ rightNow+") )");
      sql.append("   )");
     
      return sql.toString();
    }
  }
  
  /**
   * Loads what a user may see now in available courses where their membership is active, joining
   * announcements, memberships and courses.
   */
  private static class LoadAvailableByUserIdQuery extends LoadAvailableQuery 
  {
    Id _userId = Id.UNSET_ID;
    
    public LoadAvailableByUserIdQuery( Id userId, int numDaysBack ) 
    {      
      super();
      _userId = userId;
      _numDaysBack = numDaysBack;
    }

    @Override
    protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
    {      
      StringBuilder sql = new StringBuilder();
      
      sql.append( "select " + AnnouncementDbMap.MAP.getSelectColumnListSql( "a" ) );
      // Table names come from each map, while the join and filter columns are written out
      // literally.
      sql.append( " from " + AnnouncementDbMap.MAP.getTableName() + " a, " + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName() + " c " );
      sql.append(" where (  cu.users_pk1 = ? and a.crsmain_pk1 = cu.crsmain_pk1 and a.crsmain_pk1 = c.pk1) and" );
      sql.append("       c.available_ind = 'Y' and" );
      sql.append("       cu.available_ind = 'Y' and cu.row_status = 0 and" );
      
      sql.append( getDateQuery() );
      // "permanent_ind desc" puts 'Y' rows before 'N' within each course, then order number and
      // subject.
      sql.append(" order by a.crsmain_pk1, a.permanent_ind desc, a.order_num, a.subject" );

      // Checks the user id is set before any statement is prepared.
      _userId.assertIsSet();
      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );

      Bb5Util.setId( stmt, 1, _userId );     
      
      // Indexes 2 and 3 match the two placeholders that getDateQuery adds for a positive window; 0
      // and negative add none.
      if ( _numDaysBack > 0 ) 
      {
        DbUtil.setInteger( stmt, 2, _numDaysBack);
        DbUtil.setInteger( stmt, 3, _numDaysBack);
      }

      return stmt;
    }
  }

  /**
   * Same as LoadAvailableByUserIdQuery except that it selects courses whose available_ind is 'N'.
   */
  public class LoadUnavailableByUserIdQuery extends LoadAvailableQuery 
  {
    Id _userId = Id.UNSET_ID;

    public LoadUnavailableByUserIdQuery( Id userId, int numDaysBack ) 
    {
      super();
      _userId = userId;
      _numDaysBack = numDaysBack;
    }

    @Override
    protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
    {      
      StringBuilder sql = new StringBuilder();

      sql.append( "select " + AnnouncementDbMap.MAP.getSelectColumnListSql( "a" ) );
      sql.append( " from " + AnnouncementDbMap.MAP.getTableName() + " a, " + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName() + " c " );
      sql.append(" where (  cu.users_pk1 = ? and a.crsmain_pk1 = cu.crsmain_pk1 and a.crsmain_pk1 = c.pk1) and" );
      sql.append("       c.available_ind = 'N' and" );
      sql.append("       cu.available_ind = 'Y' and cu.row_status = 0 and" );

      sql.append( getDateQuery() );
      sql.append(" order by a.crsmain_pk1, a.permanent_ind desc, a.order_num, a.subject" );

      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement( sql.toString() );

      // Binding matches LoadAvailableByUserIdQuery: the user at 1, and the window at 2 and 3 when
      // positive.
      Bb5Util.setId( stmt, 1, _userId );     

      if ( _numDaysBack > 0 ) 
      {
        DbUtil.setInteger( stmt, 2, _numDaysBack);
        DbUtil.setInteger( stmt, 3, _numDaysBack);
      }

      return stmt;
    }
  }

  /**
   * Limits the available-announcement query to one course through cu.crsmain_pk1, and can drop
   * permanent announcements.
   */
  private static class LoadAvailableByCourseIdAndUserIdQuery extends LoadAvailableQuery 
  {
    Id _userId   = Id.UNSET_ID;
    Id _courseId = Id.UNSET_ID;

    private boolean _showPermanent = true;
    
    public LoadAvailableByCourseIdAndUserIdQuery( Id courseId, Id userId, int numDaysBack, boolean showPerm ) 
    {
      super();
      _userId = userId;
      _courseId = courseId;
      _numDaysBack = numDaysBack;
      _showPermanent = showPerm;
    }

    @Override
    protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
    {      
      StringBuilder sql = new StringBuilder();
      
      sql.append( "select " + AnnouncementDbMap.MAP.getSelectColumnListSql( "a" ) );
      sql.append( " from " + AnnouncementDbMap.MAP.getTableName() + " a, " + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName() + " c " );
      // The user and course placeholders come first, so they hold indexes 1 and 2 ahead of the
      // date window.
      sql.append(" where (  cu.users_pk1 = ? and a.crsmain_pk1 = cu.crsmain_pk1 and a.crsmain_pk1 = c.pk1 and" );
      sql.append(" cu.crsmain_pk1 = ?) and " );
      
      sql.append("       c.available_ind = 'Y' and" );
      sql.append("       cu.available_ind = 'Y' and cu.row_status = 0 and" );

      // With showPerm false, only rows whose permanent_ind is 'N' are kept.
      if(!_showPermanent)
      {
        sql.append("       a.permanent_ind = 'N' and" );
      }

      sql.append( getDateQuery() );
      // Unlike the other queries, permanent_ind sorts ascending here, so 'N' rows come before 'Y'
      // rows.
      sql.append(" order by a.crsmain_pk1, a.permanent_ind, a.order_num, a.subject" );

      _userId.assertIsSet();
      
      PreparedStatement stmt = con.prepareStatement( sql.toString() );

      Bb5Util.setId( stmt, 1, _userId );     
      // The course id sits at 2, which shifts the window values to 3 and 4.
      Bb5Util.setId( stmt, 2, _courseId );

      if ( _numDaysBack > 0 ) 
      {
        DbUtil.setInteger( stmt, 3, _numDaysBack);
        DbUtil.setInteger( stmt, 4, _numDaysBack);
      }

      return stmt;
    }
  }

  /**
   * Loads announcements of one type that are visible now, with no course or membership join.
   */
  private static class LoadAvailableByTypeQuery extends LoadAvailableQuery 
  {
    Announcement.Type _type = Announcement.Type.SYSTEM;
    
    private boolean _showPermanent = true;

    public LoadAvailableByTypeQuery( Announcement.Type type, int numDaysBack, boolean showPerm ) 
    {            
      super();
      _type = type;
      _numDaysBack = numDaysBack;
      _showPermanent = showPerm;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();

      sql.append( "select " + AnnouncementDbMap.MAP.getSelectColumnListSql( "a" ) );
      sql.append( " from " + AnnouncementDbMap.MAP.getTableName() + " a ");
      sql.append( " where announcement_type=?  and ");
      
      if(!_showPermanent)
      {
        sql.append("       a.permanent_ind = 'N' and" );
      }

      sql.append( getDateQuery() );
      sql.append(" order by a.permanent_ind desc, a.order_num, a.subject" );

      PreparedStatement stmt =  con.prepareStatement( sql.toString() );

      // The type is written through the map's "Type" mapping, so the stored column value comes
      // from the map and not from the enum directly.
      AnnouncementDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, 1, _type);

      if ( _numDaysBack > 0 ) 
      {
        DbUtil.setInteger( stmt, 2, _numDaysBack);
        DbUtil.setInteger( stmt, 3, _numDaysBack);
      }

      return stmt;
    }
  }
  
  /**
   * Retrieves the latest announcements to be displayed on the log in page if
   * system announcements exist
   * 
   * @param numberOfAnnouncements maximum number to load; negative for no limit
   * @return List of system announcements
   * @see blackboard.persist.announcement.AnnouncementDbLoader
   */
  public List<Announcement> getSystemLoginAnnouncements(int numberOfAnnouncements) throws PersistenceException {

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SYSTEM_LOGIN_ANNOUNCEMENTS, AnnouncementDbMap.MAP);
    // When the count is negative the variable is left unset, giving the unlimited case the comment
    // above describes.
    if (numberOfAnnouncements >= 0)
      query.setVariable("numOfAnnouncements", String.valueOf(numberOfAnnouncements));

    try
    {
      query.init(_bbDatabase, _pm.getContainer());

      query.executeQuery(null);
    }
    catch (PersistenceException pe)
    {
      throw pe;
    }
    catch (Exception exc)
    {
      throw new PersistenceException(exc);
    }

    // QueryLoader reads the unmarshalled announcements from the query that has just run.
    return new QueryLoader<Announcement>().getResults(query);
  }

  public List<Announcement> loadByCreatorUserId(Id creatorUserId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCreatorUserId(creatorUserId, null);
  }

  public List<Announcement> loadByCreatorUserId(Id creatorUserId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCreatorUserId(creatorUserId, null, null, con);
  }

  public List<Announcement> loadByCreatorUserId(Id creatorUserId, Calendar startDate,
      Calendar endDate) throws KeyNotFoundException, PersistenceException
  {
    return loadByCreatorUserId(creatorUserId, startDate, endDate, null);
  }

  public List<Announcement> loadByCreatorUserId(Id creatorUserId, Calendar startDate,
      Calendar endDate, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
    query.addWhere("CreatorUserId", creatorUserId);
    // Each date bound is optional; a null leaves that side open, and both nulls filter by creator
    // alone.
    if(null != startDate)
    {
      // The start bound applies to RestrictionStartDate and the end bound to RestrictionEndDate,
      // so each checks a different column.
      query.addDateAfterWhere("RestrictionStartDate", startDate);
    }
    if(null != endDate)
    {
      query.addDateBeforeWhere("RestrictionEndDate", endDate);
    }
    return super.loadList(query, con);
  }
}
