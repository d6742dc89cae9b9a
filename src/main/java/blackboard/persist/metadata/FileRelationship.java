package blackboard.persist.metadata;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.persist.Id;

/**
 * Files attached to an object.
 */
public interface FileRelationship extends Relationship<Identifiable, BbFile, Id>
{
}
