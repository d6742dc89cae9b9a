package blackboard.platform.forms.service.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.StepElement;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormDbPersister;
import blackboard.platform.forms.service.InstructionsDbLoader;
import blackboard.platform.forms.service.InstructionsDbPersister;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.forms.service.StepDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers that load, persist, copy and delete a form with its steps and step elements, each
 * write running inside one database transaction.
 */
public class FormUtil
{
  /**
   * Wraps the copy in a transaction; the copy is kept so the caller can read it back after
   * performTransaction returns.
   */
  private static class CopyHeavyFormTransaction extends DatabaseTransaction
  {
    private final Form _form;
    private final String _newTitle;
    private final String _newHeader;
    private final String _newIntegrationKey;
    private Form _newForm;
    
    public CopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey)
    {
      super("Copy Heavy Form");
      _form = form;
      _newTitle = newTitle;
      _newHeader = newHeader;
      _newIntegrationKey = newIntegrationKey;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // The connection passed in is not used here; the copy's persisters run without it.
      _newForm = doCopyHeavyFormTransaction(_form, _newTitle, _newHeader , _newIntegrationKey);
    }

    public Form getNewForm()
    {
      // Null until run has completed.
      return _newForm;
    }
  }

  /**
   * Deletes the form's children before the form row, all in one transaction.
   */
  private static class DeleteHeavyFormTransaction extends DatabaseTransaction
  {
    private final Form _form;
    
    public DeleteHeavyFormTransaction(Form form)
    {
      super("Delete Heavy Form");
      _form = form;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      doDeleteHeavyFormTransaction(_form, con);
    }
  }

  /**
   * Counts rows in a given table whose form_pk1 column matches a form; the count stays -1 if no
   * row comes back.
   */
  public static class LoadCountByAssociatedFormIdQuery extends SelectQuery
  {
    String _formPk1;
    String _tableName;
    int _count;
    
    public LoadCountByAssociatedFormIdQuery(Id formId, String tableName)
    {
      // Assumes the id is a PkId; any other Id type throws ClassCastException here.
      _formPk1 = String.valueOf(((PkId)formId).getPk1());
      _tableName = tableName;
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      // The table name is joined into the SQL text rather than bound, so it must come from trusted
      // metadata, not from user input.
      sql.append("select count(pk1) key_count ")
         .append("from ")
         .append(_tableName)
         .append(" where form_pk1=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, _formPk1);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
        throws SQLException
    {
      // A count query returns one row, so this sets the count once.
      _count = DbUtil.getInteger(rst, "key_count");
      addResult(_count);
    }
    
    public int getCount()
    {
      return _count;
    }
  }
  
  private static class PersistFormTransaction extends DatabaseTransaction
  {
    private final Form _form;
    
    public PersistFormTransaction(Form form)
    {
      super("Persist Form");
      _form = form;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      doPersistFormTransaction(_form, con);
    }
  }
  
  /**
   * Same as PersistFormTransaction, but it never deletes children first.
   */
  private static class PersistReorderFormTransaction extends DatabaseTransaction
  {
    private final Form _form;
    
    public PersistReorderFormTransaction(Form form)
    {
      super("Persist Reorder Form");
      _form = form;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      doPersistReorderFormTransaction(_form, con);
    }
  }

  /**
   * Load a list of step elements by step id
   * @param stepId
   * @return sorted list
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  public static List<StepElement> loadStepElementsByStepId(Id stepId) throws KeyNotFoundException, PersistenceException
  {
    return loadStepElementsByStepId(stepId, null);
  }

  /**
   * Load a list of step elements by step id
   * @param stepId
   * @param con
   * @return sorted list
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public static List<StepElement> loadStepElementsByStepId(Id stepId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Instructions and fields share the step's display order, so both lists are merged before
    // sorting.
    List<StepElement> l = new ArrayList<StepElement>();
    l.addAll(InstructionsDbLoader.Default.getInstance().loadByStepId(stepId, con));
    l.addAll(FieldDbLoader.Default.getInstance().loadByStepId(stepId, con));
    
    // sort the list
    GenericFieldComparator<StepElement> cmp = new GenericFieldComparator<StepElement>("getOrder", StepElement.class);
    // Sorts by getOrder across both element kinds; equal orders keep the order they were loaded
    // in, since the sort is stable.
    Collections.sort(l, cmp);
    
    return l;
  }
  
  /**
   * Delete a form, it's steps and their elements 
   * @param form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static void deleteHeavyForm(Form form) throws PersistenceException, ValidationException
  {
    deleteHeavyForm(form, null);
  }

  /**
   * Delete a form, it's steps and their elements 
   * @param form
   * @param con
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static void deleteHeavyForm(Form form, Connection con) throws PersistenceException, ValidationException
  {
    // begin transaction
    DeleteHeavyFormTransaction tx = new DeleteHeavyFormTransaction(form);
    // With no connection one is obtained for the transaction; otherwise the caller's connection is
    // used.
    if (null == con)
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, true);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    } 
  }
  
  /**
   * Copy a heavy form
   * @param formId
   * @return
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Deprecated
  public static Form copyHeavyForm(Id formId) throws PersistenceException, ValidationException
  {
    Form f = FormDbLoader.Default.getInstance().loadById(formId);
    return copyHeavyForm(f);
  }
  
  /**
   * Copy a heavy form
   * @param form
   * @return
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Deprecated
  public static Form copyHeavyForm(Form form) throws PersistenceException, ValidationException
  {
    String ikey = UuidFactory.createUuid();
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
    // The bundle string gets the old title as its argument, so the new title is built from it.
    String newTitle = b.getString("copy.newtitle.default", form.getTitle());
    String newHeader = b.getString("copy.newheader.default", form.getPageHeader());
    // Falls back to the original header if the bundle gives an empty one.
    if (StringUtil.isEmpty(newHeader))
      newHeader = form.getPageHeader();

    return copyHeavyForm(form, newTitle, newHeader, ikey);
  }

  /**
   * Copy a heavy form
   * @param form
   * @param newTitle new form title
   * @param newHeader  new form pageHeader
   * @param newIntegrationKey new form integrationKey
   * @return new heavy form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static Form copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey) throws PersistenceException, ValidationException
  {
    return copyHeavyForm(form, newTitle, newHeader, newIntegrationKey, null);
  }

  public static Form copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey, Connection con) throws PersistenceException, ValidationException
  {
    CopyHeavyFormTransaction tx = new CopyHeavyFormTransaction (form, newTitle, newHeader, newIntegrationKey);
    if (null == con)
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, true);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    } 
    // Returns null if the transaction did not run.
    return tx.getNewForm();
  }
  
  public static void handleUniqueFormPersist(Form f) throws ValidationException, PersistenceException
  {
    handleUniqueFormPersist(f, null);
  }
  
  // wrap the PersistenceException generated by a DB unique constraint violation in the appropriate ValidationException
  public static void handleUniqueFormPersist(Form f, Connection con) throws ValidationException, PersistenceException 
  {
    try
    {
      FormDbPersister fp = FormDbPersister.Default.getInstance();
      fp.persist(f, con);
    }
    catch( PersistenceException e )
    {
      // Only SQL errors are looked at; other persistence failures are rethrown unchanged.
      if( e.getNestedException() instanceof SQLException )
      {
        SQLException sqle = (SQLException)e.getNestedException();
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
        ValidationException v = new ValidationException();
        // Matches on the constraint name in the driver's message, so this relies on form_ak1 and
        // form_ak2 appearing in that text.
        boolean isTypeNotUnique = sqle.getMessage().toLowerCase().contains("form_ak1");
        if (isTypeNotUnique)
        {
          String str = bundle.getString("modprop.type.unique");
          ValidationWarning w = new ValidationWarning(str);
          v.addWarning(w);
        }
        boolean isTitleNotUnique = sqle.getMessage().toLowerCase().contains("form_ak2");
        if (isTitleNotUnique)
        {
          String str = bundle.getString("modprop.name.unique");
          ValidationWarning w = new ValidationWarning(str);
          v.addWarning(w);
        }
        // Throws a validation error only if a known constraint was named; otherwise the original
        // exception is rethrown below.
        if(v.getWarnings().size() > 0)
          throw v; 
      }
      throw e;
    }
  }
  
  /**
   * Perform a form transaction, ie persist or update the target form.
   * @param form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static void persist(Form form, Connection con) throws PersistenceException, ValidationException
  {
    // Validated before the transaction opens, so an invalid form never touches the database.
    form.validate();

    // A missing integration key is filled with a new UUID before saving.
    if(StringUtil.isEmpty(form.getIntegrationKey()))
      form.setIntegrationKey(UuidFactory.createUuid());
    
    PersistFormTransaction tx = new PersistFormTransaction(form);
    
    if (null == con)
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, true);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    } 
  }
  
  /**
   * Perform a form transaction specially for order updates, ie it only performs an update.
   * @param form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static void persistReorder(Form form, Connection con) throws PersistenceException, ValidationException
  {
    form.validate();

    if(StringUtil.isEmpty(form.getIntegrationKey()))
      form.setIntegrationKey(UuidFactory.createUuid());
    
    PersistReorderFormTransaction tx = new PersistReorderFormTransaction(form);
    
    if (null == con)
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, true);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    } 
  }
  /**
   * @param formId
   * @param entityDataType
   * @return
   * @throws PersistenceException
   */
  public static int loadFormEditableObjectsCount(Id formId, DataType entityDataType) throws PersistenceException, RuntimeBbServiceException
  {
    AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
    // The table is found from the metadata of the associatedFormId property of the entity type.
    PropertyAttributeDefinition pad =  adm.getPropertyDefinition(entityDataType, "associatedFormId");
    String tableName = pad.getTableName();
    LoadCountByAssociatedFormIdQuery query = new LoadCountByAssociatedFormIdQuery(formId, tableName);
    // Runs without a connection argument, so it never joins a caller's transaction.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, null);
    return query.getCount();
  }
  
  /**
   * Perform a form transaction for order updates, ie it only does updates database operation.
   * @param form
   * @param con
   * @throws PersistenceException
   * @throws ValidationException
   */
  private static void doPersistReorderFormTransaction(Form form, Connection con) throws PersistenceException, ValidationException
  {
    // For reorder transactions, we only do updates, so set flushChildren to false
    boolean flushChildren = false;
    // Steps and elements keep their ids, so they are updated in place rather than reinserted.
    persistFormToDatabase(form, con, flushChildren);
  }
  
  /**
   * Perform a form transaction
   * @param form
   * @param con
   * @throws PersistenceException
   * @throws ValidationException
   */
  private static void doPersistFormTransaction(Form form, Connection con) throws PersistenceException, ValidationException
  {
    // flush children if the form is heavy and is an update
      boolean isUpdate = PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(form.getId());
      boolean flushChildren = isUpdate && form.getIsHeavy();
      persistFormToDatabase(form, con, flushChildren);
  }
  
  /**
   * @param form
   * @param con
   * @param flushChildren if the children including steps and step elements should be deleted before persisting
   * @throws PersistenceException
   * @throws ValidationException
   */
  private static void persistFormToDatabase(Form form, Connection con, boolean flushChildren) throws PersistenceException,
      ValidationException
  {
    StepDbPersister sp = StepDbPersister.Default.getInstance();
    InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
    FieldDbPersister fdp = FieldDbPersister.Default.getInstance();
    
    // if child elements should be deleted, do so
    if(flushChildren)
      deleteFormChildren(form, con);
    
    // Saves the form with the connection, like the children saved below with con.
    handleUniqueFormPersist(form, con);
    // persist the form's children if it is a heavy form
    if(form.getIsHeavy())
    {
      // persist steps
      List<Step> _steps = form.getSteps();
      // A null or empty step list leaves the form with no steps.
      if (null != _steps && _steps.size() > 0)
      {
        for (Step s : _steps)
        {
          // flush the step id if children have been deleted
          if(flushChildren)
            s.setId(Id.UNSET_ID);
          // The form must be saved first so its id is set before the steps point to it.
          s.setFormId(form.getId());
          sp.persist(s, con);
          // loop through children
          List<StepElement> elements = s.getChildren();
          for(StepElement e : elements)
          {
            // The step is saved first so its id is set before the elements point to it.
            e.setStepId(s.getId());
            // flush the element id if children have been deleted
            if(flushChildren)
              e.setId(Id.UNSET_ID);
            // Elements of any other type are skipped and not saved.
            if (e instanceof Instructions)
            {
              ip.persist((Instructions)e, con);
            }
            else if (e instanceof Field)
            {
              fdp.persist((Field)e, con);
            }
          }
        }
      }
    }
  }
  
  /**
   * @param form
   * @param con
   * @throws PersistenceException
   */
  private static void deleteFormChildren(Form form, Connection con) throws PersistenceException
  {
    StepDbLoader stepLoader = StepDbLoader.Default.getInstance();
    StepDbPersister sp = StepDbPersister.Default.getInstance();
    InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
    FieldDbPersister fdp = FieldDbPersister.Default.getInstance();
    // delete children of form
    List<Step> steps = stepLoader.loadByFormId(form.getId(), con);
    // Each step's elements are deleted before the step itself.
    for(Step s : steps)
    {
      List<StepElement> elements = FormUtil.loadStepElementsByStepId(s.getId(), con);
      // delete all elements associated with this step
      for(StepElement e : elements)
      {
        if (e instanceof Instructions)
        {
          ip.deleteById(e.getId(), con);
        }
        else if (e instanceof Field)
        {
          fdp.deleteById(e.getId(), con);
        }
      }
      sp.deleteById(s.getId(), con);
    }
  }
  
  
  private static void doDeleteHeavyFormTransaction(Form form, Connection con) throws PersistenceException
  {
    FormDbPersister fp = FormDbPersister.Default.getInstance();
    
    // Children first, then the form row, so no step or element is left pointing to a deleted form.
    deleteFormChildren(form, con);
    
    // delete the form
    fp.deleteById(form.getId(), con);
  }

  private static Form doCopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey) throws PersistenceException, ValidationException
  {
    // The copy gets an unset id, so it is inserted as a new row.
    Form newForm = (Form)form.clone();
    newForm.setId(Id.UNSET_ID);
    newForm.setIntegrationKey(newIntegrationKey);
    // The copy is never system-available or default, even when the source was.
    newForm.setIsSystemAvailable(false);
    newForm.setIsDefault(false);
    newForm.setTitle(newTitle);
    newForm.setPageHeader(newHeader);
    
    // make sure that the header is not empty
    if( StringUtil.isEmpty(newForm.getPageHeader()) )
    {
      newForm.setPageHeader(newTitle);
      
      
      // set the header to a temp value if all else fails
      if( StringUtil.isEmpty(newForm.getPageHeader()) )
      {
        newForm.setPageHeader("<>");
      }
    }
    
    
    StepDbPersister sp = StepDbPersister.Default.getInstance();
    InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
    FieldDbPersister fdp = FieldDbPersister.Default.getInstance();
    
    // Saved first so the copy has an id before its steps are added.
    handleUniqueFormPersist(newForm);

    // iterate through steps
    List<Step> steps = form.getSteps();
    // Steps and elements are copied from the source form, in its list order.
    for (Step step : steps) {
      Step newStep = (Step)step.clone();
      newStep.setId(Id.UNSET_ID);
      // The form id is expected to be set on the step by addStep; it is not set here.
      newForm.addStep(newStep);
      // Saved without the transaction's connection.
      sp.persist(newStep);

      // iterate through step elements
      List<StepElement> elements = step.getChildren();
      for (StepElement stepEl : elements) {
        StepElement newStepEl = (StepElement)stepEl.clone();
        newStepEl.setId(Id.UNSET_ID);
        newStep.addChild(newStepEl);
        if (newStepEl instanceof Instructions)
        {
          ip.persist((Instructions)newStepEl);
        }
        else if (newStepEl instanceof Field)
        {
          fdp.persist((Field)newStepEl);
        }
      }
    }
    return newForm;
  }
}
