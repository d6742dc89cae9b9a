/*
 * Loads message labels from msg_label. Single labels are fetched by key or by parent message with
 * simple queries built from MessageLabelDbMap.MAP. A whole forum's labels come back as a list. The
 * forum case needs a join, because a label records only its message, so a private query joins
 * msg_label to msg_main on the message key and filters by forum. Each one-argument method forwards
 * with a null connection.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageLabelDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class MessageLabelDbLoaderImpl extends NewBaseDbLoader<MessageLabel> implements MessageLabelDbLoader
{
  /**
   * Selects every label whose message belongs to the given forum, with the oldest label first by
   * dtcreated.
   */
  private static class LoadByForumIdQuery extends UnmarshallSelectQuery
  {
    Id _forumId = null;

    public LoadByForumIdQuery(Id forumId)
    {
      _forumId = forumId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "a" must match the prefix given to getSelectColumnListSql in prepareStatement,
      // or the unmarshaller will not find its columns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(MessageLabelDbMap.MAP, "a");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageLabelDbMap.MAP.getSelectColumnListSql("a"));
      sql.append(" FROM " + MessageLabelDbMap.MAP.getTableName() + " a,");
      sql.append("      " + MessageDbMap.MAP.getTableName() + " m");
      sql.append(" WHERE m.forummain_pk1 = ?");
      sql.append("       AND m.pk1 = a.msgmain_pk1");
      sql.append(" ORDER BY a.dtcreated");

      // A forum id that is not set is rejected before the statement is prepared. A null forumId
      // fails here with NullPointerException.
      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _forumId);

      return stmt;
    }

  }

  public final MessageLabel loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final MessageLabel loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageLabelDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public final MessageLabel loadByMessageId(Id messageId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByMessageId(messageId, null);
  }

  public final MessageLabel loadByMessageId(Id messageId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageLabelDbMap.MAP);
    // ParentMsgId is the label map's name for msgmain_pk1, and loadObject returns a single label
    // for that message.
    query.addWhere("ParentMsgId", messageId);
    return super.loadObject(query, con);
  }

  public final BbList<MessageLabel> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }

  public final BbList<MessageLabel> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByForumIdQuery query = new LoadByForumIdQuery(forumId);
    return super.loadList(query, con);
  }

}
