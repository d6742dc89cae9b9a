package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.MessageStatus;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.external.StringWrapper;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The MessageDbLoader implementation.
 */
public class MessageDbLoaderImpl extends NewBaseDbLoader<Message> implements MessageDbLoader
{ 
  /**
   * Load a Message.
   * 
   * @param id The id of the Message we want to load.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public final Message loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Load a Message.
   * 
   * @param id The id of the Message we want to load.
   * @param con A Connection to the db.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public final Message loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }
  
  /**
   * Load a Message.
   * 
   * @param id The id of the Message we want to load.
   * @param con A Connection to the db.
   * @param bHeavy True to also pull back the attachment.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public final Message loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, bHeavy, false);
  }
  
  /**
   * Load a Message.
   * 
   * @param id The id of the Message we want to load.
   * @param con A Connection to the db.
   * @param bHeavy True to also pull back the attachment.
   * @param bDeep True to also pull back the direct responses to this message.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public final Message loadById(Id id, Connection con, boolean bHeavy, boolean bDeep) throws KeyNotFoundException, PersistenceException
  {    
    SelectQuery query = null;
    if(bHeavy)
    {
      query = new HeavyLoadByIdQuery(id);
    }
    else
    {
      SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
      squery.addWhere("id", id);  
      query = squery;
    }
    Message msg = (Message)super.loadObject(query, con);
    
    // If deep, pull back the responses
    if(bDeep && msg != null)
    {
      BbList<Message> responses = loadResponsesById(msg.getId(), con);
      msg.setResponses(responses);
    }
    
    return msg;
  }
  
  /**
   * Load a Thread.
   * 
   * @param id The id of the Message we want to load.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public Message loadTopThreadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadTopThreadById(id, null);
  }
  
  /**
   * Load a Thread.
   * 
   * @param id The id of the Message we want to load.
   * @param con A Connection to the db.
   * 
   * @return A Message object, or null if no Message exists for the specified id.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public Message loadTopThreadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SelectQuery query = null;
    query = new LoadTopThreadByIdQuery(id);
    return (Message)super.loadObject(query, con);
  }
    
  /**
   * Load Responses for the specified Parent Message id.
   * 
   * @param id The id of the Parent.
   * @param con A Connection to the db.
   * 
   * @return A list of the responses to the Parent Message.
   * 
   * @throws KeyNotFoundException If there is no such Message.
   * @throws PersistenceException
   */
  public final BbList<Message> loadResponsesById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {    
    SelectQuery query = null;
    query = new LoadResponsesByIdQuery(id);
    return (BbList<Message>)super.loadList(query, con);
  }
  
  /**
   * Load a Collection of messages by Forum Id.
   * 
   * @param forumId The id of the Forum.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }
  
  /**
   * Load a Collection of messages by Forum Id.
   * 
   * @param forumId The id of the Forum.
   * @param con A Connection to the db.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, con, false, false);
  }

  /**
   * Load a Collection of messages by Forum Id.
   * 
   * @param forumId The id of the Forum.
   * @param ml  Lifecycle of the messages.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle ml)
  throws KeyNotFoundException, PersistenceException
  {
    return loadByForumIdAndLifeCycle(forumId, ml, null);
  }

  /**
   * Load a Collection of messages by Forum Id.
   * 
   * @param forumId The id of the Forum.
   * @param ml  Lifecycle of the messages.
   * @param con A Connection to the db.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle ml, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    SelectQuery query = null;
    SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
    squery.addWhere("ForumId", forumId);
    squery.addWhere("Lifecycle", ml);
    squery.addOrderBy("Subject");
    query = squery;
    return (BbList<Message>)super.loadList(query, con);
  }
  
    /**
   * Find all of the immediate children with the specified parent message
   * 
   * @param parentId
   */
  public List<Message> loadImmediateChildrenByMessageId(Id parentId) throws PersistenceException, KeyNotFoundException
  {
    return loadImmediateChildrenByMessageId(parentId, null);
  }
  
