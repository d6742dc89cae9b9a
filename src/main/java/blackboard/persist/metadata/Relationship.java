package blackboard.persist.metadata;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Ties a parent object to related values (files, strings, objects); P is the parent type, V the
 * type of the values handed in, K the key by which related values are removed.
 */
public interface Relationship<P extends Identifiable, V, K>
{
  String getName();

  void setName(String name);

  /**
   * V is BbFile for a FileRelationship and String for a StringRelationship.
   */
  void persist(P parent, List<V> values) throws PersistenceException;

  void persist(P parent, List<V> values, Connection con) throws PersistenceException;

  void remove(P parent, List<K> keys) throws PersistenceException;

  void remove(P parent, List<K> keys, Connection con) throws PersistenceException;

  /**
   * Needs only the parent's id, so related values can be removed without a loaded parent object.
   */
  void remove(Id parentId) throws PersistenceException;

  void remove(Id parentId, Connection con) throws PersistenceException;

  <T> List<T> getRelatedObjects(P parent) throws PersistenceException;

  <T> List<T> getRelatedObjects(P parent, Connection con) throws PersistenceException;

  DataType getRelationDataType();
}
