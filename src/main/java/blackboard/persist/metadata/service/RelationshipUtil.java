package blackboard.persist.metadata.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.RelationshipAttributeDefinition;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class has convenience methods for dealing with relationship definitions.
 * 
 * 
 */
public class RelationshipUtil
{
  /**
   * This method assumes the caller is contributing a transaction and will not be participating in
   * any subsequent transaction handling. This method uses Relationship api to remove all 
   * relationships for a given object, making assumptions about how to right the relationships
   * as specified by their RelationshipAttributeDefinitions. There is an assumption that if 
   * necessary, there has to have been a RelationshipAttributeDefinition declared at some point.
   * 
   * @param source - the id of the source entity for which this method will remove relationships
   * @throws PersistenceException
   */
  static public final void purgeRelationships(Id source) throws PersistenceException
  {
    // A null connection makes the relationship API manage its own connection.
    purgeRelationships(source, null);
  }
  
  /** 
   * This method may have a connection passed in.  If a connection is specified, it is
   * expected that the caller is managing the connection handling.  If the connection parameter
   * is null, it is assumed that this method should handle the connection on its own.  If
   * the connection specified is invalid in any way, then an exception will be thrown.
   * 
   * @param source - the source entity for which this method will remove relationships.
   * @param con - a connection managed by the caller, can be null, will be treated as a consumer
   *        of an existing transaction.
   * @throws PersistenceException
   */
  static public final void purgeRelationships(Id source, Connection con) throws PersistenceException
  {
    // Only relationship definitions where this entity type is the source are purged; ones where it
    // is the target are left in place. A null source throws before anything is removed.
    Set<RelationshipAttributeDefinition> attList = AttributeDefinitionManagerFactory
        .getInstance().getRelationshipDefinitions(source.getDataType());

    Iterator<RelationshipAttributeDefinition> iter = attList.iterator();
    while (iter.hasNext()) {
      RelationshipAttributeDefinition attDef = iter.next();
      // Removals happen one at a time with no rollback here. If one throws, earlier removals on a
      // self-managed connection may already be committed.
      attDef.getRelationship().remove(source, con);
    }
  }

}