  /**
   * Find all of the immediate children with the specified parent message
   * 
   * @param parentId
   * @param con
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadImmediateChildrenByMessageId(Id parentId, Connection con) throws PersistenceException, KeyNotFoundException
  {
    SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
    squery.addWhere("ParentId", parentId);
    return super.loadList(squery, con);
  }

  /**
   * Retrieve the Thread with LinkRefId equals the
   * specified linkRefId.
   * 
   * @param linkRefId
   * @throws PersistenceException
   */
  public Message loadThreadByLinkRefId(String linkRefId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageDbMap.MAP);
    query.addWhere("Linkrefid", linkRefId);
    List<Message> msgList = loadList(query, null);
    // If several threads share the link reference, the first one returned is used.
    if (msgList.size() > 0)
    {
      return msgList.get(0);
    }
    return null;
  }
  
  /**
   * Load all Message objects for the specified Forum Id.
   * 
   * @param forumId The id of the Forum.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadAllByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null, true, true);
  }
  
  /**
   * Load all Message objects for the specified Forum Id.
   * 
   * @param forumId The id of the Forum.
   * @param con A Connection to the db.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
  public final BbList<Message> loadAllByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, con, true, true);
  }
    
  /**
   * Load all Message objects for the specified Forum Id when bDeep is True.
   * 
   * @param forumId The id of the Forum. 
   * @param con A Connection to the db.
   * @param bDeep Controls the depth of this load.
   * 
   * @return A Collection of Message objects, or an empty collection if there are no Message belonging to the specified Forum id.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final BbList<Message> loadByForumId(Id forumId, Connection con, boolean bDeep, boolean bHeavy)
  throws KeyNotFoundException, PersistenceException
  {
    // Without bDeep, only top-level messages are returned, oldest first. The heavy variant also
    // joins attachments in the SQL and loads tags.
    if(!bDeep)
    {
      SelectQuery query = null;
      if(bHeavy)
      {
        query = new HeavyNotDeepLoadByForumIdQuery(forumId);
      }
      else
      {
        SimpleSelectQuery squery = new SimpleSelectQuery(MessageDbMap.MAP);
        squery.addWhere("ForumId", forumId);      
        squery.addNullWhere("ParentId");
        squery.addOrderBy("createdDate");
        query = squery;
      }
      
      BbList<Message> result = (BbList<Message>)super.loadList(query, con);
      if(bHeavy)
      {
      	result = loadTagsIntoMessages(result, false);
      }
      return result;
    }
   
    // With bDeep, the whole forum is loaded flat and then nested by sortIntoThreads. Only the
    // top-level messages are returned, with replies hung beneath them.
    SimpleSelectQuery query = new SimpleSelectQuery(MessageDbMap.MAP);
    query.addWhere("ForumId", forumId);
    query.addOrderBy("createdDate");
    BbList<Message> list = (BbList<Message>)super.loadList(query, con);
    
    // if heavy, pull back the tags for this forum
    if(bHeavy)
    {
      list = loadTagsIntoMessages(list, false);
    }
    
    // If heavy, pull back the attachments as well.
    List<MessageAttachment> attachments = null;
    if(bHeavy)
    {
      MessageAttachmentDbLoader loader = (MessageAttachmentDbLoader)getLoader("MessageAttachmentDbLoader");
      attachments = loader.loadByForumId(forumId);
    }
    
    // Sort the messages out into a hierarchy
    return sortIntoThreads(list, attachments);
  }
  
  /**
   * Load the count of messages that have been modified since a date
   * 
   * @param courseId
   * @param userId
   * @param time
   * @throws PersistenceException
   */  
  public Integer loadModifiedSinceCountByCourse(Id courseId, Calendar time, Id userId)
  throws PersistenceException
  {
    ForumDbLoader f_loader = (ForumDbLoader)getLoader("ForumDbLoader");
    List<Forum> enabled_forums = f_loader.loadEnabledByCourseIdAndUserId(courseId, userId); 

    // A null or empty forum list returns 0 without running the query.
    if(enabled_forums != null && enabled_forums.size() > 0)
    {
      LoadModifiedSinceCountQuery query = new LoadModifiedSinceCountQuery(enabled_forums, time);
      Integer count = new QueryLoader<Integer>().loadObject(this, query, null);
      return count;
    }
    else
    {
      return 0;
    }
  }
  
  /**
   * Load all the messages that have been modified since the given time
   * 
   * @param courseId
   * @param userId
   * @param time
   * @throws PersistenceException
   */
  public List<Message> loadModifiedSinceByCourse(Id courseId, Calendar time, Id userId)
  throws PersistenceException
  {
    ForumDbLoader f_loader = (ForumDbLoader)getLoader("ForumDbLoader");
    List<Forum> enabled_forums = f_loader.loadEnabledByCourseIdAndUserId(courseId, userId);
    // Unlike the count variant, no enabled forums yields null, not an empty list.
    if(enabled_forums != null && enabled_forums.size() > 0)
    {
      LoadModifiedSinceQuery query = new LoadModifiedSinceQuery(enabled_forums, time);
      List<Message> mess = (List<Message>)super.loadList(query, null);
      return mess;
    }
    else
    {
      return null;
    }
  }
  
  private static class LoadModifiedSinceCountQuery extends SelectQuery
  {
    List<Forum> _forums;
    Calendar _calendar;
    
    public LoadModifiedSinceCountQuery(List<Forum> forums, Calendar calendar)
    {
      _forums = forums;
      _calendar = calendar;
    }
    
    protected void processRow(ResultSet rst) throws SQLException
    {
      // A single row holds the count of published messages edited after the given time.
      addResult(rst.getInt(1));
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      StringBuilder fsb = new StringBuilder();
      String fs_list=null;
      for(Forum f: _forums)
      {
        // Forums with a null or unset id are skipped. If every forum is skipped, the list becomes
        // "0", so the IN clause stays valid and matches nothing.
        if(f!=null && f.getId()!=null && f.getId().isSet())
        {
          fsb.append(((PkId)f.getId()).getPk1() + ",");
        }
      }
      if(fsb!=null && fsb.toString()!=null && !"".equals(fsb.toString()))
      {
        // Drops the trailing comma, so ids 3 and 5 give "3,5".
        fs_list = fsb.toString().substring(0, fsb.toString().length()-1);
      }
      else
      {
        fs_list = "0";  
      }
      
      sql.append("select count(pk1) ");
      
      sql.append(" from msg_main m");
      sql.append(" where forummain_pk1 in ( " + fs_list + " ) and ");
      sql.append("m.lifecycle = 'PUBLISHED' and ");
      sql.append("m.last_edit_date > ? ");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setCalendar(stmt, 1, _calendar);
      return stmt;
    }
  }
  
  private static class LoadModifiedSinceQuery extends UnmarshallSelectQuery
  {
    private final List<Forum> _forums;
    
    private final DbObjectMap _map;
    
    private final Calendar _calendar;
    
    private final static String ALIAS = "mm";
    
    private final static String[] _fields =
    {
      "Subject", "id", "EditDate"
    };
    
    LoadModifiedSinceQuery(List<Forum> forums, Calendar calendar)
    {
      _map = new FilteredDbObjectMap(MessageDbMap.MAP, _fields);
      
      _forums = forums;     
      _calendar = calendar;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, ALIAS);
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      
      StringBuilder fsb = new StringBuilder();
      String fs_list=null;
      for(Forum f: _forums)
      {
        if(f!=null && f.getId()!=null && f.getId().isSet())
        {
          fsb.append(((PkId)f.getId()).getPk1() + ",");
        }
      }
      if(fsb!=null && fsb.toString()!=null && !"".equals(fsb.toString()))
      {
        fs_list = fsb.toString().substring(0, fsb.toString().length()-1);
      }
      else
      {
        fs_list = "0";  
      }
      
      sql.append("select ").append(_map.getSelectColumnListSql(ALIAS));
      
      sql.append(" from msg_main ").append(ALIAS);
      sql.append(" where forummain_pk1 in ( " + fs_list + " ) and ");
      sql.append(ALIAS).append(".lifecycle = 'PUBLISHED' and ");
      sql.append(ALIAS).append(".last_edit_date > ? ");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setCalendar(stmt, 1, _calendar);
      return stmt;
    }
  }
  
  private static class HeavyLoadByIdQuery extends UnmarshallSelectQuery
  {
    Id _id = null;
    
    public HeavyLoadByIdQuery(Id id)
    {
      _id = id;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {      
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageDbMap.MAP, "m");
      um.addNestedMapping("Attachment", MessageAttachmentDbMap.MAP, "a");
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m") + ",");
      sql.append("       " + MessageAttachmentDbMap.MAP.getSelectColumnListSql("a"));
      // SQL Server uses an ANSI left join. Other databases use the Oracle "(+)" outer join. Both
      // keep messages that have no attachment.
      if(getBbDatabase().isSqlServer())
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m");
        sql.append("      LEFT JOIN " + MessageAttachmentDbMap.MAP.getTableName() + " a ON m.pk1 = a.msgmain_pk1");
        sql.append(" WHERE m.pk1 = ?");
      }
      else
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m,");
        sql.append("      " + MessageAttachmentDbMap.MAP.getTableName() + " a");
        sql.append(" WHERE m.pk1 = ?");
        sql.append("       AND m.pk1 = a.msgmain_pk1 (+)");
      } 
      
      // An unset id fails here, before the statement is prepared.
      _id.assertIsSet();
       PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  private static class HeavyNotDeepLoadByForumIdQuery extends UnmarshallSelectQuery
  {
    Id _forumId = null;
    public HeavyNotDeepLoadByForumIdQuery(Id forumId)
    {
      _forumId = forumId;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageDbMap.MAP, "m");
      um.addNestedMapping("Attachment", MessageAttachmentDbMap.MAP, "a");
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql("m") + ",");
      sql.append("       " + MessageAttachmentDbMap.MAP.getSelectColumnListSql("a"));
      if(getBbDatabase().isSqlServer())
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m");
        sql.append("      LEFT JOIN " + MessageAttachmentDbMap.MAP.getTableName() + " a ON m.pk1 = a.msgmain_pk1");
        sql.append(" WHERE m.forummain_pk1 = ?");
        sql.append("       AND m.msgmain_pk1 IS NULL");
      }
      else
      {
        sql.append(" FROM " + MessageDbMap.MAP.getTableName() + " m,");
        sql.append("      " + MessageAttachmentDbMap.MAP.getTableName() + " a");
        sql.append(" WHERE m.forummain_pk1 = ?");
        sql.append("       AND m.msgmain_pk1 IS NULL");
        sql.append("       AND m.pk1 = a.msgmain_pk1 (+)");
      }      
      sql.append(" ORDER BY m.dtcreated");
      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _forumId);
      return stmt;
    }    
  }
  
  private static class LoadResponsesByIdQuery extends UnmarshallSelectQuery
  {
    Id _msgId = null;
    
    public LoadResponsesByIdQuery(Id msgId)
    {
      _msgId = msgId;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageDbMap.MAP);
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql());
      sql.append(" FROM " + MessageDbMap.MAP.getTableName());
      sql.append(" WHERE msgmain_pk1 = ?");
      sql.append(" ORDER BY dtcreated");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _msgId);
      return stmt;
    }
  }
  
  private static class LoadTopThreadByIdQuery extends UnmarshallSelectQuery
  {
    Id _msgId = null;
    
    public LoadTopThreadByIdQuery(Id msgId)
    {
      _msgId = msgId;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageDbMap.MAP);
      return um;
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageDbMap.MAP.getSelectColumnListSql());
      sql.append(" FROM " + MessageDbMap.MAP.getTableName());
      // The ancestor function returns the thread root, so this loads the top message of whatever
      // thread contains the given id.
      if (_bbDatabase.isOracle())
      {      
        sql.append(" WHERE pk1 = msg_ancestor_pk1(?)");
      }
      else
      {
        sql.append(" WHERE pk1 = dbo.msg_ancestor_pk1(?)");
      }
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _msgId);
      return stmt;
    }
  }
  
  @Deprecated
  private static class LoadMessagesAndStatusQuery extends StoredProcedureQuery 
  {  
    Id _msgId = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    private final List<Message> _messList = new ArrayList<Message>();
    FilteredDbObjectMap _messageMap;
    FilteredDbObjectMap _statusMap;
    
    String[] _messageFields =
    {
      "id", "Subject", "EditDate", "PostedName", "PostAsAnonymous", "ParentId", "Lifecycle", "UserId"
    };
    
    String[] _statusFields =
    {
      "Ancestor_Distance", "Parent_Position", "Read_Ind", "Important_Ind", "Attachment_Ind"
    };
      
   public LoadMessagesAndStatusQuery(String procedureName, Id msg_id, Id user_id)
   {
     super(procedureName);
     _msgId = msg_id;     
     _user_id = user_id;
     _init();
   }   
   
   private void _init()
   {
     addInputParameter("p1");
     addInputParameter("users_pk1");
     addOutputParameter("msg_cursor");
     _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
     _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP, _statusFields);
     _statusMap.setMarshallPrimaryKeys(false);
   }  
   
   protected DbUnmarshaller createUnmarshaller()
   {
     DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap);
     um.addNestedMapping("Status", _statusMap, "");
     return um;
   }  
  
   @Override
   protected void marshallParams(CallableStatement stmt) throws SQLException
   {
     // The message id must be a PkId. The user parameter is set to NULL when absent or unset, and
     // the third parameter, the cursor, is registered only when result sets are not used directly.
     stmt.setInt(1, ((PkId)_msgId).getPk1());
     if (_user_id != Id.UNSET_ID && _user_id != null)
     {
       stmt.setInt(2,((PkId)_user_id).getPk1());
     }
     else
     {
       stmt.setNull(2,0);
     }
     if(!getUseResultSet())
     {
       stmt.registerOutParameter(3, -10); // Oracle cursor type
     }     
   }
   
   @Override
   public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
   {
     ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
     // The first row is consumed by rst.next() here, which is why the overload below uses
     // do/while, so that row is not skipped.
     if(rst.next())
     {
       processResults(rst);
     }
     rst.close();
   }

   public void processResults(ResultSet rst) throws SQLException, PersistenceException
   {
     DbUnmarshaller um = createUnmarshaller();
     um.init(getContainer(), rst);
     do {
       _messList.add((Message)um.unmarshall());
     } while(rst.next());
   }

   public List<Message> getResult()
   {
     return _messList;
   }
  }
  
  @Deprecated
  private static class CollectMessageQuery extends UnmarshallSelectQuery
  {
    Id _thread_id = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    Id _forum_id = Id.UNSET_ID;
    String _msg_ids = null;
    String _key_word = null;
    String _start_date = null;
    String _end_date = null;
    String _scope_level = null;
    Id _scope_pk1 = Id.UNSET_ID;
    FilteredDbObjectMap _messageMap;
    FilteredDbObjectMap _statusMap;
    SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
    String[] _messageFields =
    {
      "id", "Subject", "PostDate", "PostedName", "Body", "Lifecycle", "ForumId"
    };
    
    String[] _statusFields =
    {
      "topic", "Average_Rating"
    };
        
    public CollectMessageQuery(String msg_ids, Id user_id, Id thread_id, Id forum_id)
    {
      _msg_ids = msg_ids;
      _user_id = user_id;
      _forum_id = forum_id;
      _thread_id = thread_id;
      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP, _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }
    
    public CollectMessageQuery(Id user_id, String key_word, String start_date, String end_date, String scope_level, Id scope_pk1)
    {
      _user_id = user_id;
      _key_word = key_word == null ? null : key_word.toLowerCase();
      _start_date = start_date;
      _end_date = end_date;
      _scope_level = scope_level;
      _scope_pk1 = scope_pk1;
      _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
      _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP, _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap, "m");
      um.addNestedMapping("Status", _statusMap, "");
      return um;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // Both passes build the SQL text the same way and differ only in whether bind values are
      // set, so any condition added to one branch must keep its "?" placeholders and its bind_var
      // increments in the same order, or values shift onto the wrong parameters.
      try
      {
        // Do the assembly twice:
        // 1. pass in null stmt to prepare the statement
        // 2. pass in the created stmt to set the bind variable values
        PreparedStatement stmt = prepareStatement(con, null);
        return prepareStatement(con, stmt);
      }
      catch(ParseException pe)
      {
        throw new KeyNotFoundException(pe);
      }
     
    }

    /**
     * With a null stmt this returns a freshly prepared statement for the built SQL; with a
     * non-null stmt it only sets bind values in placeholder order and returns that same statement.
     * bind_var starts at 0 and is incremented before each set, so the first parameter is 1.
     */
    private PreparedStatement prepareStatement(Connection con, PreparedStatement stmt) throws ParseException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      StringBuilder sub_sql = new StringBuilder();
      
      int bind_var = 0;
      
      // For SQL Server thread searches without a user, collect the
      // thread's messages recursively
      if ( _bbDatabase.isSqlServer()
        && _thread_id != null && _thread_id.isSet() 
        && (_user_id == null || ! _user_id.isSet()))
      {
        sql.append("WITH thread_msgs as ( ");
          sql.append(" select pk1, msgmain_pk1 from msg_main where pk1 = ?");
          sql.append(" union all");
          sql.append(" select m.pk1, m.msgmain_pk1 from msg_main m inner join thread_msgs t on t.pk1 = m.msgmain_pk1");
          sql.append(" )");

        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _thread_id);
        }
      }

      sql.append("SELECT " + _messageMap.getSelectColumnListSql("m"));
      if ( _bbDatabase.isOracle())
      {            
        sql.append(", msg_rating(m.pk1) AS Average_Rating");
      }
      else
      {
        sql.append(", dbo.msg_rating(m.pk1) AS Average_Rating");
      }
      sql.append(", a.subject as topic");
      // The keyword, date and scope conditions below each end with "and", so the ancestor join
      // condition appended afterwards is always the final term that closes the where clause.
      sql.append(" from  msg_main m, msg_main a where ");
      // The keyword and date filters are only applied on this search path; on the message-id,
      // user/forum and thread paths the start and end dates are ignored.
      if((_key_word!=null && !_key_word.equals("")) || (_scope_level!=null))
      {        
        if(_key_word!=null && !_key_word.equals(""))
        {      
          if (_bbDatabase.isOracle())
          { 
            sql.append(" (LOWER(m.MSG_TEXT) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.POSTED_NAME) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.SUBJECT) LIKE ");
            sql.append("?");
            sql.append(") and ");            
          }
          else
          {      
            sql.append(" (LOWER(m.MSG_TEXT) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.POSTED_NAME) LIKE ");
            sql.append("?");
            sql.append(" OR LOWER(m.SUBJECT) LIKE ");
            sql.append("?");
            sql.append(" ) and ");
          }

          // The keyword was already lowercased in the search constructor; lowercasing it again
          // here keeps the LIKE pattern matching the LOWER() columns. One value fills three
          // placeholders, for the body, poster name and subject, so a keyword "Foo" binds "%foo%"
          // three times.
          String keyword_lower = _key_word.toLowerCase();
        
          if (null != stmt)
          {          
            bind_var++;
            DbUtil.setString(stmt, bind_var, "%" + keyword_lower + "%");
            bind_var++;
            DbUtil.setString(stmt, bind_var, "%" + keyword_lower + "%");
            bind_var++;
            DbUtil.setString(stmt, bind_var, "%" + keyword_lower + "%");
          }
        }
        
        if(_start_date!=null && !"".equals(_start_date))
        {
          sql.append(" m.posted_date >= ? and ");
          if (null != stmt)
          {
            Calendar startDate = Calendar.getInstance();
            // The dates must be in "yyyy-MM-dd HH:mm:ss" form; a ParseException here is turned
            // into a KeyNotFoundException by the caller. Parsing happens only on the binding pass,
            // so bad text is caught when values are set, not when the SQL is first built.
            startDate.setTime(_dateFormat.parse(_start_date));
            bind_var++;
            DbUtil.setCalendar(stmt, bind_var, startDate);
          }
        }
        
        if(_end_date!=null && !"".equals(_end_date))
        {
          sql.append(" m.posted_date <= ? and ");
          if (null != stmt)
          {
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(_dateFormat.parse(_end_date));
            bind_var++;
            DbUtil.setCalendar(stmt, bind_var, endDate);
          }
        }
      }
      else if (_msg_ids!=null)
      {
        // only digits, commas and whitespace may go into the id list
        sub_sql.append(" and m.pk1 in ( " + _msg_ids.replaceAll("[^0-9,\\s]", "") + " ) ");
      }
      if ( _bbDatabase.isOracle())
      {
        sql.append(" a.pk1 = msg_ancestor_pk1(m.pk1)");
      }
      else
      {
        sql.append(" a.pk1 = dbo.msg_ancestor_pk1(m.pk1)");
      }
      if (sub_sql.length() > 0)
      { 
        sql.append(sub_sql);
      }
      
      StringBuilder scope_sql = new StringBuilder();
      if(_scope_level!=null)
      {
        // This runs only when a scope level is given. A scope level other than the four listed adds no scope SQL but
        // still binds scope_pk1, which leaves a bind value with no placeholder.
        if (_scope_level.equals("thread"))
        {
          if ( _bbDatabase.isOracle())
          {            
            scope_sql.append(" msg_ancestor_pk1(m.pk1) = ? ");
          }
          else
          {
            scope_sql.append(" dbo.msg_ancestor_pk1(m.pk1) = ? ");
          }          
        }
        else if (_scope_level.equals("forum"))
        {
          scope_sql.append(" m.forummain_pk1 = ? ");
        }
        else if (_scope_level.equals("conference"))
        {
          scope_sql.append(" m.forummain_pk1 in (select pk1 from forum_main where confmain_pk1 = ?)");
        }
        else if (_scope_level.equals("course"))
        {
          scope_sql.append(" m.forummain_pk1 in (select pk1 from forum_main where confmain_pk1 in (select conference_pk1 from conference_by_course where course_pk1 = ?))");
        }
        if (null != stmt)
        {
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _scope_pk1);
        }
      }
      else if (_msg_ids == null && _user_id!=null && _user_id.isSet() && _forum_id!=null && _forum_id.isSet())
      {
        scope_sql.append(" m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and m.forummain_pk1 = ?");
        if (null != stmt)
        {   
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _user_id); 
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _forum_id);
        }
      }
      else if (_user_id!=null && _user_id.isSet() && _thread_id!=null && _thread_id.isSet())
      {
        if (_bbDatabase.isOracle())
        {
          scope_sql.append(" m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and  msg_ancestor_pk1(m.pk1) = ? ");
        }
        else
        {
          scope_sql.append(" m.users_pk1 = ? and m.lifecycle = 'PUBLISHED' and  dbo.msg_ancestor_pk1(m.pk1) = ? ");
        }
        
        if (null != stmt)
        {  
          bind_var++;     
          Bb5Util.setId(stmt, bind_var, _user_id);
          bind_var++;
          Bb5Util.setId(stmt, bind_var, _thread_id); 
        }
      }
      else if (_thread_id!=null && _thread_id.isSet())
      {
        if (_bbDatabase.isOracle())
        {
          // Oracle path: the hierarchical subquery walks from the thread root down through every
          // reply.
          scope_sql.append(" m.pk1 in ( select pk1 from msg_main start with pk1 = ? connect by prior pk1 = msgmain_pk1 )");
          if (null != stmt)
          { 
            bind_var++;      
            Bb5Util.setId(stmt, bind_var, _thread_id);
          }
        }
        else
        {
          // SQL Server path: the CTE built at the top already holds the thread root and every
          // descendant, and its thread id was bound as parameter 1.
          scope_sql.append(" m.pk1 in ( select pk1 from thread_msgs )"); 
        }
      }
      
      if (scope_sql.length() > 0)
      {
        sql.append(" and " + scope_sql);
      }
      
      // The order-by column is the alias the unmarshaller gives the primary key under table alias
      // "m", so it must match the select list produced by the filtered message map with alias "m".
      sql.append(" order by m__pk1 desc"); 
      if (null == stmt)
      {
        return con.prepareStatement(sql.toString());
      }
      return stmt;
    }
  }
  
  @Deprecated
  private static class LoadTopThreadAndStatusQuery extends UnmarshallSelectQuery 
  {  
    Id _forum_id = Id.UNSET_ID;
    Id _user_id = Id.UNSET_ID;
    FilteredDbObjectMap _statusMap;             
    FilteredDbObjectMap _messageMap;

    String[] _statusFields =
    {
      "TotalCount", "ReadCount", "Total_Views"
    };
    String[] _messageFields =
    {
        "id", "ForumId", "UserId", "Lifecycle", "Subject", "IsThreadLocked", "PostedName", "EditDate", "PostAsAnonymous"
    };
      
   public LoadTopThreadAndStatusQuery(Id forum_id, Id user_id)
   {     
     _forum_id = forum_id;
     _user_id = user_id;
     _statusMap = new FilteredDbObjectMap(MessageStatusDbMap.MAP, _statusFields);
     _statusMap.setMarshallPrimaryKeys(false);
     _messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, _messageFields);
   }   
   
   @Override
   protected DbUnmarshaller createUnmarshaller()
   {
     DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_messageMap, "m");   
     um.addNestedMapping("Status", _statusMap, "");
     return um;
   }
   
   @Override
   protected Statement prepareStatement(Connection con) throws SQLException

   {
     StringBuilder sql = new StringBuilder();
     
     // The recursive CTE tags every message with the pk1 of its root as thread_pk1, so the count
     // subqueries below can group replies by thread; the Oracle branch gets the same result with
     // connect_by_root.
     if (_bbDatabase.isSqlServer())
     {
       sql.append("WITH thread_msgs as ( ");
     
         sql.append(" select pk1, pk1 as thread_pk1, lifecycle, users_pk1 from msg_main where forummain_pk1 = ? and msgmain_pk1 is null");
         sql.append(" union all");
         sql.append(" select m.pk1, t.thread_pk1, m.lifecycle, m.users_pk1 from msg_main m inner join thread_msgs t on t.pk1 = m.msgmain_pk1");

       sql.append(" )");
     }
     
     sql.append("SELECT cq1.TotalCount, cq2.ReadCount, cq3.Total_Views, "
        + _messageMap.getSelectColumnListSql("m") + " ");

     sql.append("from  msg_main m ");
     
     if (_bbDatabase.isSqlServer())
     {
       sql.append(" left join ( ");
          sql.append("  select t.thread_pk1, count( t.pk1 ) as TotalCount from thread_msgs t ");
          // The condition thread_pk1 != pk1 leaves the root itself out of the count. Drafts count
          // only when they belong to the requesting user.
          sql.append("  where t.thread_pk1 != t.pk1 and (( t.lifecycle = 'DRAFT' and t.users_pk1 = ? ) or t.lifecycle in ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE'))");
            sql.append("  group by t.thread_pk1 ) cq1 on ( cq1.thread_pk1 = m.pk1 ) ");
       sql.append(" left join ( ");
            sql.append("  select t.thread_pk1, count( u.pk1 ) as ReadCount from thread_msgs t ");
              sql.append("  left join user_msg_state u on ( u.msgmain_pk1 = t.pk1 ) ");
            sql.append("  where t.thread_pk1 != t.pk1 and (( t.lifecycle = 'DRAFT' and t.users_pk1 = ? ) or t.lifecycle in ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE'))");
            // Because this filter sits in the where clause, it drops unmatched rows from the left
            // join. So ReadCount counts only replies this user has read at least once.
            sql.append("   and u.users_pk1 = ? and u.msg_read_count is not null and u.msg_read_count > 0 ");
            sql.append("  group by t.thread_pk1 ) cq2 on ( cq2.thread_pk1 = m.pk1  )");    
     }
     else // must be Oracle
     {
       sql.append(" left join ( ");
         sql.append("  select t.thread_pk1, count( t.pk1 ) as TotalCount from ( ");
           sql.append("   select pk1, connect_by_root pk1 as thread_pk1, lifecycle, users_pk1 from msg_main ");
           sql.append("   start with forummain_pk1 = ? and msgmain_pk1 is null ");
         sql.append("   connect by prior pk1 = msgmain_pk1 ) t ");
         sql.append("  where t.thread_pk1 != t.pk1 and (( t.lifecycle = 'DRAFT' and t.users_pk1 = ? ) or t.lifecycle in ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE'))");
           sql.append("  group by t.thread_pk1 ) cq1 on ( cq1.thread_pk1 = m.pk1 ) ");
       sql.append(" left join ( ");
         sql.append("  select t.thread_pk1, count( u.pk1 ) as ReadCount from ( ");
           sql.append("   select pk1, connect_by_root pk1 as thread_pk1, lifecycle, users_pk1 from msg_main ");
           sql.append("   start with forummain_pk1 = ? and msgmain_pk1 is null ");
         sql.append("   connect by prior pk1 = msgmain_pk1 ) t ");
           sql.append("  left join user_msg_state u on ( u.msgmain_pk1 = t.pk1 ) ");
         sql.append("  where t.thread_pk1 != t.pk1 and (( t.lifecycle = 'DRAFT' and t.users_pk1 = ? ) or t.lifecycle in ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE'))");
           sql.append("   and u.users_pk1 = ? and u.msg_read_count is not null and u.msg_read_count > 0 ");
           sql.append("  group by t.thread_pk1 ) cq2 on ( cq2.thread_pk1 = m.pk1  )");
     }
     sql.append("LEFT JOIN (select m4.pk1, u.msg_read_count as Total_Views from msg_main m4 left join user_msg_state ");
        sql.append("u on u.msgmain_pk1 = m4.pk1 where  m4.forummain_pk1= ?  AND u.users_pk1 = ? AND m4.msgmain_pk1 IS NULL ");
        sql.append("and (m4.lifecycle in ('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m4.lifecycle = 'DRAFT' AND m4.users_pk1 = ? )) and u.msg_read_count is not null) cq3 on m.pk1=cq3.pk1 ");
     sql.append("where m.forummain_pk1= ?  ");
     // Top-level rows come back oldest first. Draft and rejected threads are visible only to their
     // own author.
     sql.append("AND m.msgmain_pk1 IS NULL and ( m.lifecycle in ('PUBLISHED','HIDDEN','UNAVAILABLE') OR (m.lifecycle in ('DRAFT', 'REJECTED') AND m.users_pk1 = ? ))  ORDER BY m.dtcreated");
   PreparedStatement stmt = con.prepareStatement(sql.toString());
    
    // Binding order must follow placeholder order in the text. On SQL Server the CTE takes the
    // forum, then cq1 takes the user, and cq2 takes the user twice, giving 4 values. On Oracle cq1
    // and cq2 each embed their own tree walk, so forum and user repeat, giving 5 values. cq3 then
    // takes forum, user, user, and the outer where takes forum, user. That is 9 parameters on SQL
    // Server and 10 on Oracle.
    int bindCount = 1;

    if (_bbDatabase.isSqlServer())
    { 
      Bb5Util.setId(stmt, bindCount++, _forum_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
    }
    else
    {
      Bb5Util.setId(stmt, bindCount++, _forum_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
      Bb5Util.setId(stmt, bindCount++, _forum_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
      Bb5Util.setId(stmt, bindCount++, _user_id);
    }
    
    Bb5Util.setId(stmt, bindCount++, _forum_id);
    Bb5Util.setId(stmt, bindCount++, _user_id);
    Bb5Util.setId(stmt, bindCount++, _user_id);
    
    Bb5Util.setId(stmt, bindCount++, _forum_id);
    Bb5Util.setId(stmt, bindCount++, _user_id);
	  
    return stmt;
  }
 }
  
  /**
   * Find the previousId and nextId of the threads in the given forum, which
   * the given user has access to.
   * @param forum_id
   * @param thread_id
   * @param user_id
   * @return an Id array, contains two ids: first one is previousId, second
   *         one is nextId, if no previousId or nextId, it's set to Id.UNSET_ID
   * @throws PersistenceException
   */
  public Id [] findPreviousAndNextThreadIdsInForum(Id forum_id, Id thread_id, Id user_id) throws PersistenceException
  {
    return findPreviousAndNextThreadIdsInForum(forum_id, thread_id, user_id, null);
  }
  
  /**
   * Find the previousId and nextId of the threads in the given forum, which
   * the given user has access to.
   * @param forum_id
   * @param thread_id
   * @param user_id
   * @param con Connection
   * @return an Id array, contains two ids: first one is previousId, second
   *         one is nextId, if no previousId or nextId, it's set to Id.UNSET_ID
   * @throws PersistenceException
   */
  public Id [] findPreviousAndNextThreadIdsInForum(Id forum_id, Id thread_id, Id user_id, Connection con) throws PersistenceException
  {
    LoadPreviousAndNextThreadIdsInForumQuery query = new LoadPreviousAndNextThreadIdsInForumQuery(forum_id, thread_id, user_id);
    runQuery(query, con);
    return new Id[]{query.getPreviousId(), query.getNextId()};
  }
  
  private static class LoadPreviousAndNextThreadIdsInForumQuery extends StoredProcedureQuery
  {
    Id _forumId = Id.UNSET_ID;
    Id _msgId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    Id _previous_id =Id.UNSET_ID;
    Id _next_id = Id.UNSET_ID;
    
    public LoadPreviousAndNextThreadIdsInForumQuery(Id forumId, Id threadId, Id userId)
    {
      super("get_prev_nxt_threads_in_forum");
      // All three ids must be non-null and set. Otherwise this throws IllegalArgumentException
      // before any parameters are registered.
      if (null != forumId && forumId.isSet())
      {
        if (null != threadId && threadId.isSet())
        {
          if (null != userId && userId.isSet())
          {
            _forumId = forumId;
            _msgId = threadId;
            _userId = userId;
            _init();
          }
          else
          {
            throw new IllegalArgumentException("user_id can not be null or empty");
          }
        }
        else
        {
          throw new IllegalArgumentException("threadId can not be null or empty");
        }
      }
      else
      {
        throw new IllegalArgumentException("forum_id can not be null or empty");
      }
      
    }
    public Id getPreviousId()
    {
      return _previous_id;
    }
    public Id getNextId()
    {
      return _next_id;
    }
    
    private void _init()
    {
      addInputParameter("forum_pk1");
      addInputParameter("thread_pk1");
      addInputParameter("users_pk1");
      addOutputParameter("previous_pk1");
      addOutputParameter("next_pk1");
    }
  
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      stmt.setInt(1,((PkId)_forumId).getPk1());
      stmt.setInt(2, ((PkId)_msgId).getPk1());
      stmt.setInt(3,((PkId)_userId).getPk1());
      
      stmt.registerOutParameter(getColumnPosition("previous_pk1"), Types.INTEGER);
      stmt.registerOutParameter(getColumnPosition("next_pk1"), Types.INTEGER);
    }
    
    public void processResults(CallableStatement stmt) throws SQLException
    {
      // When the procedure finds no neighbouring thread, the getter keeps its initial UNSET_ID
      // only if unmarshallId leaves it that way; the values come straight from the output
      // parameters.
      _previous_id = Bb5Util.unmarshallId(stmt, getColumnPosition("previous_pk1"), Message.DATA_TYPE, getContainer());
      _next_id = Bb5Util.unmarshallId(stmt, getColumnPosition("next_pk1"), Message.DATA_TYPE, getContainer());      
    }
    
    @Override
    public boolean getUseResultSet()
    {
      // Results are read from output parameters rather than a result set.
      return false;
    }    
  }

  /**
   * Load all the message starting with the provided idMessage
   * 
   * @param messageId
   * @throws PersistenceException
   */
  public List<Message> loadTreeWithStatus(Id messageId, Id userId) throws PersistenceException
  {
    return loadTreeWithStatus(messageId, userId , null);
  }

  /**
   * Load all the message starting with the provided idMessage
   * 
   * @param messageId
   * @throws PersistenceException
   */
  public List<Message> loadTreeWithStatus(Id messageId, Id userId, Connection con) throws PersistenceException
  {
    // loads the top level thread
    LoadMessagesAndStatusQuery query_top = new LoadMessagesAndStatusQuery("get_parent_msg_by_pid", messageId, userId);
    // Both queries are built with the same message and user and go through the privileged runner
    // without the given connection. The top query must return exactly one row, or this throws.
    runQuery(query_top);
    List<Message> top_list = query_top.getResult();
    
    // Exactly one top row is required; none or several are both reported as a
    // PersistenceException.
    if(top_list!=null && top_list.size()==1)
    {
      // loads all sub-messages within a thread
      LoadMessagesAndStatusQuery query = new LoadMessagesAndStatusQuery("get_child_msg_by_pid", messageId, userId);
      runQuery(query);
      List<Message> child_list = query.getResult();
      
      if(child_list!=null && child_list.size()>0)
      {
        top_list.addAll(child_list);
      }
      return top_list;
    }
    else
    {
      throw new PersistenceException("No top level thread or more than one top level thread was found");
    }
  }
  
  /**
   * Retrieves the information from message table joining to the user_msg_state
   * table for the user. If there is no enter for userId in the user_msg_state,
   * it will be treated as read=false.
   * @param messageId
   * @param userId
   * @return null if not found otherwise returns the message
   * @throws PersistenceException
   */
  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId) throws PersistenceException
  {
    return loadWithStatusByIdAndUserId(messageId, userId, null);
  }

  /**
   * This merges the status values
   * @param messageId
   * @param userId
   * @param con
   * @throws PersistenceException
   */
  public Message loadWithStatusByIdAndUserId(Id messageId, Id userId, Connection con) throws PersistenceException  
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageWithStatus.byMsgId");
    query.addMap(MessageDbMap.MAP); 
    query.setValue("msgmain_pk1", messageId);
    boolean hasUser = Id.isValid(userId);
    query.setVariable("useUser", hasUser);
    if (hasUser) {
      query.setValue("users_pk1", userId);
    }
    query.setRowHandler(new RowHandler() {
      @Override
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException {
        Message m = null;
        DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();

        Object row = um.unmarshall();
        m = (Message) row;

        MessageStatus ms = new MessageStatus();
        // loading of the average rating
        ms.setAverageRating(DbUtil.getFloat(rst, "averageRating", 0));
        ms.setAncestorPK(DbUtil.getInteger(rst, "ancestor"));
        ms.setNumberOfChildren(DbUtil.getInteger(rst, "numberOfChildren", 0));
        ms.setNumberOfChildrenNoDraft(DbUtil.getInteger(rst, "numberOfChildrenNodraft", 0));
        ms.setHasAttachment(DbUtil.getBoolean(rst, "hasAttachment"));
        ms.setTotalViews(DbUtil.getInteger(rst, "totalViews", 0));
        if (hasUser) {
          ms.setIsFlagged(DbUtil.getBoolean(rst, "hasFlag", false));
          ms.setHasSubscription(DbUtil.getBoolean(rst, "hasSubscription", false));
          ms.setReadCount(DbUtil.getInteger(rst, "readCount", 0));
          ms.setIsRead(DbUtil.getBoolean(rst, "isRead", false));
          // wasNull refers to the last column read, isRead. When that column is NULL, meaning no
          // per-user state row exists, a positive read count means the message was read.
          if (rst.wasNull()) {
            // If there is no corresponding msg_user_state row,
            // derive the read flag from the read count.
            ms.setIsRead(ms.getReadCount() > 0);
          }
        }
        m.setMessageStatus(ms);
        return m;
      }
    });
    return (Message) loadObject(query, con);
  }
  
  /**
   * Load the messages with the given comma separated ids
   * @param ids
   * @throws PersistenceException
   */
  public List<Message> collectMessagesByIds(String ids) throws PersistenceException, KeyNotFoundException
  {
    return collectMessagesByIds(ids, null);
  }
  
  /**
   * Load the messages with the given comma separated ids
   * @param ids
   * @param con
   * @throws PersistenceException
   */
  public List<Message> collectMessagesByIds(String ids, Connection con) throws PersistenceException, KeyNotFoundException
  {
    CollectMessageQuery query = new CollectMessageQuery(ids, null, null, null);
    return (List<Message>)super.loadList(query, con);
  }
  
  public List<Message> collectMessagesByUserIdAndForumId(Id user_id, Id forum_id) throws PersistenceException, KeyNotFoundException
  {
    return collectMessagesByUserIdAndForumId(user_id, forum_id, null);
  }
  
  public List<Message> collectMessagesByUserIdAndForumId(Id user_id, Id forum_id, Connection con) throws PersistenceException, KeyNotFoundException
  {
    CollectMessageQuery query = new CollectMessageQuery(null, user_id, null, forum_id); 
    return (List<Message>)super.loadList(query, con);
  }
  
  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id, Id thread_id) throws PersistenceException, KeyNotFoundException
  {
    return collectMessagesByUserIdAndThreadId(user_id, thread_id, null);
  }
  
  public List<Message> collectMessagesByUserIdAndThreadId(Id user_id, Id thread_id, Connection con) throws PersistenceException, KeyNotFoundException
  {
    CollectMessageQuery query= new CollectMessageQuery(null, user_id, thread_id, null);
    return (List<Message>)super.loadList(query, con);
  }
  
  /**
   * Load all the messages in the current thread
   * @param thread_id
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesByThreadId(Id thread_id)
      throws PersistenceException, KeyNotFoundException {
    return collectMessagesByThreadId(thread_id, null);
  }

  /**
   * Load all the messages in the current thread using the given connection.
   * 
   * @param thread_id
   * @param con
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesByThreadId(Id thread_id, Connection con)
      throws PersistenceException, KeyNotFoundException {
    CollectMessageQuery query = new CollectMessageQuery(null, null, thread_id,
        null);
    return (List<Message>) super.loadList(query, con);
  }
    
  /**
   * Load all messages for search
   * 
   * @param user_id
   * @param key_word For message body, poster name & subject
   * @param start_date
   * @param end_date
   * @param scope_level Level within system: course, conference, forum, thread
   * @param scope_pk1 key for above level
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesBySearch(Id user_id, String key_word, String start_date, String end_date, String scope_level, Id scope_pk1)
    throws PersistenceException, KeyNotFoundException
  {
    return collectMessagesBySearch(user_id, key_word, start_date, end_date, scope_level, scope_pk1, null);
  }
  
  /**
   * Load all messages for search.
   * 
   * @param user_id
   * @param key_word For message body, poster name & subject
   * @param start_date
   * @param end_date
   * @param scope_level Level within system: course, conference, forum, thread
   * @param scope_pk1 key for above level
   * @param con Connection
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesBySearch(Id user_id, String key_word, String start_date, String end_date, String scope_level, Id scope_pk1, Connection con)
    throws PersistenceException, KeyNotFoundException
  {
    CollectMessageQuery query = new CollectMessageQuery(user_id, key_word, start_date, end_date, scope_level, scope_pk1);
    return (List<Message>)super.loadList(query, con);
  }
  
  /**
   * Load the top level threads of a forum with their status counts.
   */
  public List<?> loadThreadWithStatus(Id forumId, Id userId) throws PersistenceException
  {
    return loadThreadWithStatus(forumId, userId, null);
  }
  
  /**
   * Load the top level threads of a forum with their status counts.
   */
  public List<?> loadThreadWithStatus(Id forumId, Id userId, Connection con) throws PersistenceException
  {
    LoadTopThreadAndStatusQuery query = new LoadTopThreadAndStatusQuery(forumId, userId);
    return super.loadList(query, con);
  }
  
  /**
   * @see #loadMessagesByForumIdWithStatus(Id, Id, boolean, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByForumIdWithStatus(Id forumId, Id userId, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByForumIdWithStatus(forumId, userId, unreadOnly, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided forum, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on provided status
   * parameters (with the reference to connecting parent msg and ancestor). Optionally, it returns a list of nested
   * MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param forumId
   * @param userId
   * @param unreadOnly true to return unread only
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByForumIdWithStatus(Id forumId, Id userId, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");
    query.addMap(MessageDbMap.MAP); 
    query.addMap(getFilteredUserMap()); 
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setVariable("unreadOnly", unreadOnly);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", false);
    query.setVariable("tagOnly", false);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic)); 
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);

    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }

  /**
   * @see #loadMessagesByThreadIdWithStatus(Id, Id, boolean, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByThreadIdWithStatus(Id topMsgId, Id userId, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
  throws PersistenceException 
  {
    return loadMessagesByThreadIdWithStatus(topMsgId, userId, unreadOnly, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided thread, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on provided status
   * parameters (with the reference to connecting parent msg and ancestor). Optionally, it returns a list of nested
   * MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param topMsgId Pk of the top level message
   * @param userId Optional pk of the user Id used to return the nested user status
   * @param unreadOnly true to return unread only
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByThreadIdWithStatus(Id topMsgId, Id userId, boolean unreadOnly, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
  throws PersistenceException 
  { 
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
    "discussionboard/message_db_specific/loadMessagesWithStatus.byThreadId"); 
    query.addMap(MessageDbMap.MAP);
    query.addMap(getFilteredUserMap());
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("msgmain_pk1", topMsgId);
    query.setValue("users_pk1", userId);
    query.setVariable("unreadOnly", unreadOnly);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeParentInfo", false);
    query.setVariable("authorOnly", false);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, false));
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);
    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, topMsgId, con);
    }
    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }
  
  /**
   * Load all messages with user status for the provided threads, the messages are returned as a flat list. 
   * Additional joined tables can be mapped to the Message. Both the message map and a user map is returned 
   * by default, in order to be able to reconstruct an entire Message graph. For each Message, there is a 
   * nested Status based on provided status parameters (with the reference to connecting parent msg and ancestor). 
   * Optionally, it returns a list of nested MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param threadIds List of ids of top level messages of the threads
   * @param forumId For Status counts and security
   * @param userId Optional pk of the user Id used to return the nested user status
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByThreadIdsWithStatus(threadIds, forumId, userId, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided threads, the messages are returned as a flat list. 
   * Additional joined tables can be mapped to the Message. Both the message map and a user map is returned 
   * by default, in order to be able to reconstruct an entire Message graph. For each Message, there is a 
   * nested Status based on provided status parameters (with the reference to connecting parent msg and ancestor). 
   * Optionally, it returns a list of nested MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param threadIds List of ids of top level messages of the threads
   * @param forumId For Status counts and security
   * @param userId Optional pk of the user Id used to return the nested user status
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con Connection
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
        .loadSelect("discussionboard/message_db_specific/loadMessagesWithStatus.byThreadIds");
    
    // split the in clause into groups of 1000 ids
    StringBuilder threadIdInClause = new StringBuilder("pk1 in (");
    int i = 0;
    for(Id id : threadIds)
    {
      if(i != 0)
      {
        // Every 1000 ids starts a new "or pk1 in (" group, since some databases limit IN lists to
        // 1000 entries. For example, 2500 ids give groups of 1000, 1000 and 500. An empty list
        // yields "pk1 in ()".
        if(i % 1000 == 0)
        {
          threadIdInClause.append(" ) or pk1 in ( ");
        }
        else
        {
          threadIdInClause.append(", ");
        }
      }
      // Each id must be a PkId; the numbers are inlined directly into the SQL text rather than
      // bound as parameters.
      int pk1 = ((PkId) id).getPk1();
      threadIdInClause.append(pk1);
      i++;
    }
    threadIdInClause.append(")");
        
    query.addMap(MessageDbMap.MAP);
    query.addMap(getFilteredUserMap());
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("users_pk1", userId);
    query.setValue("forummain_pk1", forumId);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("threadIdInClause", threadIdInClause);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic));
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);

    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }
    
  /**
   * @see #loadMessagesByForumIdAndAuthorIdWithStatus(Id, Id, Id, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forumId, Id userId, Id authorId, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByForumIdAndAuthorIdWithStatus(forumId, userId, authorId, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided forum, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on provided status
   * parameters (with the reference to connecting parent msg and ancestor). Optionally, it returns a list of nested
   * MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param forumId
   * @param userId
   * @param authorId
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forumId, Id userId, Id authorId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");
    query.addMap(MessageDbMap.MAP); 
    query.addMap(getFilteredUserMap()); 
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setValue("author_pk1", authorId);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", true);
    query.setVariable("tagOnly", false);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic)); 
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);
    
    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }

  /**
   * @see #loadMessagesByForumIdAndTagIdWithStatus(Id, Id, Id, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forumId, Id userId, Id tagId, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByForumIdAndTagIdWithStatus(forumId, userId, tagId, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided forum and tag id, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on provided status
   * parameters (with the reference to connecting parent msg and ancestor). Optionally, it returns a list of nested
   * MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param forumId
   * @param userId
   * @param tagId
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forumId, Id userId, Id tagId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byForumId");
    query.addMap(MessageDbMap.MAP); 
    query.addMap(getFilteredUserMap()); 
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setValue("tag_pk1", tagId);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setVariable("authorOnly", false);
    query.setVariable("tagOnly", true);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic)); 
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);

    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }

  /**
   * @see #loadMessagesByThreadIdAndAuthorIdWithStatus(Id, Id, Id, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id topMsgId, Id userId, Id authorId, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
  throws PersistenceException 
  { 
    return loadMessagesByThreadIdAndAuthorIdWithStatus(topMsgId, userId, authorId, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided thread, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on provided status
   * parameters (with the reference to connecting parent msg and ancestor). Optionally, it returns a list of nested
   * MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param topMsgId
   * @param userId Optional pk of the user Id used to return the nested user status
   * @param authorId
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id topMsgId, Id userId, Id authorId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
  throws PersistenceException 
  { 
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
    "discussionboard/message_db_specific/loadMessagesWithStatus.byThreadId"); 
    query.addMap(MessageDbMap.MAP);
    query.addMap(getFilteredUserMap());
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("msgmain_pk1", topMsgId);
    query.setValue("users_pk1", userId);
    query.setValue("author_pk1", authorId);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeParentInfo", false);
    query.setVariable("authorOnly", true);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, false));
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);
    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, topMsgId, con);
    }
    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }
  
  /**
   * @see #loadMessagesByMsgIdsWithStatus(List, Id, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> msgIds, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesByMsgIdsWithStatus(msgIds, userId, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status for the provided message ids, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on the logged in user.
   * Optionally, it returns a list of nested MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param msgIds
   * @param userId
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesByMsgIdsWithStatus(List<Id> msgIds, Id userId, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.byMsgIds");
    query.addMap(MessageDbMap.MAP); 
    query.addMap(getFilteredUserMap()); 
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("users_pk1", userId);
    query.setVariable("msg_ids", buildMessageIdsList(msgIds));
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic));
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);

    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs;
    }
  }
    
  /**
   * @see #loadMessagesBySearchWithStatus(Id, String, Id, String, String, String, boolean, boolean, boolean, Connection)
   */
  public List<Message> loadMessagesBySearchWithStatus(Id userId, String scopeType, Id scopeId, String keyword, String startDate, 
          String endDate, boolean heavyAttachment, boolean includeTopic, boolean loadTags)
      throws PersistenceException
  {
    return loadMessagesBySearchWithStatus(userId, scopeType, scopeId, keyword, startDate, endDate, heavyAttachment, includeTopic, loadTags, null);
  }

  /**
   * Load all messages with user status based on search criteria, the messages are returned as a flat list. Additional
   * joined tables can be mapped to the Message. Both the message map and a user map is returned by default, in order to
   * be able to reconstruct an entire Message graph. For each Message, there is a nested Status based on the logged in user.
   * Optionally, it returns a list of nested MessageAttachments and top-level thread topic in MessageStatus.
   * 
   * @param userId
   * @param scopeType one of "thread", "forum", "conference", or "course"
   * @param scopeId pk of the scope type
   * @param keyword
   * @param startDate
   * @param endDate
   * @param heavyAttachment false to return attachment id only; true to return attachment file name and number size
   * @param includeTopic true to include the top level message's topic as topic in MessageStatus
   * @param loadTags true to load all tags
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessagesBySearchWithStatus(Id userId, String scopeType, Id scopeId, String keyword, String startDate, 
          String endDate, boolean heavyAttachment, boolean includeTopic, boolean loadTags, Connection con)
      throws PersistenceException
  {   
    
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessagesWithStatus.bySearch");
    query.addMap(MessageDbMap.MAP); 
    query.addMap(getFilteredUserMap());
    query.addMap(MessageAttachmentDbMap.MAP);                       
    query.setValue("users_pk1", userId);
    query.setValue("scope_pk1", scopeId);
    query.setVariable("scope_type", scopeType);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeTopic", includeTopic);
    
    if (StringUtil.isEmpty(keyword))
    {
      query.setVariable("hasKeyword", false);
    }
    else
    {     
      // if DB is Oracle and there are multibyte characters in the keyword,
      // flag it for the query
      if (_bbDatabase.isOracle())
      {
        try {
          if (StringUtil.hasMultibyteCharacters(keyword)){
            query.setVariable("hasMultibyteChars", true);
          }
        }
        catch (UnsupportedEncodingException e) {
          throw new PersistenceException(e);
        }
      }
      
      // The wildcards are added before escaping, and escaping only touches "!" and "_", so the
      // surrounding "%" stay active. Any "%" inside the keyword also still acts as a wildcard. "!"
      // must be doubled before "_" is escaped; done the other way round, the "!" added for "_"
      // would be doubled as well. For example, "a_b!" becomes "%a!_b!!%".
      keyword = "%" + keyword + "%";      
      keyword = keyword.toLowerCase();   
      // escape underscore and bang by prefacing them with one bang;
      // note the escape char must be the same as that in the ESCAPE clause
      keyword = StringUtil.replace(keyword, "!", "!!");
      keyword = StringUtil.replace(keyword, "_", "!_");
      query.setValue("keyword", new StringWrapper(keyword, true));
      query.setVariable("hasKeyword", true);  
    }
    
    if (StringUtil.isEmpty(startDate))
    {
      query.setVariable("hasStartDate", false);
    }
    else
    {
     query.setValue("startDate", startDate);
     query.setVariable("hasStartDate", true);  
    }
    
    if (StringUtil.isEmpty(endDate))
    {
      query.setVariable("hasEndDate", false);
    }
    else
    {
    	query.setValue("endDate", endDate);
    	query.setVariable("hasEndDate", true);  
    }
    
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, includeTopic));
    
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);
    
    if (loadTags)
    {
      return loadTagsIntoMessages(msgs, false);
    }
    else
    {
      return msgs; 
    }
  }

  /**
   * Load the thread with message status and counts by forum id.
   * @param forumId
   * @param userId
   * @param loadAttachments
   * @param loadTags
   * @param flagRollup
   * @throws PersistenceException
   * @see #loadTopThreadsWithStatusAndCountsByForumId(Id, Id, boolean, boolean, boolean, Connection) 
   */
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forumId, Id userId, boolean loadAttachments, boolean loadTags, boolean flagRollup)
      throws PersistenceException
  {
    return loadTopThreadsWithStatusAndCountsByForumId(forumId, userId, loadAttachments, loadTags, flagRollup, null);
  }

  /**
   * Load the top level messages of a forum with status. Reply count and Reads count are rolled up,
   * IsFlagged is rolled up if flagRollup is set.
   * Option to load attachment info
   * Option to load the tag cloud for each top level message
   * 
   * @param forumId, userId, loadAttachments, loadTags, flagRollup
   * @throws PersistenceException
   */
  
  public List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forumId, Id userId, boolean loadAttachments, boolean loadTags, boolean flagRollup, Connection con)
      throws PersistenceException
  {
    // Get the messages
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");
    
     // This field list leaves out the message body, so the body is not loaded.
     FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, 
      new String[]{"id","createdDate","modifiedDate","PostDate","EditDate","UserId",
        "ForumId","ParentId","IsFromCartridge","PostAsAnonymous","IsThreadLocked",
        "HitCount","PostedName","Subject","BodyLength","Linkrefid","Lifecycle"});
    
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap()); 
   
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setVariable("onlyTopLevelMessages", true);
    query.setVariable("onlyImmediateChildren", false);
    query.setVariable("includeAttachment", loadAttachments);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, false, false, loadAttachments));
    
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);

    // The message query and the count query are separate; they are joined in memory by message Id.
    // Messages with no count row get zero totals.
    Map<Id, MessageStatus> countsMap = new HashMap<Id, MessageStatus>();
    
    // Get the reply and read counts
    ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message_db_specific/loadMessagesWithStatusAndCounts.byForumId.countPart");
     
    countQuery.addMap(MessageStatusDbMap.MAP); 
    countQuery.setValue("forummain_pk1", forumId);
    countQuery.setValue("users_pk1", userId);
    countQuery.setVariable("onlyTopLevelMessages", true);
    countQuery.setVariable("onlyImmediateChildren", false);
    countQuery.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        Id messageId = Id.generateId(Message.DATA_TYPE, DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount", 0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        // Any flagged child marks the thread as flagged here. That only reaches the message when
        // flagRollup is true.
        messageStatus.setIsFlagged(DbUtil.getInteger(rst, "flaggedChildCount", 0) > 0);
        
        // This map is filled from the row handler as loadList runs; the list that loadList returns
        // is discarded.
        countsMap.put(messageId,messageStatus);
        
        return messageStatus;
      }
   });
    
    loadList(countQuery, con);

    for(Message m : msgs)
    {
       MessageStatus ms = countsMap.get(m.getId());
       MessageStatus messageMs = m.getMessageStatus();
       
       if(null != ms)
       {
         messageMs.setTotalCount(ms.getTotalCount());
         messageMs.setReadCount(ms.getReadCount());
         
           // With flagRollup the message stays flagged if it or any child is flagged; otherwise
           // its own flag is kept unchanged.
           if (flagRollup)
           {
             messageMs.setIsFlagged(messageMs.getIsFlagged() || ms.getIsFlagged());
           }
           else
           {
             messageMs.setIsFlagged(messageMs.getIsFlagged());
           }
       }
       else
       {
         messageMs.setTotalCount(0);
         messageMs.setReadCount(0);
       }
       
    }

    if (loadTags)
    {
      // The top threads use the tag cloud, unlike the other loaders, which load each message's own
      // tags.
      return loadTagsIntoMessages(msgs, true);
    }
    else
    {
      return msgs;
    }
  }

  /**
  * Load messages with message status and counts by forum id.
  * @param forumId, userId
  * @return msgs
  * @throws PersistenceException
  * @see #loadMessagesWithStatusAndCountsByForumId(Id, Id, Connection)
  */
  public List<Message> loadMessagesWithStatusAndCountsByForumId(Id forumId, Id userId)
      throws PersistenceException
  {
    return loadMessagesWithStatusAndCountsByForumId(forumId, userId, null);
  }

 /**
  * Load all messages of a forum with status; Reply count and Reads count are included
  * Include attachment info
  * 
  * @param forumId, userId
  * @return msgs
  * @throws PersistenceException
  */
  public List<Message> loadMessagesWithStatusAndCountsByForumId(Id forumId, Id userId, Connection con)
      throws PersistenceException 
  {  
    // Get the messages
   
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");
    
    FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, 
      new String[]{"id","createdDate","modifiedDate","PostDate","EditDate","UserId",
        "ForumId","ParentId","IsFromCartridge","PostAsAnonymous","IsThreadLocked",
        "HitCount","PostedName","Subject","BodyLength","Linkrefid","Lifecycle"});
    
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap());
    
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setVariable("onlyTopLevelMessages", false);
    query.setVariable("onlyImmediateChildren", false);
    query.setVariable("includeAttachment", true);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, false, false, true));
   
    List<Message> msgs = (BbList<Message>) loadList(query, con);

    // Get the reply and read counts
    // create in-memory data map
    Map<Id, MessageStatus> countsMap = new HashMap<Id, MessageStatus>();
    
    ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message_db_specific/loadMessagesWithStatusAndCounts.byForumId.countPart");
   
    countQuery.addMap(MessageStatusDbMap.MAP);  
    countQuery.setValue("forummain_pk1", forumId);
    countQuery.setValue("users_pk1", userId);
     countQuery.setVariable("onlyTopLevelMessages", false);
    countQuery.setVariable("onlyImmediateChildren", false);
    countQuery.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        Id messageId = Id.generateId(Message.DATA_TYPE, DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount", 0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        countsMap.put(messageId,messageStatus);
        
        return messageStatus;
      }
   });
    
    loadList(countQuery, con);
    
    // attempt to correlate counts with main messages

    for(Message m : msgs)
    {
       MessageStatus ms = countsMap.get(m.getId());
       MessageStatus messageMs = m.getMessageStatus();
       
       if(null != ms)
       {
         messageMs.setTotalCount(ms.getTotalCount());
         messageMs.setReadCount(ms.getReadCount());
       }
       else
       {
         messageMs.setTotalCount(0);
         messageMs.setReadCount(0);
       }
       
    }
    
    return msgs;
  }  
  
  /**
   * Changes from loadMessagesWithStatusAndCountsByForumId: Only loads immediate children
   * 
   * @param messageId, forumId, userId
   * @return msgs
   * @throws PersistenceException
  */
  public List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(Id messageId, Id forumId, Id userId)
      throws PersistenceException
  {
    return loadImmediateChildrenWithStatusAndCountsByMessageId(messageId, forumId, userId, null);
  }

  /**
   * Changes from loadMessagesWithStatusAndCountsByForumId: Only loads immediate children
   * 
   * @param messageId, forumId, userId
   * @return msgs
   * @throws PersistenceException
   */
  public List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(Id messageId, Id forumId, Id userId, Connection con)
      throws PersistenceException
  {
    // Get the immediate children messages
   
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message/loadMessagesWithStatusAndCounts.byForumId.messagePart");
    
    FilteredDbObjectMap messageMap = new FilteredDbObjectMap(MessageDbMap.MAP, 
      new String[]{"id","createdDate","modifiedDate","PostDate","EditDate","UserId",
        "ForumId","ParentId","IsFromCartridge","PostAsAnonymous","IsThreadLocked",
        "HitCount","PostedName","Subject","BodyLength","Linkrefid","Lifecycle"});
    
    query.addMap(messageMap);
    query.addMap(getFilteredUserMap());
    
    query.setValue("forummain_pk1", forumId);
    query.setValue("users_pk1", userId);
    query.setValue("msgmain_pk1", messageId);
    query.setVariable("onlyTopLevelMessages", false);
    query.setVariable("onlyImmediateChildren", true);
    query.setVariable("includeAttachment", true);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(false, false, false, false, true));
   
    List<Message> msgs = (BbList<Message>) loadList(query, con);

    // Get the reply and read counts
    // create in-memory data map
    Map<Id, MessageStatus> countsMap = new HashMap<Id, MessageStatus>();
    
    ExternalSelectQuery countQuery = ExternalQueryFactory.getInstance().loadSelect(
      "discussionboard/message_db_specific/loadMessagesWithStatusAndCounts.byForumId.countPart");
   
    countQuery.addMap(MessageStatusDbMap.MAP);  
    countQuery.setValue("forummain_pk1", forumId);
    countQuery.setValue("users_pk1", userId);
    countQuery.setValue("msgmain_pk1", messageId);
    countQuery.setVariable("onlyTopLevelMessages", false);
    countQuery.setVariable("onlyImmediateChildren", true);
    countQuery.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        Id messageId = Id.generateId(Message.DATA_TYPE, DbUtil.getInteger(rst, "pk1"));
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setTotalCount(DbUtil.getInteger(rst, "totalChildCount", 0));
        messageStatus.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
        countsMap.put(messageId,messageStatus);
        
        return messageStatus;
      }
   });
    
    loadList(countQuery, con);
    
    // attempt to correlate counts with main messages
    
    for(Message m : msgs)
    {
       MessageStatus ms = countsMap.get(m.getId());
       MessageStatus messageMs = m.getMessageStatus();
       
       if(null != ms)
       {
         messageMs.setTotalCount(ms.getTotalCount());
         messageMs.setReadCount(ms.getReadCount());
       }
       else
       {
         messageMs.setTotalCount(0);
         messageMs.setReadCount(0);
       }
       
    }
    
    return msgs;
  }  

  /**
   * Load a single message thread with status and tags.
   * @see #loadMessageThreadWithStatus(Id, Id, boolean, boolean, boolean)
   * 
   * @param msgId
   * @param userId
   * @param heavyAttachment
   * @param loadBody
   * @param includeTopic
   * @throws PersistenceException
   */
  public List<Message> loadMessageThreadWithStatusAndTags(Id msgId, Id userId, boolean heavyAttachment, boolean loadBody, boolean includeTopic)
      throws PersistenceException
  {
    return loadMessageThreadWithStatusAndTags(msgId, userId, heavyAttachment, loadBody, includeTopic, null);
  }

  /**
   * Load a single message thread with status and tags.
   * @see #loadMessageThreadWithStatus(Id, Id, boolean, boolean, boolean)
   * 
   * @param msgId
   * @param userId
   * @param heavyAttachment
   * @param loadBody
   * @param includeTopic
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessageThreadWithStatusAndTags(Id msgId, Id userId, boolean heavyAttachment, boolean loadBody, boolean includeTopic, Connection con)
      throws PersistenceException
  {
    return loadMessageThreadWithStatus(msgId, userId, heavyAttachment, loadBody, includeTopic, true, con);
  }
  
  /**
   * Load a single message thread with status.
   * 
   * @param msgId
   * @param userId
   * @param heavyAttachment
   * @param loadBody
   * @param includeTopic
   * @throws PersistenceException
   */
  public List<Message> loadMessageThreadWithStatus(Id msgId, Id userId, boolean heavyAttachment, boolean loadBody, boolean includeTopic)
      throws PersistenceException
  {
    return loadMessageThreadWithStatus(msgId, userId, heavyAttachment, loadBody, includeTopic, null);
  }
  
  /**
   * Load a single message thread with status.
   * @see #loadMessageThreadWithStatus(Id, Id, boolean, boolean, boolean)
   * 
   * @param msgId
   * @param userId
   * @param heavyAttachment
   * @param loadBody
   * @param includeTopic
   * @param con
   * @throws PersistenceException
   */
  public List<Message> loadMessageThreadWithStatus(Id msgId, Id userId, boolean heavyAttachment, boolean loadBody, boolean includeTopic, Connection con)
      throws PersistenceException
  {
    return loadMessageThreadWithStatus(msgId, userId, heavyAttachment, loadBody, includeTopic, false, con);
  }


  private List<Message> loadMessageThreadWithStatus(Id msgId, Id userId, boolean heavyAttachment, boolean loadBody, boolean includeTopic, boolean includeTags, Connection con)
      throws PersistenceException
  {  
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message_db_specific/loadMessagesWithStatus.byThreadId");
    // Without loadBody, the body column is left out of the selected fields.
    if (loadBody)
    {
      query.addMap(MessageDbMap.MAP); 
    }
    else
    {
      // load only the listed fields, without the body
      FilteredDbObjectMap messageMap  = new FilteredDbObjectMap(MessageDbMap.MAP,
          new String[]{"id","createdDate","modifiedDate","PostDate","EditDate","UserId",
            "ForumId","ParentId","IsFromCartridge","PostAsAnonymous","IsThreadLocked",
            "HitCount","PostedName","Subject","BodyLength","Linkrefid","Lifecycle"});
      query.addMap(messageMap);
    }
    query.addMap(getFilteredUserMap()); 
    if (heavyAttachment)
    {
      query.addMap(MessageAttachmentDbMap.MAP);
    }
    query.setValue("msgmain_pk1", msgId);
    query.setValue("users_pk1", userId);
    query.setVariable("unreadOnly", false);
    query.setVariable("includeAttachment", heavyAttachment);
    query.setVariable("includeParentInfo", true);

    query.setVariable("authorOnly", false);
    query.setRowHandler(new LoadMessagesWithStatusRowHandler(true, false, false));
    BbList<Message> msgs = (BbList<Message>) loadList(query, con);
    if (includeTopic)
    {
      loadTopicInfoIntoMessages(msgs, msgId, con);
    }
    if (!includeTags)
    {
      return msgs;
    }
    else
    {
      return loadTagsIntoMessages(msgs, false);
    }
  }

  private static class LoadMessagesWithStatusRowHandler implements RowHandler
  {    
    private final boolean _includeParentStatusFields;
    private final boolean _includeThreadTopicStatusField;
    private final boolean _includeCountFields;
    private final boolean _includeAverageRating;	
    private final boolean _includeAttachmentFlag;
    
    public LoadMessagesWithStatusRowHandler(boolean includeParentStatusFields, boolean includeCountFields, 
                                            boolean includeThreadTopicStatusField)
    {
      this(includeParentStatusFields, includeCountFields, includeThreadTopicStatusField, true, true);
    }
    
    public LoadMessagesWithStatusRowHandler(boolean includeParentStatusFields, boolean includeCountFields, 
        boolean includeThreadTopicStatusField, boolean includeAverageRating, boolean includeAttachmentFlag)
    {
      _includeParentStatusFields = includeParentStatusFields;
      _includeCountFields = includeCountFields;
      _includeThreadTopicStatusField = includeThreadTopicStatusField;
      _includeAverageRating = includeAverageRating;
      _includeAttachmentFlag = includeAttachmentFlag;
    }
    
    public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      Message m = null;
      DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();     
      Object row = um.unmarshall();
      //check if the Object in the row is a Message or a List. If it is
      //a List, take the Message from it and set the User and
      //MessageAttachment objects of the List on the Message.
      if (row instanceof List<?>) {
		List<Object> list = (List<Object>) row;
		for (Object obj : list) {
			if (obj instanceof Message) {
				m = (Message) obj;
			} else if (obj instanceof User) {
				User user = (User) obj;
				m.setUser(user);
			} else if (obj instanceof MessageAttachment) {
				
				m.setAttachment((MessageAttachment) obj);
			}

		}
	} else {
		m = (Message) row;
	}

      MessageStatus ms = new MessageStatus();
      if (_includeAverageRating)
      {
        ms.setAverageRating(DbUtil.getFloat(rst, "averageRating", 0));
      }
      
      if(_includeAttachmentFlag)
      {
        ms.setHasAttachment(DbUtil.getBoolean(rst, "hasAttachment"));
      }
      
      ms.setIsFlagged(DbUtil.getBoolean(rst, "hasFlag", false));
      ms.setHasSubscription(DbUtil.getBoolean(rst, "hasSubscription", false));
      ms.setReadCount(DbUtil.getInteger(rst, "readCount", 0));
      // If there is no corresponding msg_user_state row, derive the read flag from the read count.
      ms.setIsRead(DbUtil.getBoolean(rst, "isRead", false));
      // This must come straight after the isRead read, because wasNull only reflects the most
      // recently read column.
      if (rst.wasNull())
      {
        ms.setIsRead(ms.getReadCount() > 0);
      }
      if (_includeParentStatusFields)
      {
        // getInt returns 0 for SQL NULL, so wasNull is needed to tell a real position of 0 apart
        // from a missing one; a missing value is stored as null.
        int parentPosition = rst.getInt("parentPosition");
        if (rst.wasNull())
        {
          ms.setParentPosition(null);
        }
        else
        {
          ms.setParentPosition(parentPosition);
        }
        int ancestorDistance = rst.getInt("ancestorDistance");
        if (rst.wasNull())
        {
          ms.setAncestorDistance(null);
        }
        else
        {
          ms.setAncestorDistance(ancestorDistance);
        }
      }
      if (_includeThreadTopicStatusField)
      {
        ms.setTopic(DbUtil.getString(rst, "threadTopic"));
      }
      if (_includeCountFields)
      {
        ms.setTotalCount(DbUtil.getInteger(rst, "totalChildCount", 0));
        // When count fields are included, the thread read count replaces the per-message readCount
        // set above. isRead has already been derived by then, so it is not affected.
        ms.setReadCount(DbUtil.getInteger(rst, "readChildCount", 0));
      }
      m.setMessageStatus(ms);
      
      return m;
    }
  }
  
  /**
   * Load the read and total message counts of a conference for the user.
   */
  
  public MessageCounts loadMessageCountsByConferenceId(Id conferenceId, Id userId) throws PersistenceException
  {
    return loadMessageCountsByConferenceId(conferenceId, userId, null);
  }
  
  /**
   * Load the read and total message counts of a conference for the user.
   */
  public MessageCounts loadMessageCountsByConferenceId(Id conferenceId, Id userId, Connection con) throws PersistenceException
  {
    ExternalSelectQuery eq = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byConferenceId", AnnotationMappingFactory.getMap(MessageCounts.class));
    eq.setValue("confmain_pk1", conferenceId);
    eq.setValue("users_pk1", userId);
    eq.setVariable("readCount", "readCount");
    eq.setVariable("totalCount", "totalCount");
    MessageCounts mcs =  new QueryLoader<MessageCounts>().loadObject(this, eq, con);

    return mcs;
  }

  public MessageCounts loadMessageCountsByForumId(Id forumId, Id userId) throws PersistenceException
  {
    return loadMessageCountsByForumId(forumId, userId, null);
  }

  public MessageCounts loadMessageCountsByForumId(Id forumId, Id userId, Connection con) throws PersistenceException
  {
    ExternalSelectQuery eq = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byForumId", AnnotationMappingFactory.getMap(MessageCounts.class));
    eq.setValue("forummain_pk1", forumId);
    eq.setValue("users_pk1", userId);
    eq.setVariable("readCount", "readCount");
    eq.setVariable("totalCount", "totalCount");
    MessageCounts mcs =  new QueryLoader<MessageCounts>().loadObject(this, eq, con);

    return mcs;
  }

  public MessageCounts loadMessageCountsByMsgIds(String msgIds, Id userId) throws PersistenceException
  {
    return loadMessageCountsByMsgIds(msgIds, userId, null);
  }

  public MessageCounts loadMessageCountsByMsgIds(String msgIds, Id userId, Connection con) throws PersistenceException
  {
    return loadMessageCountsByMsgIds(convertToIdsList(msgIds), userId, con);
  }

  public MessageCounts loadMessageCountsByMsgIds(List<Id> msgIds, Id userId) throws PersistenceException
  {
    return loadMessageCountsByMsgIds(msgIds, userId, null);
  }

  public MessageCounts loadMessageCountsByMsgIds(List<Id> msgIds, Id userId, Connection con) throws PersistenceException
  {
    ExternalSelectQuery eq = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message/loadMessageCounts.byMsgIds",
        AnnotationMappingFactory.getMap(MessageCounts.class));
    eq.setValue("users_pk1", userId);
    eq.setVariable("msg_ids", buildMessageIdsList(msgIds));
    eq.setVariable("readCount", "readCount");
    eq.setVariable("totalCount", "totalCount");
    MessageCounts mcs =  new QueryLoader<MessageCounts>().loadObject(this, eq, con);

    return mcs;
  }

  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId) throws PersistenceException
  {
    return loadMessageCountsByThreadId(threadId, userId, null);
  }

  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId, Connection con) throws PersistenceException
  {
    ExternalSelectQuery eq = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/message_db_specific/loadMessageCounts.byThreadId", AnnotationMappingFactory.getMap(MessageCounts.class));
    eq.setValue("msgmain_pk1", threadId);
    eq.setValue("users_pk1", userId);
    eq.setVariable("readCount", "readCount");
    eq.setVariable("totalCount", "totalCount");
    MessageCounts mcs =  new QueryLoader<MessageCounts>().loadObject(this, eq, con);

    return mcs;
  }

  /**
   * Convert a flat list of Message objects to a hierarchy based on the Parent values.
   * Assign the attachments to their messages.
   * 
   * Return the top level of the hierarchy.
   */
  private BbList<Message> sortIntoThreads(List<Message> list, List<MessageAttachment> attachments)
  {
    Map<Id, Message> messageMap = new HashMap<Id, Message>();
    BbList<Message> topLevelThreadList = new BbList<Message>();
    
    if(list != null && list.size() > 0)
    {
      Iterator<Message> i = list.iterator();
      
      // First put all top level threads into a list, and add all messages
      // to the message map
      while(i.hasNext())
      {
        Message message = i.next();
        
        Id parentId = message.getParentId();
        if(null == parentId || !parentId.isSet())
        {
          topLevelThreadList.add(message);
        }
        messageMap.put(message.getId(), message);
        
      }
      
      // Now build the hierarchies
      i = list.iterator();
      while(i.hasNext())
      {
        Message message = i.next();
        
        Id parentId = message.getParentId();
        if(null != parentId && parentId.isSet())
        {
          Message parentMsg = messageMap.get(parentId);
          // A parent that is missing from the list only gets logged; the orphaned reply is then
          // unreachable from the returned top level.
          if(parentMsg != null)
          {
            parentMsg.appendResponse(message);
          }
          else
          {
            LogServiceFactory.getInstance().logError("Possible incorrect forum thread loader. List of forum messages is corrupt/incomplete. Message " + 
                                            message.getId().toExternalString() +
                                            " has parent " +
                                            parentId.toExternalString() +
                                            ",but is not in passed list.");
          }
        }
      } 
      
      // Now the attachments.
      if(attachments != null && attachments.size() > 0)
      {   
        // Attachments are matched by parent message Id. If a message has more than one attachment,
        // the last one wins.
        for(MessageAttachment attach : attachments)
        {
          Message parentMsg = messageMap.get(attach.getParentMsgId());
          if(parentMsg != null)
          {
            parentMsg.setAttachment(attach);
          }
          else
          {
            LogServiceFactory.getInstance().logError("Possible incorrect forum thread loader. List of forum messages is corrupt/incomplete. Message attachment " + 
                                            attach.getId().toExternalString() +
                                            " has parent " +
                                            attach.getParentMsgId().toExternalString() +
                                            ",but is not in passed list.");
          }
        }
      }
    }
    
    return topLevelThreadList;
  }
  
  /**
   * Load tags into a list of messages.
   * 
   * @param messages List of messages
   * @param isCloud True if loading a tag cloud
   */
  private BbList<Message> loadTagsIntoMessages(BbList<Message> messages, boolean isCloud)
  {
    // An empty list is returned without querying.
    if (messages.size() > 0)
    {
      MessageTagDAO msgTagDAO = new MessageTagDAO();
      // Get a list of message Ids.
      List<Id> messageIds = new ArrayList<Id>();
      for (Message m : messages)
      {
        messageIds.add(m.getId());
      }
      // Get the tags by message Id
      Map<Id, List<Tag>> tags;
      if(isCloud)
      {
        tags = msgTagDAO.loadTagCloudForMessages(messageIds);
      }
      else
      {
        tags = msgTagDAO.loadTagsByMessageIds(messageIds);
      }
      // Assign the tags to the appropriate message.
      for (Message m : messages)
      {
        // Messages with no tags get whatever the DAO map returns for a missing key, usually null.
        m.setTags(tags.get(m.getId()));
      }
    }
    return messages;
  }

  private void loadTopicInfoIntoMessages(List<Message> messages, Id threadId, Connection con) throws PersistenceException
  {
    // The topic comes from the first message with no valid parent. If none is in the list, the
    // thread root is loaded by id. If that also returns null, the loop below fails.
    Message topMsg = null;
    for (Message m : messages)
    {
      if (!Id.isValid(m.getParentId()))
      {
        topMsg = m;
        break;
      }
    }
    if (topMsg == null)
    {
      topMsg = this.loadById(threadId, con);
    }
    for (Message m : messages)
    {
      m.getMessageStatus().setTopic(topMsg.getSubject());
    }
  }
  
  private void runQuery(Query query) throws PersistenceException
  {
    runQuery(query, null);
  }

  private void runQuery(final Query query,final Connection con) throws PersistenceException
  {
    try
    {
      // The query runs inside a privileged block so that the persistence manager call is not
      // limited by the caller's permissions. Any failure comes back wrapped, and its cause is
      // unwrapped into a PersistenceException.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>(){

        public Object run() throws Exception
        {
          BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
          bbpm.runDbQuery(query,con);
          return null;
        }});
    }
    catch (PrivilegedActionException e)
    {
      throw new PersistenceException(e.getCause());
    }
  }
  
  public static FilteredDbObjectMap getFilteredUserMap()
  {
    String[] fields = { "id", "FamilyName", "GivenName" };
    FilteredDbObjectMap filteredUserMap = new FilteredDbObjectMap(UserDbMap.MAP, fields);
    return filteredUserMap;
  }
  
  private String buildMessageIdsList(List<Id> msgIds)
  {
    StringBuilder msgIdString = new StringBuilder();
    int i = 0;
    for (Id id : msgIds)
    {
      if (i > 0)
      {
        msgIdString.append(", ");
      }
      // Each id must be a PkId; its number is joined into the text as ", "-separated numbers, for
      // example [4,7] gives "4, 7". An empty list gives "".
      msgIdString.append(((PkId)id).getPk1());
      i++;
    }
    return msgIdString.toString();
  }

  private List<Id> convertToIdsList(String msgIds) throws PersistenceException
  {
    List<Id> result = new ArrayList<Id>();
    // The split allows spaces around commas, so "1, 2 ,3" gives three ids. Text that is not a
    // number throws NumberFormatException, and an empty string also fails on Integer.valueOf.
    String[] ids = msgIds.split("\\s*,\\s*");
    for (String id : ids)
    {
      result.add(PkId.generateId(DataType.NULL_DATA_TYPE, Integer.valueOf(id)));
    }
    return result;
  }
}
