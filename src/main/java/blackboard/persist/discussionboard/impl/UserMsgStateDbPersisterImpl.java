/*
 * Keeps per-user discussion message state rows, a read flag and a read count, in the database.
 * Persist and delete calls check a permission and then hand the work to the base persister.
 * Read-state changes build update, stored-procedure or hand-written SQL queries and run them
 * through runQuery. Each public method has an overload without a Connection that passes null to
 * the overload taking one. Marking one message read updates an existing row and inserts one only
 * when none matched, while read counts are raised in groups with SQL chosen per database.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.CollectionUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * @see blackboard.persist.discussionboard.UserMsgStateDbPersister
 */
public class UserMsgStateDbPersisterImpl extends NewBaseDbPersister<UserMsgState> implements UserMsgStateDbPersister
{
  /**
   * Checked before any persist, including the row created by updateReadStatusByMsgId; the delete
   * methods check _deletePermission instead.
   */
  private final PersistPermission _persistPermission = new PersistPermission("UserMsgState", "persist");
  private final PersistPermission _deletePermission = new PersistPermission("UserMsgState", "delete");

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  /**
   * This methods persists a UserMsgState object
   */
  public void persist(UserMsgState userMsgState) throws ValidationException, PersistenceException
  {
    persist(userMsgState, (Connection)null);
  }

