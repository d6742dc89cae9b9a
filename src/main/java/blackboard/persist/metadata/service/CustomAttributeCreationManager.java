package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;

/**
 * The CustomAttributeCreationManager is a service designed to enable the ui 
 * (presentation layer) to create custom attribute definitions.
 *
 */
public interface CustomAttributeCreationManager
{
  /**
   * Returns BasePropertyDefinition, the type whose getId the resolver relies on. The three
   * booleans are passed in the order required, visible, then shown in request, and transposing
   * them compiles silently.
   */
  public BasePropertyDefinition createCustomDefinition(
                                                       String attrName,
                                                       String attrFriendlyName, 
                                                       DataType dataType,
                                                       PropertyAttributeDefinition.ValueType vt,
                                                       String helpInfo,
                                                       boolean isRequired,
                                                       boolean isVisible,
                                                       boolean showInRequest)
  throws IllegalArgumentException, PersistenceException, InvalidAttributeDefinitionException;
  
  /**
   * Has the same parameters and exceptions as createCustomDefinition and differs only in name.
   * Keep both signatures in step when changing either.
   */
  public BasePropertyDefinition createCustomDefinitionWritable(
      String attrName,
      String attrFriendlyName, 
      DataType dataType,
      PropertyAttributeDefinition.ValueType vt,
      String helpInfo,
      boolean isRequired,
      boolean isVisible,
      boolean showInRequest)
  		throws IllegalArgumentException, PersistenceException, InvalidAttributeDefinitionException;

  /**
   * Takes one DataType even though the parameter name reads plural. Unlike the custom variant, it
   * does not declare InvalidAttributeDefinitionException, although that exception is unchecked and
   * may still be thrown.
   */
  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinition(
        String attrName,
        String attrFriendlyName,
        DataType dataTypesUsingCustomEnumeration,
        PropertyAttributeDefinition.ValueType valueType,
        String helpInfo,
        boolean isRequired,
        boolean isVisible,
        boolean showInRequest)
    throws IllegalArgumentException, PersistenceException;
  
  /**
   * The writable counterpart of createEnumeratedDefinition, with identical parameters; changes to
   * one signature should mirror the other.
   */
  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinitionWritable(
	      String attrName,
	      String attrFriendlyName,
	      DataType dataTypesUsingCustomEnumeration,
	      PropertyAttributeDefinition.ValueType valueType,
	      String helpInfo,
	      boolean isRequired,
	      boolean isVisible,
	      boolean showInRequest)
	  throws IllegalArgumentException, PersistenceException;
  
  /**
   * Deploys an AttributeDefinition into the system. If the definition passed is
   * already deployed or is invalid an InvalidAttributeDefinitionException will 
   * be thrown.
   * 
   * @param ad The AttributeDefinition to create.
   * @throws InvalidAttributeDefinitionException
   */
  public void deployAttributeDefinition(AttributeDefinition ad)
  	throws InvalidAttributeDefinitionException;
  
  /** 
   * Delete the given attribute definition from the persistence layer.
   * @param pad the definition to be deleted.
   */
  public void deleteAttributeDefinition( AttributeDefinition pad );
 
}
