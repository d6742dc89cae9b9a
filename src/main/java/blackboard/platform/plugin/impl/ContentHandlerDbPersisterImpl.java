/*
 * Saves a ContentHandler through the shared ContentHandlerDbMap, then rewrites its type rows with
 * ContentHandlerTypeDAO so the stored types match the object's list. init must set the three
 * ContentHandler permissions before the base init.
 */
package blackboard.platform.plugin.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.plugin.ContentHandlerType;

import java.sql.Connection;
import java.util.List;

public class ContentHandlerDbPersisterImpl extends NewBaseDbPersister<ContentHandler> implements ContentHandlerDbPersister
{
  private final ContentHandlerTypeDAO _chTypeDao = new ContentHandlerTypeDAO();

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    this._createPermission = new PersistPermission("ContentHandler", "create");
    this._modifyPermission = new PersistPermission("ContentHandler", "modify");
    this._deletePermission = new PersistPermission("ContentHandler", "delete");

    super.init(pm, appVersion);
  }

  @Override
  public void persist(ContentHandler target) throws ValidationException, PersistenceException {
    persist(target, null);
  }

  @Override
  public void persist(ContentHandler target, Connection con) throws ValidationException, PersistenceException {
    // The handler row is saved first, so target.getId() is available for the type rows written
    // below.
    super.doPersist(ContentHandlerDbMap.MAP, target, con);

    // replace the stored types with the handler's current ones
    this._chTypeDao.deleteByContentHandlerId(target.getId());

    // A null or empty list leaves the handler with no type rows, since the old ones were already
    // deleted.
    List<ContentHandlerType> types = target.getTypes();
    if ((types != null) && (!types.isEmpty()))
      for (ContentHandlerType t : types) {
        // Resetting the id makes each type save as a new row linked to this handler, instead of
        // updating a row it may have been loaded from.
        t.setId(Id.UNSET_ID);
        t.setContentHandlerId(target.getId());
        this._chTypeDao.persist(t);
      }
  }
}
