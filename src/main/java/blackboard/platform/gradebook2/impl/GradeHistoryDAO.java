package blackboard.platform.gradebook2.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.AbstractInsertQuery;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This class is responsible for managing GradeHistoryEntry records. In addition it logs grade and attempt
 * changes through the audit logging stored procedures.
 */
public class GradeHistoryDAO extends SimpleDAO<GradeHistoryEntry> 
{

  /**
   * Bit flags, one distinct bit each, so several operations OR into one opcode without loss; e.g.
   * GRADE_MODIFIED|COMMENT_MODIFIED = 8|16 = 24. A new constant needs an unused bit.
   */
  public enum OperationType 
  {
    PERSISTED(1 <<0),
    DELETED(1 <<1),
    EXEMPTED(1<<2),
    GRADE_MODIFIED(1<<3), // grade submitted
    COMMENT_MODIFIED(1<<4), // comment text changed.
    NOTE_MODIFIED(1<<5); // note changed
    
    private final int _type;
    
    private OperationType( int type ){ _type = type; }
    private int getType(){ return _type; }
    
  }

  private GradeHistoryDAO() {
    super(GradeHistoryEntry.class);
  }

  public static GradeHistoryDAO get() {
    return new GradeHistoryDAO();
  }

  protected final DbObjectMap getMap() {
    return getDAOSupport().getMap();
  }

  /**
   * Entries for one item and user, newest first by dateLogged.
   */
  public List<GradeHistoryEntry> getGradeHistory( Id itemId, Id userId ) 
  {
    SimpleSelectQuery q = new SimpleSelectQuery( getMap());
    
    Criteria c = q.getCriteria();
    c.add( c.equal( "gradableItemId", itemId ) );
    c.add( c.equal( "userId", userId ) );
    
    OrderBy ob = q.getOrderBy();
    ob.add( ob.descending( "dateLogged" ));
    
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Returns a list of GradeHistoryEntry records associated with non-deleted GradableItems of a specific course.
   * 
   * @param courseId The Id of the Course
   * @return A List containing the GradeHistoryEntry records for the course.
   */
  public List<GradeHistoryEntry> getGradeHistoryEntryByCourse( Id courseId )
  {
    // An unset or null course id is rejected before any query is built.
    if( courseId == null || !courseId.isSet() )
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    SimpleJoinQuery q = new SimpleJoinQuery( getMap(), "l" );
    // Only GradeHistoryEntry rows are returned; the joined gradable item just filters.
    q.setSingleObject(true);

    GradableItemDAO giDao = GradableItemDAO.get();
    Criteria c = q.addJoin( SimpleJoinQuery.JoinType.Inner, giDao.getMap(), "m", "id", "gradableItemId", false ).getCriteria();
    CriterionBuilder cb = c.createBuilder( "m" );
    c.add( cb.equal("courseId", courseId));
    // Exclude entries of deleted gradable items.
    c.add( cb.equal( "deleted", Boolean.valueOf( false ) ) );  
    
   return getDAOSupport().loadList( q);
  }

  /**
   * Unlike getGradeHistoryEntryByCourse, this keeps entries of deleted gradable items.
   */
  public List<GradeHistoryEntry> getCourseGradeHistory( Id courseId ) {
    SimpleJoinQuery q = new SimpleJoinQuery( getMap(), "a" );
    GradableItemDAO mDao = GradableItemDAO.get();
    Criteria c = q.addJoin( SimpleJoinQuery.JoinType.Inner, mDao.getMap(), "g", "id", "gradableItemId", false ).getCriteria();
    c.add( c.createBuilder( "g" ).equal( "courseId", courseId ) );
    q.setSingleObject(true);
    return getDAOSupport().loadList( q );
  }
  
  public List<GradeHistoryEntry> getCourseGradeHistorySince( Id courseId, Calendar since )
      throws PersistenceRuntimeException
  {
    return getCourseGradeHistorySince(courseId, since, null);
  }

  /**
   * Passes each history entry logged for the course since the given date to the handler.
   */
  public void processCourseGradeHistorySince( Id courseId, Calendar since, HistoryEntryHandler handler )
  {
      getCourseGradeHistorySince(courseId, since, handler);
  }

  /**
   * With no handler the capped query runs and rows are collected into the returned list; with a
   * handler the uncapped query runs and each row is streamed to it instead.
   */
  private List<GradeHistoryEntry> getCourseGradeHistorySince( Id courseId, Calendar since, final HistoryEntryHandler itemHandler )
          throws PersistenceRuntimeException
          {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
                itemHandler == null ? GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY : GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY_NO_CAP,
                getMap());
    // The cast needs a PkId; any other Id type throws ClassCastException.
    query.setValue( "course_id", ((PkId)courseId).getPk1() );
    // Calendar is turned into a JDBC Timestamp of the same instant; a null since throws
    // NullPointerException.
    query.setValue( "since_date", new Timestamp(since.getTime().getTime()) );
    
    query.setRowHandler( new RowHandler()
    {
      public Object processRow( SelectQuery innerQuery, ResultSet rst )
          throws SQLException, PersistenceException
      {
        GradeHistoryEntry e = (GradeHistoryEntry) ((ExternalSelectQuery)innerQuery).getUnmarshaller().unmarshall();
        e.setItemTitle( DbUtil.getString( rst, "item_title" ));
        // Display title falls back to an empty string when the column is null; item_title has no
        // default.
        e.setItemDisplayTitle( DbUtil.getString( rst, "item_display_title", "" ));
        if (itemHandler != null)
        {
          itemHandler.processGradeHistoryEntry(e);
          // Returning null keeps the streamed entry out of the list, so memory stays flat for
          // large courses.
          return null;
        }
        return e;
      }
   });

    return getDAOSupport().loadList( query );
  }
  
