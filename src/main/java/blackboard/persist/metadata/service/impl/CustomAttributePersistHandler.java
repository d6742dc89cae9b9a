/*
 * Saves and deletes a property attribute definition record, and for an enumerated definition also
 * the enumerated attribute type it points to. The constructor fills a creation chain and a
 * deletion chain with inner handlers that all act on the shared outer definition. Creation saves
 * the definition; for an enumerated one it then creates the type, links it and saves the
 * definition again. Deletion runs the enum step first, unlinking and deleting the type, then
 * deletes the definition. Every step calls the default persister singletons directly.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.service.AttributeModificationHandler;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * 
 * Implementation notes:
 * 
 * This class is very tightly coupled with the internals of PropertyAttributeDefintion and
 * EnumeratedAttributeType creation, persistence, and deletion.
 * 
 */
public class CustomAttributePersistHandler implements AttributeModificationHandler
{
  /**
   * Cast from the constructor argument, so a definition that is not a BasePropertyDefinition fails
   * with ClassCastException at construction; both inner handler classes read and change it.
   */
  private final BasePropertyDefinition _definition;
  private final ChainedAttributeCreationHandler _createHandler;
  private final ChainedAttributeDeletionHandler _deletionHandler;
  
  public CustomAttributePersistHandler(PropertyAttributeDefinition definition)
  {
    _definition = (BasePropertyDefinition)definition;
    _createHandler = new ChainedAttributeCreationHandler();
    _deletionHandler = new ChainedAttributeDeletionHandler();
    
    // Each chain gets its own PersistHandler; the instances hold no state of their own and work
    // only on _definition.
    _createHandler.add(new PersistHandler());
    _deletionHandler.add(new PersistHandler());
    if (definition instanceof EnumeratedAttributeDefinitionImpl)
    {
      // addLast runs the type step after the definition's first save, and addFirst runs it before
      // the definition delete, so the type is removed while the definition still exists.
      _createHandler.addLast(new EnumTypeHandler());
      _deletionHandler.addFirst(new EnumTypeHandler());
    }
  }
    
  public void handleCreate() throws Exception
  {
    _createHandler.handleCreate();
  }

  public void rollbackCreate() throws FatalRollbackException
  {
    _createHandler.rollbackCreate();
  }
  
  public void handleRemove() throws Exception
  {
    _deletionHandler.handleRemove();
  }
  
  private class EnumTypeHandler implements AttributeModificationHandler
  {
    public void handleRemove() throws Exception
    {
      // The link is cleared and saved before the type is deleted, so no saved definition still
      // refers to the type when deleteById runs.
      EnumeratedAttributeType enumType = _definition.getEnumeratedAttributeType();
      _definition.setEnumeratedAttributeType(null);
      PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
      //At this point, the definition should no longer have a reference to its enum type.
      EnumeratedAttributeTypeDbPersister.Default.getInstance().deleteById(enumType.getId());
    }

    public void handleCreate() throws Exception
    {
      // The new type copies the definition's name, value type and entity data type, and is saved
      // before the definition is saved referring to it.
      EnumeratedAttributeType _enumType = new EnumeratedAttributeType(_definition.getName(),
          _definition.getValueType(),  _definition.getEntityDataType());
      EnumeratedAttributeTypeDbPersister.Default.getInstance().persist(_enumType);
      _definition.setEnumeratedAttributeType(_enumType);
      PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
    }
    
    public void rollbackCreate() throws FatalRollbackException
    {
      // Runs the same steps as handleRemove; only PersistenceException and ValidationException
      // become FatalRollbackException, and any other exception passes through unchanged.
      try
      {
        EnumeratedAttributeType enumType = _definition.getEnumeratedAttributeType();
        _definition.setEnumeratedAttributeType(null);
        PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
        EnumeratedAttributeTypeDbPersister.Default.getInstance().deleteById(enumType.getId());
      }
      catch(PersistenceException e)
      {
        throw new FatalRollbackException("Unable to rollback create: ", e);
      }
      catch(ValidationException e)
      {
        throw new FatalRollbackException("Unable to rollback create: ", e);
      }
    }
  }
  
  private class PersistHandler implements AttributeModificationHandler
  {
    public void handleRemove() throws Exception
    {
      // Deletes only when the definition carries a valid id, so removing a definition that was
      // never saved does nothing.
      if(_definition != null && PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(_definition.getId()))
        PropertyAttributeDefinitionDbPersister.Default.getInstance().deleteById(_definition.getId());
    }
    
    public void handleCreate() throws Exception
    {
      PropertyAttributeDefinitionDbPersister.Default.getInstance().persist(_definition);
    }
    
    public void rollbackCreate() throws FatalRollbackException
    {
      // If the save in handleCreate never produced a valid id, nothing is deleted; a failed delete
      // becomes FatalRollbackException.
      if(PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(_definition.getId()))
      {
        try
        {
          PropertyAttributeDefinitionDbPersister.Default.getInstance().deleteById(_definition.getId());
        }
        catch(PersistenceException e)
        {
          throw new FatalRollbackException("Unable to delete definition: ", e);
        }
      }
    }
  }
}
