package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.FieldManager;
import blackboard.platform.forms.service.FieldManagerFactory;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormManager;
import blackboard.platform.forms.service.TransactionFormManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Loads, copies, persists and removes forms, delegating to the form loader and FormUtil.
 *
 * @see FormManager
 */

public class FormManagerImpl implements FormManager, TransactionFormManager
{
  /**
   * Copy the Form with a new title, header and integration key.
   *
   * @see blackboard.platform.forms.service.FormManager#copyForm(blackboard.platform.forms.Form)
   */

  @Override
  public Form copyForm(Form form, String newTitle, String newHeader, String newIntegrationKey)
      throws PersistenceException, ValidationException
    {
      // This overload works in memory only and persists nothing, while the overload taking a
      // connection goes through FormUtil.copyHeavyForm.
      return form.copy(newTitle, newHeader, newIntegrationKey);
    }


  @Override
  public Form copyForm(Form form, String newTitle, String newHeader, String newIntegrationKey, Connection con)
      throws PersistenceException, ValidationException
    {
      // Copies the whole form with its steps through FormUtil on the given connection, which may
      // be null.
      return FormUtil.copyHeavyForm(form, newTitle, newHeader, newIntegrationKey, con);
    }


  @Override
  public Form copyForm(Form form)
      throws PersistenceException, ValidationException
    {
      // the data object has its own copy method
      return form.copy();
    }

  /* ****************************************************************************
   *
   *  Loader methods
   *
   */

  @Override
  public Form loadFormById(Id formId)
      throws KeyNotFoundException, PersistenceException
    {
    // Throws KeyNotFoundException when no form has this id.
    return FormDbLoader.Default.getInstance().loadById(formId);
    }


  @Override
  public Form loadFormById(Id formId, Connection con) throws KeyNotFoundException, PersistenceException
    {
    return FormDbLoader.Default.getInstance().loadById(formId, con);
    }


  @Override
  public Form loadFormByIntegrationKey(String formKey) throws KeyNotFoundException, PersistenceException
    {
    // set up by integration key
    return FormDbLoader.Default.getInstance().loadByIntegrationKey(formKey);
    }


  @Override
  public Form loadFormByIntegrationKey(String formKey, Connection con) throws KeyNotFoundException, PersistenceException
    {
    // set up by integration key
    return FormDbLoader.Default.getInstance().loadByIntegrationKey(formKey, con);
    }


  @Override
  public List<Form> loadAvailableForms(DataType entityDataType)
      throws PersistenceException, KeyNotFoundException
    {
    return loadAvailableForms(entityDataType, null);
    }


  @Override
  public void persistForm(Form form) throws PersistenceException, ValidationException
    {
    // FormUtil receives a null connection, so it handles the connection itself.
    FormUtil.persist(form, null);
    }


  @Override
  public void persistForm(Form form, Connection con) throws PersistenceException, ValidationException
    {
    FormUtil.persist(form, con);
    }


  @Override
  public List<Form> loadAllForms(DataType entityDataType, Connection con)
      throws PersistenceException, KeyNotFoundException
    {
    // Returns all forms for the entity type, hidden or not available ones included, sorted by page
    // header.
    return FormDbLoader.Default.getInstance().loadByEntityDataType(entityDataType, con);
    }


  @Override
  public List<Form> loadAllForms(DataType entityDataType)
      throws PersistenceException, KeyNotFoundException
    {
    return loadAllForms(entityDataType, null);
    }


  @Override
  public List<Form> loadAvailableForms(DataType entityDataType,  Connection con)
      throws PersistenceException, KeyNotFoundException
    {
    // load the system-available forms for the entity type
    return FormDbLoader.Default.getInstance().loadAvailableByEntityDataType(entityDataType, con);
    }


  @Override
  public void removeForm(Form form)
      throws PersistenceException, ValidationException {
    // Deletes the form together with its dependent data through FormUtil, not just the single form
    // row.
    FormUtil.deleteHeavyForm(form);
  }

  @Override
  public void removeForm(Form form, Connection con)
      throws PersistenceException, ValidationException {
    FormUtil.deleteHeavyForm(form, con);
  }

  /**
   * Adds a first step to the form holding a required field for each
   * system-required attribute of the form's entity type, except Id attributes.
   *
   * @param form the form
   * @return the form after the entity specific fields are added
   * @throws PersistenceException
   */
  @Override
  public Form populateDefaultForm(Form form) throws PersistenceException
    {
    // Add the step
    Step firstStep = new Step();
    // The step title comes from the clp_forms bundle, so it follows the current locale.
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
    String defaultStepTitle = b.getString("addform.steptitle.default");
    firstStep.setTitle(defaultStepTitle);
    // The step is added before any field exists, so the form receives this step even when no
    // attribute qualifies.
    form.addStep(firstStep);

    AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
    Set<AttributeDefinition> ads = adm.getDefinitions(form.getEntityDataType());
    FieldManager fm = FieldManagerFactory.getInstance();
    for (AttributeDefinition ad : ads)
      {
      if (ad.isSystemRequired())
        {
        // skip attributes whose value type is Id
        boolean isId = false;
        // Only property definitions carry a value type; all other definitions count as non-Id.
        if (ad instanceof PropertyAttributeDefinition)
          {
          isId = ((PropertyAttributeDefinition) ad).getValueType().equals(PropertyAttributeDefinition.ValueType.Id);
          }
        if (!isId)
          {
          // We just pick the first type that supports that attributedefinition
          // Although if there are multiple choices, this may not be what we want
          List<Field.FieldType> fts = fm.getSupportedFieldTypes(ad);
          // fts.get(0) fails if no field type supports the definition, and an empty list throws
          // IndexOutOfBoundsException.
          Field field = fm.instantiateField(fts.get(0), ad);
          // Both flags are set so the field is marked system-required and also enforced as
          // required on the form.
          field.setIsBbRequired(true);
          field.setIsRequired(true);
          field.setLabel(ad.getLabel());
          // Fields follow the iteration order of the definition set, and that order is not
          // specified.
          firstStep.addChild(field);
          }
        }
      }
      return form;
    }
  }
