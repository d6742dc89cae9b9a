/*
 * Reads content areas from the database using the column map in ContentAreaDbMap, by key, as all
 * rows, or by owning user, and runs view searches built by ContentAreaViewQuery. Each public
 * method comes in two forms, one taking a Connection and one without; the second forwards a null
 * connection to the first. Comments and file attachments are not read here directly. The area or
 * file id and the matching link-table map are handed to the shared comment or attachment loader,
 * which does the lookup.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbLoaderEx;
import blackboard.platform.contentarea.service.ContentAreaView;
import blackboard.platform.contentarea.service.ContentAreaViewQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class ContentAreaDbLoaderImpl extends NewBaseDbLoader<ContentArea> implements ContentAreaDbLoaderEx
{
  public ContentArea loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ContentArea loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    Criteria c = query.getCriteria();

    // Filters on the "id" property of MAP, which the map binds to column pk1 of the cntnt table.
    c.add(c.equal("id", id));
    return loadObject(query, con);
  }

  public List<ContentArea> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<ContentArea> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    return loadList(query, con);
  }

  public List<ContentArea> loadAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByUserId(userId, null);
  }

  public List<ContentArea> loadAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentAreaDbMap.MAP);
    // "userId" is bound to column users_pk1 in MAP, so this lists the areas stored with that user
    // as owner.
    query.addWhere("userId", userId);
    return loadList(query, con);
  }
  
  public List<ContentAreaView> search(ContentAreaViewQuery query, Connection con) throws KeyNotFoundException, PersistenceException 
  {
    // The search runs the query held by the ContentAreaViewQuery rather than building one from
    // MAP, and passes this loader to QueryLoader, so the rows come back as ContentAreaView
    // objects, not ContentArea.
    return (new QueryLoader<ContentAreaView>()).loadList(this, query.getQuery(), con);
  }
  public List<ContentAreaView> search(ContentAreaViewQuery query) throws KeyNotFoundException, PersistenceException 
  {
    return search(query, null);
  }
  
  public List<Comment> loadComments(Id caId, Connection con) throws PersistenceException
  {
    // Comments are reached through the cntnt_comment link table, whose map ties cntnt_pk1 to the
    // area id and user_comment_pk1 to the stored comment.
    return CommentDbLoader.Default.getInstance().loadByEntityId(caId, ContentAreaDbMap.CONTENT_AREA_COMMENT_MAP , con);
  }
  public List<Comment> loadComments(Id caId) throws PersistenceException
  {
    return loadComments(caId, null);
  }

  public List<Attachment> loadFiles(Id caId, Connection con) throws PersistenceException
  {
    // Attachments are found through the cntnt_file link table, whose map joins cntnt_pk1 to the
    // area and files_pk1 to the stored file.
    return AttachmentDbLoader.Default.getInstance().loadByEntityId(caId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }
  public List<Attachment> loadFiles(Id caId) throws PersistenceException
  {
    return loadFiles(caId, null);
  }
  public List<Object> loadFile(Id fileId, Connection con) throws PersistenceException
  {
    // Looks up by file id rather than area id, through the same cntnt_file map; the untyped list
    // is returned as the attachment loader gives it.
    return AttachmentDbLoader.Default.getInstance().loadObjectByFileId(fileId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }
  public List<Object> loadFile(Id fileId) throws PersistenceException
  {
    return loadFile(fileId, null);
  }
}
