/*
 * Implements the attachment loader on NewBaseDbLoader. The id and message lookups are
 * single-condition SimpleSelectQuery filters on the attachment map, passed to the base's
 * loadObject. The forum lookup builds its own join SQL, unmarshals its rows with the attachment
 * map and passes the query to loadList. Each connection-less method hands a null Connection to its
 * twin.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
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

/**
 * Loads message attachments by id, by message, or for a whole forum.
 */
public class MessageAttachmentDbLoaderImpl extends NewBaseDbLoader<MessageAttachment> implements MessageAttachmentDbLoader
{
  /**
   * Selects the attachments of all messages in a forum by joining msg_attachment to msg_main on the parent
   * message.
   */
  private static class LoadByForumIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Set only by the constructor and bound as the query's single parameter.
     */
    Id _forumId = null;

    public LoadByForumIdQuery(Id forumId)
    {
      _forumId = forumId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // Uses the alias "a", which is the same alias the select column list and the FROM clause
      // give the attachment table; all three must change together.
      return new DbBbObjectMapUnmarshaller(MessageAttachmentDbMap.MAP, "a");
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + MessageAttachmentDbMap.MAP.getSelectColumnListSql("a"));
      sql.append(" FROM " + MessageAttachmentDbMap.MAP.getTableName() + " a,");
      sql.append("      " + MessageDbMap.MAP.getTableName() + " m");
      sql.append(" WHERE m.forummain_pk1 = ?");
      sql.append("       AND m.pk1 = a.msgmain_pk1");
      // Ordered by attachment creation time, oldest first.
      sql.append(" ORDER BY a.dtcreated");

      // Checked before any statement is prepared, so an unset forum id fails without a statement
      // being opened.
      _forumId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Position 1 is the only placeholder, the forum id in the WHERE clause.
      Bb5Util.setId(stmt, 1, _forumId);

      return stmt;
    }

  }

  public final MessageAttachment loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // A null Connection leaves the choice of connection to the base loader.
    return loadById(id, null);
  }

  public final MessageAttachment loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageAttachmentDbMap.MAP);
    // "id" is a name the attachment map understands, not raw SQL, and the base loader resolves it.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public final MessageAttachment loadByMessageId(Id messageId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByMessageId(messageId, null);
  }

  /**
   * Uses loadObject, so it expects one attachment per message.
   */
  public final MessageAttachment loadByMessageId(Id messageId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(MessageAttachmentDbMap.MAP);
    // ParentMsgId is the map's name for the parent-message link that the forum query writes as
    // a.msgmain_pk1.
    query.addWhere("ParentMsgId", messageId);
    return super.loadObject(query, con);
  }

  public final BbList<MessageAttachment> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }

  public final BbList<MessageAttachment> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByForumIdQuery query = new LoadByForumIdQuery(forumId);
    // The base's loadList runs the hand-built join and collects every unmarshalled row in the
    // query's dtcreated order.
    return super.loadList(query, con);
  }

}
