package blackboard.persist.metadata.service;

/**
 * An AttributeModificationHandler is used to handle the modification of an <code>AttributeDefinition</code>.
 *
 */
public interface AttributeModificationHandler 
  extends AttributeDeletionHandler, AttributeCreationHandler
{

}
