package blackboard.persist.metadata;

/**
 * An attribute whose values are other objects, reached through a Relationship.
 */
public interface RelationshipAttributeDefinition extends AttributeDefinition
{
  /**
   * The related values are read and written through this object.
   */
  Relationship<?, ?, ?> getRelationship();
}
