/*
 * A list definition of type ADVANCED that holds a list of criteria and can be materialized into a
 * stored list. The criteria load lazily: the first call to getListCriteria or addCriterion loads
 * them by this definition's id. A definition with no id starts with an empty list instead.
 * materialize builds a MaterializedList that carries this definition's id and type key and records
 * it as current on the definition record. It then runs one transaction that persists the list and
 * asks the member manager registered for the type key to create members from this definition.
 * Failures in loading or materializing surface as ListManagementException.
 */
package blackboard.platform.listmanager;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.ListCriterionDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AdvancedListDefinition extends ListDefinition
{
  /**
   * Null means the criteria are not loaded yet; lazyLoadCriteria fills it on first use.
   */
  private List<ListCriterion> _listCriteria;

  public AdvancedListDefinition(String name, String description, String typeKey, boolean isPublic,
                                boolean isRefreshable)
  {
    super(name, description, ListDefRecord.ListType.ADVANCED, typeKey, isPublic, isRefreshable);

    // Left null so that the criteria are read from the database only when first needed.
    _listCriteria = null;
  }

  public AdvancedListDefinition(ListDefRecord listDefRecord)
  {
    super(listDefRecord);

    _listCriteria = null;
  }

  /**
   * Returns the field itself, so changes the caller makes to the list show up in later calls on
   * this definition.
   */
  public List<ListCriterion> getListCriteria(Connection con)
  {
    lazyLoadCriteria(con);
    return _listCriteria;
  }

  /**
   * Setting null makes the next access load the stored criteria again; any other list is used as
   * it is.
   */
  public void setListCriteria(List<ListCriterion> listCriteria)
  {
    _listCriteria = listCriteria;
  }

  /**
   * The entity type is stored in its string form, and values keeps the caller's list as given.
   */
  private void addCriterion(DataType entityDataType, String attributeName, ListCriterion.Operator operator,
                            List<String> values, Connection con)
  {
    ListCriterion lc = new ListCriterion();
    lc.setEntityType(entityDataType.toString());
    lc.setAttributeName(attributeName);
    lc.setOperator(operator);
    lc.setValues(values);

    // Loads the existing criteria first; without this, _listCriteria could still be null and the
    // add below would throw.
    lazyLoadCriteria(con);

    _listCriteria.add(lc);
  }

  public void addCriterion(DataType entityDataType, String attributeName, ListCriterion.Operator operator,
                           String value, Connection con)
  {
    // A single value becomes a one-element list, e.g. "x" becomes ["x"], before delegating.
    List<String> values = new ArrayList<String>();
    values.add(value);
    addCriterion(entityDataType, attributeName, operator, values, con);
  }

  public void addCriterion(DataType entityDataType, String attributeName, List<String> values, Connection con)
  {
    // This multi-value form always uses the IN operator.
    addCriterion(entityDataType, attributeName, ListCriterion.Operator.IN, values, con);
  }

  public void clearCriteria()
  {
    // Sets an empty list rather than null, so the stored criteria are not loaded again afterwards.
    _listCriteria = new ArrayList<ListCriterion>();
  }

  public MaterializedList materialize(String name, String description, Connection con)
  {
    MaterializedList mLList = new MaterializedList();

    mLList.setName(name);
    mLList.setDescription(description);
    mLList.setParentListDefinitionId(getId());
    mLList.setTypeKey(getTypeKey());

    // The list is recorded as current on the definition record before the transaction runs.
    getListDefRecord().setCurrentMaterializedList(mLList);

    try
    {
      MaterializeListTransaction tx = new MaterializeListTransaction(mLList, this);

      // The caller's connection is handed to performTransaction, which supplies the connection
      // that run receives.
      ConnectionManager.getDefaultInstance().performTransaction(tx, con);

      return mLList;
    }
    catch(Exception e)
    {
      // Any failure, including one thrown inside the transaction, is rethrown as a
      // ListManagementException.
      throw new ListManagementException("Error materializing list", e);
    }
  }

  /**
   * This is a non-static inner class, so run can reach the outer definition's type key; in
   * materialize, _listDef is that same outer instance.
   */
  private class MaterializeListTransaction extends DatabaseTransaction
  {
    private final MaterializedList _mLList;
    private final AdvancedListDefinition _listDef;

    public MaterializeListTransaction(MaterializedList mLList, AdvancedListDefinition listDef)
    {
      super("Materialize List");

      _mLList = mLList;
      _listDef = listDef;
    }

    @Override
    public void run(Connection con)
    {
      MaterializedListManager mLMgr = MaterializedListManagerFactory.getInstance();
      // The list is persisted first, on the transaction's connection, before any members are
      // created.
      mLMgr.persist(_mLList, con);

      // The cast requires the manager registered for this type key to be an
      // AdvancedMLMemberManager; otherwise a ClassCastException is thrown, which materialize
      // wraps.
      AdvancedMLMemberManager memberMgr = (AdvancedMLMemberManager)MaterializedListMemberManagerFactory
          .getInstance(AdvancedListDefinition.this.getTypeKey());
      memberMgr.createMembers(_listDef, con);
    }
  }

  private void lazyLoadCriteria(Connection con)
  {
    if(_listCriteria == null)
    {
      // A null id means the definition has no stored criteria to load, so an empty list is used
      // instead.
      if(getId() != null)
      {
        try
        {
          ListCriterionDbLoader lcLoader = ListCriterionDbLoader.Default.getInstance();

          _listCriteria = lcLoader.loadByListDefinitionId(getId(), con);
        }
        catch(PersistenceException e)
        {
          // lazyLoadCriteria declares no checked exceptions, so the PersistenceException is
          // carried in the unchecked ListManagementException.
          throw new ListManagementException("Error loading list criteria", e);
        }
      }
      else
      {
        _listCriteria = new ArrayList<ListCriterion>();
      }
    }
  }
}