  /**
   * Returns 0 when the count query yields no row.
   */
  public int getNumCourseGradeHistory( Id courseId )
    throws PersistenceRuntimeException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().
        loadSelect( GET_NUM_LOG_HISTORY , getMap());
    query.setValue( "course_id", ((PkId)courseId).getPk1() );
    query.setResultHandler( new ResultHandler()
      {
        public List<Object> processResults( SelectQuery innerQuery, ResultSet rst ) throws SQLException
        {
          List<Object> results = new ArrayList<Object>();
          
          // Only the first row and first column are read; the query is expected to return a single
          // count.
          if( rst.next() )
          {
            results.add( Integer.valueOf( rst.getInt( 1 ) ) );
          }
          
          return results;
        }
      } );

    try
    {
      getDAOSupport().getPersistenceManager().runDbQuery( query );
    }
    catch( PersistenceException pe )
    {
      // Wrapped so callers don't have to handle the checked exception.
      throw new PersistenceRuntimeException(pe);
    }

    List<Integer> results = new QueryLoader<Integer>().getResults( query );
    if( results.isEmpty() )
    {
      return 0;
    }
    
    return results.get( 0 ).intValue();
  }
  
  /**
   * Deletes every history entry whose gradable item belongs to the course, through an IN subquery
   * on the gradable item table.
   */
  public void clearHistory( Id courseId ) {
    
    DeleteQuery dq = new DeleteQuery( getMap());
    
    DbObjectMapSubquery sq = new DbObjectMapSubquery( dq, AnnotationMappingFactory.getMap( GradableItem.class ), "m", "id" );
    Criteria c = sq.getCriteria();
    c.add( c.equal( "courseId", courseId ) );
    
    c = dq.getCriteria();
    c.add( c.in( "gradableItemId", new Object[]{ sq } ) );
    getDAOSupport().execute( dq );
  }
  
  @Override
  public void persist( GradeHistoryEntry entry ) {
    
    // Custom insert that binds every non-literal INPUT mapping in map order, matching the column
    // and value lists the base query builds.
    ModificationQuery iq = new AbstractInsertQuery( getMap()){

      // builds the insert and marshals every input mapping from the entry
      @Override
      protected Statement prepareStatement(Connection con, StringBuilder columns, StringBuilder values) throws SQLException,
      PersistenceException
      {
        StringBuilder sql = new StringBuilder();
        sql.append( "INSERT INTO " );
        sql.append( getDbObjectMap().getTableName() );
        sql.append( " ( " );
        sql.append( columns );
        sql.append( " ) VALUES ( " );
        sql.append( values );
        sql.append( " )" );
        PreparedStatement stmt = con.prepareStatement( sql.toString() );

        int index = 1;
        for( DbMapping mapping : getDbObjectMap().getMappingList()) {  
          if( !( mapping instanceof LiteralDbMapping )
              && mapping.getInsertUse() == DbMapping.Use.INPUT )
          {
            // marshall returns how many parameters it bound, so index moves on by that count and
            // not by one.
            index += mapping.marshall( getContainer(), stmt, index, getDbObjectMap()
                .getTargetValue( entry, mapping.getName() ) );
          }
        }
        return stmt;
      }
    };
    
    getDAOSupport().execute( iq );
  }
  
  /**
   * Logs operations performed on an attempt, using the given connection.
   * The operation types are combined by bitwise OR into a single operation code.
   * 
   * @param con The connection to run the logging procedure on.
   * @param attemptId The attempt pk <code>Id</code>.
   * @param ip The ip of the user that was responsible for this operation.
   * @param modifierId The user who has performed an action on the attempt.
   * @param eventKey The event key, cut to 20 characters. Not null.
   * @param ot Varargs representing all the OperationType for this set of actions. At least one is required.
   */
  public void logAttemptChange( Connection con, Id attemptId, String ip, Id modifierId, String eventKey, OperationType ... ot ) throws PersistenceException{
    // Runs on the caller's connection, so the log write joins the caller's transaction.
    getDAOSupport().getPersistenceManager().runDbQuery( new AttemptAuditLogger(attemptId, modifierId, ip, eventKey, ot), con);
  }

  /**
  * Logs operations performed on a grade, using the given connection.
  * The operation types are combined by bitwise OR into a single operation code.
  * 
  * @param con The connection to run the logging procedure on.
  * @param gradebookGradeId The grade pk <code>Id</code>.
  * @param ip The ip of the user that was responsible for this operation.
  * @param modifierId The user who has performed an action on the grade.
  * @param eventKey The event key, cut to 20 characters. Not null.
  * @param ot Varargs representing all the OperationType for this set of actions. At least one is required.
  */
 public void logGradeChange( Connection con, Id gradebookGradeId, String ip, Id modifierId, String eventKey, OperationType ... ot ) throws PersistenceException {
   getDAOSupport().getPersistenceManager().runDbQuery( new GradeAuditLogger(gradebookGradeId, modifierId, ip, eventKey, ot), con);
 }

 /**
  * Logs operations performed on an attempt.
  * The operation types are combined by bitwise OR into a single operation code.
  * 
  * @param attemptId The attempt pk <code>Id</code>.
  * @param ip The ip of the user that was responsible for this operation.
  * @param modifierId The user who has performed an action on the attempt.
  * @param eventKey The event key, cut to 20 characters. Not null.
  * @param ot Varargs representing all the OperationType for this set of actions. At least one is required.
  */
 public void logAttemptChange( Id attemptId, String ip, Id modifierId, String eventKey, OperationType ... ot ) {
   // Runs through the DAO's own connection handling and not inside any caller transaction.
   getDAOSupport().execute( new AttemptAuditLogger(attemptId, modifierId, ip, eventKey, ot) );
 }

 /**
 * Logs operations performed on a grade.
 * The operation types are combined by bitwise OR into a single operation code.
 * 
 * @param gradebookGradeId The grade pk <code>Id</code>.
 * @param ip The ip of the user that was responsible for this operation.
 * @param modifierId The user who has performed an action on the grade.
 * @param eventKey The event key, cut to 20 characters. Not null.
 * @param ot Varargs representing all the OperationType for this set of actions. At least one is required.
 */
