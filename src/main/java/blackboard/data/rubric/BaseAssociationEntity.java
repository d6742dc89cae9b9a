package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.Id;

/**
 * A row that stands for an object a rubric can be joined to. The object's id is kept in the column
 * of its type; getEntityId returns whichever is set.
 */
public abstract class BaseAssociationEntity extends AbstractIdentifiable
{
  /**
   * Not kept in step with the entity id; setting one does not change the other.
   */
  private Identifiable _entityObject;

  public abstract Id getEntityId();

  /**
   * Stores the id in the column that its data type belongs to.
   * @throws IllegalArgumentException when no column takes that data type
   */
  public abstract void setEntityId( Id entityId );

  public Identifiable getEntityObject()
  {
    return _entityObject;
  }

  public void setEntityObject( Identifiable entityObject )
  {
    _entityObject = entityObject;
  }

  protected static boolean isSet( Id id )
  {
    // A null id and an unset id both count as not set.
    return id != null && id.isSet();
  }
}
