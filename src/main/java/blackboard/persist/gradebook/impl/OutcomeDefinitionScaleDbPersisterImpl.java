/*
 * Saves an outcome definition scale together with its symbols, and deletes scales. persist first
 * writes the scale row. It then reloads the stored scale to see which symbols are already in the
 * database. Incoming symbols whose text matches a stored symbol take over that symbol's id and are
 * saved. Stored symbols that nothing matched are deleted one by one. The overloads without a
 * Connection pass null and leave the connection choice to the base class.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OutcomeDefinitionScaleDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements
                                                                                          OutcomeDefinitionScaleDbPersister
{
  public OutcomeDefinitionScaleDbPersisterImpl()
  {
    super();
  }

  @Override
  public void persist(OutcomeDefinitionScale outcomeDefinitionScale)
      throws ValidationException, PersistenceException
  {
    this.persist(outcomeDefinitionScale, null);
  }

  @Override
  public void persist(OutcomeDefinitionScale outcomeDefinitionScale, Connection con)
      throws ValidationException, PersistenceException
  {
    // The scale row is written before anything else, because both the reload and the scale id
    // given to each symbol read outcomeDefinitionScale.getId() afterwards.
    super.doPersist(OutcomeDefinitionScaleDbMap.MAP, outcomeDefinitionScale, con);

    // reload the scale to get the symbols that are currently stored

    OutcomeDefinitionScaleDbLoader scaleLoader = (OutcomeDefinitionScaleDbLoader) _pm
        .getLoader("OutcomeDefinitionScaleDbLoader");

    // Runs on the same connection as the save, and its symbols are the stored set the incoming
    // ones are compared against.
    OutcomeDefinitionScale scaleWithOldSymbols = scaleLoader
        .loadById(outcomeDefinitionScale.getId(), con);

    OutcomeDefinitionScaleSymbol[] oldSymbols = scaleWithOldSymbols.getSymbols();

    // collect the ids of all stored symbols; a new symbol with the same name reuses the stored id
    // and that id is then kept instead of deleted

    Set<Id> symbolIdsToRemove = new HashSet<Id>();
    // Keyed by symbol text. If two stored symbols share a text, the later one wins here. For
    // stored A(id1) and A(id2), an incoming A reuses id2, and id1 stays in the remove set and gets
    // deleted.
    Map<String, Id> nameToId = new HashMap<String, Id>();

    if (oldSymbols != null)
    {
      for (OutcomeDefinitionScaleSymbol sym : oldSymbols)
      {
        // Null entries in the stored array are skipped, so they are neither matched nor deleted.
        if (sym != null)
        {
          symbolIdsToRemove.add(sym.getId());
          nameToId.put(sym.getSymbol(), sym.getId());
        }
      }
    }

    OutcomeDefinitionScaleSymbol[] symbols = outcomeDefinitionScale.getSymbols();

    // The incoming array and each element in it must be non-null. Otherwise this loop throws
    // before any symbol is saved.
    for (int i = 0; i < symbols.length; i++)
    {
      Id mappedId = nameToId.get(symbols[i].getSymbol());
      // Only a stored id that is set gets reused. An incoming symbol with no match keeps whatever
      // id it already has.
      if (mappedId != null && mappedId.isSet())
      {
        symbols[i].setId(mappedId);
        // Example: stored {"A"→1, "B"→2} and incoming {"A", "C"}. A takes id 1 and is removed from
        // the set. C is saved with its own id, and id 2 is left over for deletion.
        symbolIdsToRemove.remove(mappedId);
      }

      // getScaleId() must be non-null. The symbol is pointed at this scale when it belongs
      // elsewhere.
      if (!symbols[i].getScaleId().equals(outcomeDefinitionScale.getId()))
      {
        symbols[i].setScaleId(outcomeDefinitionScale.getId());
      }

      super.doPersist(OutcomeDefinitionScaleSymbolDbMap.MAP, symbols[i], con);
    }

    // now remove any ids left in the symbolIdsToRemove

    Iterator<Id> removeIdsItr = symbolIdsToRemove.iterator();
    while (removeIdsItr.hasNext())
    {
      Id idToRemove = removeIdsItr.next();
      // Each leftover id gets its own delete query on the symbol table.
      final SimpleDeleteQuery sdq = new SimpleDeleteQuery(OutcomeDefinitionScaleSymbolDbMap.MAP);
      sdq.addWhere("id", idToRemove);
      runQuery(sdq, con);
    }

  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete goes through a procedure query with the scale id as its only parameter, not
    // through a plain row delete.
    DeleteProcedureQuery query = new DeleteProcedureQuery(OutcomeDefinitionScaleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}
