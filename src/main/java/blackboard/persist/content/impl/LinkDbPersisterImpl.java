/*
 * Saves and deletes Link rows through the shared persister base class using LinkDbMap.MAP. init
 * must run before any call, since it sets the create, modify and delete permissions that the base
 * class and the delete methods use. Each overload without a Connection delegates with a null
 * connection, leaving connection handling to the base class.
 */
package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.Link;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class LinkDbPersisterImpl extends NewBaseDbPersister<Link> implements LinkDbPersister
{
   @Override
   public void init(BbPersistenceManager pm, AppVersion appVersion)
   {
      // All three permissions use the "Content" resource, so link changes are authorised as
      // content changes.
      this._createPermission = new PersistPermission("Content", "create");
      this._modifyPermission = new PersistPermission("Content", "modify");
      this._deletePermission = new PersistPermission("Content", "delete");
      super.init(pm, appVersion);
   }

   /**
    * @see blackboard.persist.content.LinkDbPersister#persist(blackboard.data.content.Link)
    */
   @Override
   public void persist(Link target) throws ValidationException, PersistenceException
   {
      persist(target, null);
   }

   /**
    * @see blackboard.persist.content.LinkDbPersister#persist(blackboard.data.content.Link, java.sql.Connection)
    */
   @Override
   public void persist(Link target, Connection con) throws ValidationException, PersistenceException
   {
      // No permission check is made in this class for saving, unlike deleteById; whatever checking
      // applies is left to doPersist.
      super.doPersist(LinkDbMap.MAP, target, con);
   }

   /**
    * @see blackboard.persist.content.LinkDbPersister#deleteById(blackboard.persist.Id)
    */
   @Override
   public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
   {
      // The delete permission is checked here and again in the overload it calls, so this path
      // checks it twice.
      SecurityUtil.checkPermission(this._deletePermission);
      deleteById(id, null);
   }

   /**
    * @see blackboard.persist.content.LinkDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
    */
   @Override
   public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
   {
      SecurityUtil.checkPermission(this._deletePermission);
      // The delete procedure is derived from the map and takes the link's id as its single "id"
      // parameter.
      DeleteProcedureQuery query = new DeleteProcedureQuery(LinkDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
   }

}