public void logGradeChange( Id gradebookGradeId, String ip, Id modifierId, String eventKey, OperationType ... ot ){
  getDAOSupport().execute( new GradeAuditLogger(gradebookGradeId, modifierId, ip, eventKey, ot));
}

  private static final class AttemptAuditLogger extends AuditLogger{

    private AttemptAuditLogger(Id id, Id modifierId, String ip, String eventKey, OperationType ... operations ) {
      super("gb2_attempt_logger", id, modifierId, ip, eventKey, operations );
    }
    
  }
  
  private static final class GradeAuditLogger extends AuditLogger{

    private GradeAuditLogger(Id id, Id modifierId, String ip, String eventKey, OperationType ... operations ) {
      super("gb2_grade_logger", id, modifierId, ip, eventKey, operations );
    }
    
  }  
  
  /**
   * Base for the gradebook audit stored procedures; parameter order here must match
   * INPUT_PARAMETERS and the procedure signature.
   */
  private static abstract class AuditLogger extends StoredProcedureQuery{

    private static final List<String> INPUT_PARAMETERS = Arrays.asList( "pk1", "modifier_pk1", "modifier_ip", "event_key", "opcode");
    private final Id _id;
    private final Id _modifierId;
    private final String _ip;
    private final int _operationCode;
    private final String _eventKey;
    
    private AuditLogger(String spName, Id id, Id modifierId, String ip,  String eventKey, OperationType ... operations) {
      super(spName, INPUT_PARAMETERS );
      // At least one operation is required; an empty opcode of 0 is refused.
      if( operations == null || operations.length == 0 ){
        throw new IllegalArgumentException();
      }
      _id = id;
      _modifierId = modifierId;
      _ip = ip;
      _eventKey = eventKey;
      
      // Duplicate operations are harmless, since OR-ing the same bit twice leaves the code
      // unchanged.
      int operationCode = 0;
      for(OperationType ot : operations ){
        operationCode |= ot.getType();
      }
      _operationCode = operationCode;
    }

    @Override
    protected void marshallParams( CallableStatement stmt ) throws SQLException {
      Bb5Util.setId(stmt, 1, _id );
      Bb5Util.setId(stmt, 2, _modifierId );
      DbUtil.setString(stmt, 3, _ip);
      // The event key is cut to its first 20 characters; a null key throws NullPointerException
      // here, not in the constructor.
      DbUtil.setString(stmt, 4, (_eventKey.length()>20)?_eventKey.substring(0, 20):_eventKey );
      DbUtil.setInteger(stmt, 5, _operationCode );
    }
  }
  
  private static String GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY = 
    "gradebook2/gradebook/gradebook.get_log_history_with_item_title";

  private static String GET_LOG_HISTORY_WITH_ITEM_TITLE_QUERY_NO_CAP = 
    "gradebook2/gradebook/gradebook.get_log_history_with_item_title_no_cap";

  private static String GET_NUM_LOG_HISTORY = 
      "gradebook2/gradebook/gradebook.get_num_log_history_by_course";

  /**
   * Callback for streaming course history; entries passed to it are not collected in the returned
   * list.
   */
  public interface HistoryEntryHandler {
    public void processGradeHistoryEntry(final GradeHistoryEntry entry);
  }
}
