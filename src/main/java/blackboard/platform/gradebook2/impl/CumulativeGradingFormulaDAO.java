/*
 * Stores grading formulas together with their aliases, which live in gradebook_formula_alias and
 * map each alias name to a gradable item, a gradebook type or a grading period. Saving an
 * already-stored formula deletes its alias rows, saves the formula, then inserts all its aliases
 * again, choosing the foreign-key column from the alias prefix. Loading reverses this by taking
 * whichever of the three key columns is set. Loading a course's formulas fetches every alias of
 * the course in one query and attaches each row to its formula in memory.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Types;
import java.util.List;
import java.util.Map;

public class CumulativeGradingFormulaDAO extends SimpleDAO<CumulativeGradingFormula>
{
  private static final String INSERT_SQL_SERVER = "insert into gradebook_formula_alias"
    + " (gradebook_formula_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1) values ( ?, ?, ?, ?, ? ) ";
  private static final String INSERT_ORACLE = "insert into gradebook_formula_alias"
    + " (pk1, gradebook_formula_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1) values ( gradebook_formula_alias_seq.nextval, ?, ?, ?, ?, ? ) ";

  public static CumulativeGradingFormulaDAO get()
  {
    return new CumulativeGradingFormulaDAO();
  }

  public CumulativeGradingFormulaDAO()
  {
    super(CumulativeGradingFormula.class);
  }

  @Override
  public void persist(CumulativeGradingFormula formula)
  {
    // Only a PkId marks a formula stored before, so new formulas skip the delete, and existing
    // ones get a full replacement of their aliases rather than a merge.
    if(formula.getId() != null && formula.getId() instanceof PkId)
    {
      clearExistingAliases(formula.getId());
    }

    super.persist(formula);
    
    // Runs after super.persist so that formula.getId() is the id of the stored formula when the
    // alias rows reference it.
    if(formula.getAliases() != null)
    {
      persistAliases(formula);
    }
  }

  public CumulativeGradingFormula loadByItemId(Id itemId)
    throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    // Only the first match is returned, with its aliases; no match gives null and runs no alias
    // query.
    q.addWhere("itemId", itemId);
    
    List<CumulativeGradingFormula> formulas = getDAOSupport().loadList(q);

    if (formulas.isEmpty())
      return null;

    CumulativeGradingFormula formula = formulas.get(0);
    addAliases(formula);
    return formula;
  }

  public List<CumulativeGradingFormula> loadByCourseId(Id courseId)
    throws PersistenceRuntimeException
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "f");
    // Inner join to gradable items on the formula's itemId, so formulas are found by the course of
    // the item they belong to.
    q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "i", "id", "itemId", false);
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    q.setSingleObject(true);

    List<CumulativeGradingFormula> courseFormulas = getDAOSupport().loadList(q);
    if(!courseFormulas.isEmpty())
      addAliases(courseFormulas, courseId);
    
    return courseFormulas;
  }

  private void addAliases(CumulativeGradingFormula formula)
  {
    JdbcQueryHelper getFormulaAliases = new JdbcQueryHelper( "select alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1 "
      + " from gradebook_formula_alias where gradebook_formula_pk1 = ?");
    getFormulaAliases.setId(1, formula.getId());

    try
    {
      getFormulaAliases.executeQuery();

      while (getFormulaAliases.next())
      {
        String alias = getFormulaAliases.getString(1);
        Id value = null;
        value = getFormulaAliases.getId(2, GradableItem.DATA_TYPE);
        // Takes the first non-null of the item, type and period keys, in that order; a row with
        // none of them is logged and skipped rather than failing the load.
        if(value == null)
        {
          value = getFormulaAliases.getId(3, GradebookType.DATA_TYPE);
        }
        if(value == null)
        {
          value = getFormulaAliases.getId(4, GradingPeriod.DATA_TYPE);
        }
        if(value == null)
        {
          LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, formula id is " + formula.getId());
        }
        else
          formula.getAliases().put(alias, value);
      }
    }
    finally
    {
      getFormulaAliases.close();
    }
  }

  private void addAliases(List<CumulativeGradingFormula> courseFormulas, Id courseId)
  {
    JdbcQueryHelper getCourseAliases = new JdbcQueryHelper("select gradebook_formula_pk1, alias, a.gradebook_main_pk1, a.gradebook_type_pk1, a.gradebook_grading_period_pk1 "
      + " from gradebook_formula_alias a "
      + " join gradebook_formula f on f.pk1 = a.gradebook_formula_pk1 "
      + " join gradebook_main i on i.pk1 = f.gradebook_main_pk1 "
      + " where i.crsmain_pk1 = ?");

    getCourseAliases.setId(1, courseId);

    try
    {
      getCourseAliases.executeQuery();

      while(getCourseAliases.next())
      {
          Id formulaId = getCourseAliases.getId(1, CumulativeGradingFormula.DATA_TYPE);
          String alias = getCourseAliases.getString(2);

          // Linear search for the row's formula; the break stops after the first match, and a row
          // whose formula is not in the list is dropped.
          for(CumulativeGradingFormula formula: courseFormulas)
          {
            if(formula.getId().equals(formulaId))
            {
              Id value = null;
              value = getCourseAliases.getId(3, GradableItem.DATA_TYPE);
              if(value == null)
              {
                value = getCourseAliases.getId(4, GradebookType.DATA_TYPE);
              }
              if(value == null)
              {
                value = getCourseAliases.getId(5, GradingPeriod.DATA_TYPE);
              }
              if(value == null)
              {
                LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, formula id is " + formula.getId());
              }
              else
                formula.getAliases().put(alias, value);
              break;
            }
          }
      }
    }
    finally
    {
      getCourseAliases.close();
    }
  }

  private void persistAliases(CumulativeGradingFormula formula)
  {
    JdbcQueryHelper insertItem = new JdbcQueryHelper(INSERT_SQL_SERVER,INSERT_ORACLE,false);

    try
    {
      for (Map.Entry<String, Id> entry : formula.getAliases().entrySet())
      {
        insertItem.setId(1, formula.getId());
        String key = entry.getKey();
        insertItem.setString(2, key);
        // The prefix selects the single column that holds the value; for example, key 'c_total'
        // puts the id in gradebook_type_pk1 and nulls the other two, while a key with none of the
        // three prefixes gets all three null and is logged and dropped on load.
        if(key.startsWith("i_"))
          insertItem.setId(3, entry.getValue());
        else
          insertItem.setNull(3, Types.NUMERIC);
        if(key.startsWith("c_"))
          insertItem.setId(4, entry.getValue());
        else
          insertItem.setNull(4, Types.NUMERIC);
        if(key.startsWith("gp_"))
          insertItem.setId(5, entry.getValue());
        else
          insertItem.setNull(5, Types.NUMERIC);

        // The same statement is rebound and executed for each alias without being closed; the
        // finally block closes it once.
        insertItem.executeUpdateNoClose();
      }
    }
    finally
    {
      insertItem.close();
    }
  }

  public boolean isItemUsedInCalculation(Id itemId)
  {
    // Counts only aliases stored in the item column, that is, those whose key starts with 'i_'.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from gradebook_formula_alias"
      + " where gradebook_main_pk1 = ?");

    query.setId(1, itemId);

    try
    {
      query.executeQuery();
      query.next();
      return query.getInt(1).intValue() > 0;
    }
    finally
    {
      query.close();
    }
  }

  private void clearExistingAliases(Id formulaId)
  {
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from gradebook_formula_alias where gradebook_formula_pk1 = ?");
    delete.setId(1, formulaId);
    delete.executeUpdate();
  }

  public void deleteAliasesForItem(Id itemId)
  {
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from gradebook_formula_alias where gradebook_main_pk1 = ?");
    delete.setId(1, itemId);
    delete.executeUpdate();
  }

  public void deleteByItemId(Id id)
  {
    // Deletes the formula rows owned by the item and leaves their alias rows alone, unlike
    // deleteAliasesForItem, which removes the aliases that point at the item.
    DeleteByIdQuery deleteByItem = new DeleteByIdQuery(getDAOSupport().getMap(), "itemId", id);
    getDAOSupport().execute(deleteByItem);
  }
}
