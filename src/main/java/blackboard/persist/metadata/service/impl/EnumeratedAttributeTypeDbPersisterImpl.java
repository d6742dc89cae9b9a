/*
 * Writes and deletes enumerated attribute type rows through the base persister, using the type's
 * mapping strategy both for the persist and for the delete-by-id query. Each single-argument
 * method forwards to its Connection form with a null connection.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.impl.EnumeratedAttributeTypeMappingStrategy;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;

import java.sql.Connection;

/**
 * Database persister for the {@link EnumeratedAttributeType} bean.
 * 
 */
public class EnumeratedAttributeTypeDbPersisterImpl extends NewBaseDbPersister<EnumeratedAttributeType> implements
    EnumeratedAttributeTypeDbPersister
{
  /**
   * Constructs a new Persister.
   */
  public EnumeratedAttributeTypeDbPersisterImpl()
  {
    super(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(EnumeratedAttributeType type) throws ValidationException, PersistenceException
  {
    persist(type, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(EnumeratedAttributeType type, Connection con) throws ValidationException, PersistenceException
  {
    // Only the type's own mapping is handed to doPersist; the values held by the type are not
    // passed here.
    super.doPersist(EnumeratedAttributeTypeMappingStrategy.getMap(), type, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete uses the same mapping as persist and matches on its "id" property, so it removes
    // the row that loadById would find.
    DeleteByIdQuery query = new DeleteByIdQuery(EnumeratedAttributeTypeMappingStrategy.getMap(), "id", id);
    super.runQuery(query, con);
  }
}
