package blackboard.persist.metadata;

import blackboard.data.Identifiable;

/**
 * Plain strings attached to an object.
 */
public interface StringRelationship extends Relationship<Identifiable, String, String>
{
}
