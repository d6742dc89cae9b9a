/*
 * Loads Attachment records through AttachmentDbMap, either by attachment id alone or by joining a
 * caller-supplied entity-to-attachment link map, aliased "m", whose attachmentId matches the
 * attachment's id. Every method has an overload without a Connection that passes null to the
 * Connection version. The loadBy* methods return plain Attachment objects. The loadObject* methods
 * pass true as the last join argument and go through QueryLoader, so each result row is a list of
 * objects. AttachmentDbPersisterImpl reads element 0 of that list as the Attachment and element 1
 * as its EntityAttachment link.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class AttachmentDbLoaderImpl extends NewBaseDbLoader<Attachment> implements AttachmentDbLoader
  {

  @Override
  public Attachment loadById(Id attachmentId, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
    // Only the attachment map is queried here, so the attachment is matched by its own "id"
    // whether or not any link row points at it.
    SimpleSelectQuery query = new SimpleSelectQuery(AttachmentDbMap.MAP);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", attachmentId));
    // Goes through loadObject rather than loadList because an id selects at most one attachment.
    return loadObject(query, con);
    }

  @Override
  public Attachment loadById(Id attachmentId)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadById(attachmentId, null);
    }

  @Override
  public List<Attachment> loadByEntityId(Id entityId, DbObjectMap entityAttachmentDbMap, Connection con)
      throws PersistenceException
    {
    // "f" aliases the attachment table. The join below adds the link map as "m" and requires its
    // attachmentId to equal the attachment's id, so an attachment without a link row in this map
    // is never returned.
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityAttachmentDbMap, "m", "attachmentId", "id", false);
    // associate the entity type with the join
    Criteria c = query.getCriteria();
    // Keeps only attachments linked to this entity. Because the join is inner, an entity with no
    // link rows matches no attachments.
    c.add(c.equal("entityId", entityId));
    // Combined with the false last join argument, this returns Attachment objects only, not rows
    // that also carry the link object.
    query.setSingleObject(true);
    return loadList(query, con);
    }

  @Override
  public List<Attachment> loadByEntityId(Id entityId, DbObjectMap entityAttachmentDbMap)
      throws PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadByEntityId(entityId, entityAttachmentDbMap, null);
    }

  @Override
  public Attachment loadByFileId(Id attachmentId, DbObjectMap entityAttachmentDbMap, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
    // Unlike loadById, this still joins the link map, so an id that has no link row in the given
    // map is not found even when the attachment row exists.
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityAttachmentDbMap, "m", "attachmentId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", attachmentId));
    query.setSingleObject(true);
    return loadObject(query, con);
    }

  @Override
  public Attachment loadByFileId(Id attachmentId, DbObjectMap entityAttachmentDbMap)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadByFileId(attachmentId, entityAttachmentDbMap, null);
    }

  @Override
  public List<List<Object>> loadObjectsByEntityId(Id entityId, DbObjectMap entityAttachmentDbMap,
      Connection con) throws KeyNotFoundException, PersistenceException
    {
    // Same join as loadByEntityId, but with true as the last join argument and no setSingleObject.
    // QueryLoader then yields one List<Object> per row, holding the attachment followed by its
    // link object.
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    // associate the entity type with the join
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityAttachmentDbMap, "m", "attachmentId", "id", true);
    Criteria c = query.getCriteria();
    c.add(c.equal("entityId", entityId));
    // QueryLoader is handed this loader and builds the row lists from the joined query.
    return new QueryLoader<Attachment>().loadList(this, query, con);
    }

  @Override
  public List<List<Object>> loadObjectsByEntityId(Id entityId,
      DbObjectMap entityAttachmentDbMap)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadObjectsByEntityId(entityId, entityAttachmentDbMap, null);
    }

  @Override
  public List<Object> loadObjectByFileId(Id attachmentId, DbObjectMap entityAttachmentDbMap,
      Connection con) throws PersistenceException
    {
    SimpleJoinQuery query = new SimpleJoinQuery(AttachmentDbMap.MAP, "f");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityAttachmentDbMap, "m", "attachmentId", "id", true);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", attachmentId));
    // The raw List cast turns QueryLoader's single result into a List<Object>, the one row holding
    // the attachment and its link.
    return (List) new QueryLoader<Attachment>().loadObject(this, query, con);
    }

  @Override
  public List<Object> loadObjectByFileId(Id attachmentId, DbObjectMap entityAttachmentDbMap)
      throws PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadObjectByFileId(attachmentId, entityAttachmentDbMap, null);
    }
  }
