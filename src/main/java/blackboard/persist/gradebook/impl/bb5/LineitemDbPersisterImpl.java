package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.LineitemDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.util.List;

public class LineitemDbPersisterImpl extends NewBaseDbPersister<Lineitem> implements LineitemDbPersister
{
  /** Persists a lineitem by passing the corresponding outcome definition to a persister. */
  @Override
  public void persist(Lineitem obj) throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }

  /** Persists a lineitem by passing the corresponding outcome definition to a persister. */
  @Override
  public void persist(Lineitem obj, Connection con)
      throws ValidationException, PersistenceException
  {
    try
    {
      // The scale lookup is best effort: a missing "Score.title" scale for the course leaves the
      // scale id unchanged and persisting goes on.
      OutcomeDefinitionScaleDbLoader odsLoader = (OutcomeDefinitionScaleDbLoader)_pm.getLoader("OutcomeDefinitionScaleDbLoader");
      OutcomeDefinitionScale scale = odsLoader.loadByCourseIdAndTitle(obj.getCourseId(), "Score.title");
      obj.getOutcomeDefinition().setScaleId(scale.getId());
    } catch (KeyNotFoundException knfe)
    {
      ;
    }

    // Validation runs after the scale id is set, so it checks the outcome definition as it will be
    // stored.
    obj.validate();

    OutcomeDefinitionDbPersister persister =
      (OutcomeDefinitionDbPersister)_pm.getPersister(
        "OutcomeDefinitionDbPersister");
    // Only the outcome definition is written; the lineitem has no storage of its own here.
    persister.persist(obj.getOutcomeDefinition(), con);
  }

  /** Loops through all lineitems, persisting them one at a time. */
  @Override
  public void persist(List<Lineitem> lineitems) throws ValidationException, PersistenceException
  {
    persist(lineitems, null);
  }

  /** Loops through all lineitems, persisting them one at a time. */
  @Override
  public void persist(List<Lineitem> lineitems, Connection con)
      throws ValidationException, PersistenceException
  {
    // assign the score scale to all lineitems
    try
    {
      // One missing scale ends the whole loop, so lineitems after the failing course keep their
      // old scale id while earlier ones were already updated.
      for (Lineitem lineitem : lineitems)
      {
        OutcomeDefinitionScaleDbLoader odsLoader = (OutcomeDefinitionScaleDbLoader)_pm.getLoader("OutcomeDefinitionScaleDbLoader");
        OutcomeDefinitionScale scale = odsLoader.loadByCourseIdAndTitle(lineitem.getCourseId(), "Score.title");
        lineitem.getOutcomeDefinition().setScaleId(scale.getId());
      }
    } catch (KeyNotFoundException knfe)
    {
      ;
    }

    OutcomeDefinitionDbPersister persister =
      (OutcomeDefinitionDbPersister)_pm.getPersister(
        "OutcomeDefinitionDbPersister");
    // Unlike the single-item path, no lineitem is validated before it is persisted.
    for (Lineitem lineitem : lineitems)
    {
      persister.persist(lineitem.getOutcomeDefinition(), con);
    }
  }

  /** Calls a persister to delete the corresponding outcome definition. */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /** Calls a persister to delete the corresponding outcome definition. */
  @Override
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    OutcomeDefinitionDbPersister persister =
      (OutcomeDefinitionDbPersister)_pm.getPersister(
        "OutcomeDefinitionDbPersister");
    // The lineitem id is used directly as the outcome definition id.
    persister.deleteById(id, con);
  }
}