  /**
   * This methods persists a UserMsgState object
   */
  public void persist(UserMsgState userMsgState, Connection con) throws ValidationException, PersistenceException
  {
    // The check comes first, so a caller without the permission gets an exception before any
    // statement is built or run.
    SecurityUtil.checkPermission(_persistPermission);
    super.doPersist(UserMsgStateDbMap.MAP, userMsgState, con);
  }

  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId) throws PersistenceException
  {
    updateReadStatusByMsgId(read, msgId, userId, (Connection)null);
  }

  /**
   * Tries an UPDATE of the row for this message and user first; the number of rows it touched then
   * decides whether a new row must be created.
   */
  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId, Connection con) throws PersistenceException
  {
    GenericUpdateQuery updateQuery = new GenericUpdateQuery(UserMsgStateDbMap.MAP);
    updateQuery.set("read_state_ind", read);
    Criteria updateCriteria = updateQuery.getCriteria();
    updateCriteria.add(updateCriteria.equal("msgmain_id", msgId));
    updateCriteria.add(updateCriteria.equal("user_id", userId));

    runQuery(updateQuery, con);

    // Zero rows means no state row exists yet. A row is created only when marking read, so asking
    // for unread when no row exists writes nothing.
    if (updateQuery.getRowsModified() == 0 && read)
    {
      // No target record, we need to create one.
      UserMsgState state = new UserMsgState();
      state.setMsgMainId(msgId);
      state.setUserId(userId);
      state.setReadState(read);

      try
      {
        // Goes through the permission-checked persist, so creating the fallback row needs the
        // persist permission even though the update above does not.
        persist(state, con);
      }
      catch(ValidationException e)
      {
        // The ValidationException is wrapped because this method's signature only declares
        // PersistenceException.
        throw new PersistenceException(e);
      }
    }
  }

  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId) throws PersistenceException
  {
    updateThreadReadStatusByTopMsgId(read, topMsgId, userId, (Connection)null);
  }

  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId, Connection con) throws PersistenceException
  {
    // Unlike the single-message update, no row is created here in Java; the stored procedure
    // handles whatever rows it finds.
    UpdateThreadReadStatusQuery query = new UpdateThreadReadStatusQuery(topMsgId, userId, read);
    runQuery(query, con);
  }

  /**
   * Calls the database procedure thread_update_read_state with the top message id, the user id and
   * the read flag.
   */
  private static class UpdateThreadReadStatusQuery extends StoredProcedureQuery
  {
    private final Id _topMsgId;
    private final Id _userId;
    private final boolean _read;

    public UpdateThreadReadStatusQuery(Id topMsgId, Id userId, boolean read)
    {
      // Inputs are registered by name here, so that marshallParams can look up each bind position
      // with getColumnPosition.
      super("thread_update_read_state");

      addInputParameter("msg_pk1");
      addInputParameter("usr_pk1");
      addInputParameter("read_state");

      _topMsgId = topMsgId;
      _userId = userId;
      _read = read;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("msg_pk1"), _topMsgId);
      Bb5Util.setId(stmt, getColumnPosition("usr_pk1"), _userId);
      // The flag is sent as a single character: 'Y' for read and 'N' for unread.
      DbUtil.setChar(stmt, getColumnPosition("read_state"), _read ? 'Y' : 'N');
    }
  }

  public void incrementMessagesReadCount(List<Id> messageIds, Id userId) throws PersistenceException
  {
    incrementMessagesReadCount(messageIds, userId, (Connection)null);
  }

  /**
   * Adds one to msg_read_count for each listed message for this user, creating a row with count 1
   * where none exists.
   */
  public void incrementMessagesReadCount(List<Id> messageIds, Id userId, Connection con) throws PersistenceException
  {
    // A null or empty list returns at once without running any query.
    if(null != messageIds && messageIds.size() > 0)
    {
      // run the update in chunks to bound the number of bind variables per statement
      int chunkSize = 100;
      List<List<Id>> sublists = CollectionUtils.splitListIntoGroups(messageIds, chunkSize);

      for(List<Id> sublist : sublists)
      {
        // Oracle does the update and the insert in one MERGE, while SQL Server needs two
        // statements. On any other database no statement runs for the group.
        if(_bbDatabase.isOracle())
        {
          IncrementReadCountQueryOracle query = new IncrementReadCountQueryOracle(sublist, userId);
          runQuery(query, con);  
        }
        else if(_bbDatabase.isSqlServer())
        {
          IncrementReadCountUpdateQueryMssql updateQuery = new IncrementReadCountUpdateQueryMssql(sublist, userId);
          runQuery(updateQuery, con);                  
          
          // This runs after the update because the insert only adds missing rows. If it ran first,
          // its new rows with count 1 would then be raised to 2 by the update.
          IncrementReadCountInsertQueryMssql insertQuery = new IncrementReadCountInsertQueryMssql(sublist, userId);
          runQuery(insertQuery, con);
        }
      }
    }
  }

  /**
   * Shared by the three read-count queries: builds the IN clause with one placeholder per message
   * id, and keeps the ids and the user for binding in prepareStatement.
   */
  private abstract static class BaseIncrementReadCountQuery extends ModificationQuery 
  {
    protected String _inClause = null;
    protected List<Id> _messageIds = null;
    protected Id _userId = null; 
    
    public BaseIncrementReadCountQuery(List<Id> messageIds, Id userId)
    {
      _userId = userId;
      
      StringBuilder msgIdsInClause = new StringBuilder("pk1 in (");
      for(int i = 0; i < messageIds.size(); i++)
      {
        if(i != 0)
        {
          // Every 1000th placeholder starts a new IN group joined by OR. For example, 3 ids give
          // "pk1 in (?, ?, ?)", while 1001 ids give 1000 placeholders followed by " ) or pk1 in (
          // ?)".
          if( i% 1000 == 0) // start a new IN list every 1000 entries
          {
            msgIdsInClause.append(" ) or pk1 in ( ");
          }
          else
          {
            msgIdsInClause.append(", ");
          }
        }
        msgIdsInClause.append("?");
      }
      msgIdsInClause.append(")");
      _inClause = msgIdsInClause.toString();
      
      _messageIds = messageIds;    
    }
  }
  
  /**
   * The SQL Server update half: raises the count only on rows that already exist for the user.
   */
  private static class IncrementReadCountUpdateQueryMssql extends BaseIncrementReadCountQuery
  {
    public IncrementReadCountUpdateQueryMssql(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);      
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();
      statement.append("UPDATE user_msg_state SET msg_read_count = msg_read_count + 1 \n");
      statement.append("FROM ( SELECT pk1 from msg_main WHERE " + _inClause + " ) msg \n"); 
      statement.append("LEFT JOIN user_msg_state ums ON (msg.pk1 = ums.msgmain_pk1 AND ums.users_pk1 = ?) \n");
      // The LEFT JOIN keeps every listed message found in msg_main; this filter drops the messages
      // with no state row for the user, leaving only rows to update.
      statement.append("WHERE ums.pk1 IS NOT NULL");
      PreparedStatement result = con.prepareStatement(statement.toString());
      
      // Placeholders are bound in text order: all message ids in the IN clause first, then the
      // user id in the join.
      int boundVariableCounter = 1;
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      
      return result;
    } 
  }
  
  /**
   * The SQL Server insert half: adds a row with count 1 for each listed message in msg_main that
   * has no row for the user.
   */
  private static class IncrementReadCountInsertQueryMssql extends BaseIncrementReadCountQuery
  {
    public IncrementReadCountInsertQueryMssql(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);      
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();
      statement.append("INSERT INTO user_msg_state ( users_pk1, msgmain_pk1, msg_read_count ) \n");
      statement.append("SELECT ?, msg.pk1 as msgmain_pk1, 1 \n");
      statement.append("FROM ( SELECT pk1 from msg_main WHERE " + _inClause + " ) msg \n");
      statement.append("LEFT JOIN user_msg_state ums ON (msg.pk1 = ums.msgmain_pk1 AND ums.users_pk1 = ?) \n");
      statement.append("WHERE ums.pk1 IS NULL");
      PreparedStatement result = con.prepareStatement(statement.toString());
      
      int boundVariableCounter = 1;
      // The user id is bound first here because its placeholder sits in the SELECT list before the
      // IN clause. The order is user, then message ids, then user again for the join.
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      
      return result;
    } 
  }
  
  /**
   * The Oracle path: one MERGE raises the count on matching rows and inserts rows with count 1 for
   * the rest.
   */
  private static class IncrementReadCountQueryOracle extends BaseIncrementReadCountQuery
  {
    public IncrementReadCountQueryOracle(List<Id> messageIds, Id userId)
    {
      super(messageIds, userId);      
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder statement = new StringBuilder();      
      statement.append("MERGE INTO user_msg_state ums USING ( select pk1 from msg_main WHERE " + _inClause + " ) msg \n");
      statement.append("ON ( ums.msgmain_pk1 = msg.pk1 and ums.users_pk1 = ? ) \n");
      statement.append(" WHEN MATCHED THEN \n");
      statement.append("   UPDATE SET ums.msg_read_count = ums.msg_read_count + 1 \n");
      statement.append(" WHEN NOT MATCHED THEN \n");
      statement.append("   INSERT ( ums.pk1, ums.users_pk1, ums.msgmain_pk1, ums.msg_read_count ) \n");
      // New row keys come from user_msg_state_seq, because the insert lists pk1 explicitly.
      statement.append("   VALUES ( user_msg_state_seq.NEXTVAL, ?, msg.pk1, 1 ) \n");
      PreparedStatement result = con.prepareStatement(statement.toString());
     
      // Binding follows the text: message ids for the USING subquery, then the user for ON, then
      // the user again for the inserted users_pk1.
      int boundVariableCounter = 1;
      for(Id id : _messageIds)
      {
        Bb5Util.setId(result, boundVariableCounter++, id);
      }
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      Bb5Util.setId(result, boundVariableCounter++, _userId);
      
      return result;
    } 
  }
  
  public void updateReadStatusToUnreadForAllUsers(Id msgId) throws PersistenceException
  {
    updateReadStatusToUnreadForAllUsers(msgId, (Connection)null);
  }

  /**
   * Clears the read flag on every user's row for this message. Users who have no row keep having
   * none.
   */
  public void updateReadStatusToUnreadForAllUsers(Id msgId, Connection con) throws PersistenceException
  {
    GenericUpdateQuery updateQuery = new GenericUpdateQuery(UserMsgStateDbMap.MAP);
    updateQuery.set("read_state_ind", false);
    Criteria updateCriteria = updateQuery.getCriteria();
    updateCriteria.add(updateCriteria.equal("msgmain_id", msgId));

    runQuery(updateQuery, con);
  }  
  
  
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Each delete variant checks the delete permission, then runs the map's delete procedure keyed
    // by one parameter: id, user_id or msgmain_id respectively.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
  
  public void deleteByUserId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByUserId(id, null);
  }

  public void deleteByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("user_id", id);
    super.runQuery(query, con);
  }
  
  public void deleteByMsgMainId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByMsgMainId(id, null);
  }

  public void deleteByMsgMainId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserMsgStateDbMap.MAP);
    query.addParameter("msgmain_id", id);
    super.runQuery(query, con);
  }
}
