package blackboard.persist.metadata.service;

/**
 * An AttributeCreationHandler is used to handle the creation of a <code>blackboard.persist.metadata.AttributeDefinition</code>.
 * Implementations will be registered to handle creation with a <code>blackboard.persist.metadata.service.AttributeCreationHandlerFactory</code>
 * which is managed with the <code>blackboard.persist.metadata.service.AttributeDefinitionManager</code>.
 * 
 * Note: see blackboard.persist.metadata.impl.AttributeDefinitionAttributeCreationHandler for a base
 * implementation.
 *
 * @see AttributeDefinitionManager
 * @see AttributeCreationHandlerFactory
 * @see AttributeModificationHandler
 */
public interface AttributeCreationHandler
{
  
  /**
   * Creates a new blackboard.persist.metadata.AttributeDefinition element record
   * and a corresponding arbitrary property attribute record for each of the Data Types
   * specified for this enumeration.  
   * 
   * Implementers of this method are expected to leave all created artifacts in place
   * if and only if no exceptions have been thrown.  If an exception is thrown, this
   * implementation should NOT clean up any artifacts.  The method rollbackCreate() will
   * be called immediately after this method if a rollback is needed.
   * 
   * @see {@link #rollbackCreate()}
   * 
   * @throws Exception
   */
  public void handleCreate() throws Exception;
  
  /**
   * Rolls back the creation of the AttributeDefinition in this instance so that there
   * are not extraneous elements to accidentally pick up.  Will be called if an exception
   * has been thrown during any creation actions, including the body of an 
   * AttributeCreationHandler.  This method must take care of the cleanup of the 
   * artifacts created by the creation handler.  If this method throws a
   * FatalRollbackException, the AttributeDefinitionManager throwing the exception
   * should be notified so there can be notification to remove the AttributeDefinition
   * domain object after the rollback is complete.
   * 
   * @throws FatalRollbackException
   */
  public void rollbackCreate() throws FatalRollbackException;
  
}
