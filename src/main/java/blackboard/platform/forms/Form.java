package blackboard.platform.forms;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A form for editing entities of one type (named by its entity key), made of steps. A form read
 * from the database is light: its steps are loaded on the first call of {@link #getSteps()}; from
 * then on (or once a step is added) it is heavy, and persisting it rewrites its steps.
 */
public class Form extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Form.class);

  public static final String INTEGRATION_KEY = "integrationKey";
  public static final String IS_DEFAULT = "isDefault";
  public static final String IS_SYSTEM_AVAILABLE = "isSystemAvailable";
  public static final String INSTRUCTIONS = "instructions";
  public static final String IS_HIDDEN = "isHidden";
  public static final String PAGE_HEADER = "pageHeader";
  public static final String TITLE = "title";
  public static final String ENTITY_KEY = "entityKey";
  public static final String DESCRIPTION = "description";
  public static final String UNIT_RESTRICTED = "unitRestricted";
  public static final String INCLUDE_CHILD_UNITS = "includeChildUnits";

  private List<Step> _steps;

  public Form()
  {
    // Every attribute gets a default up front: null for text and false for flags.
    _bbAttributes.setString(INTEGRATION_KEY, null);
    _bbAttributes.setBoolean(IS_DEFAULT, false);
    _bbAttributes.setBoolean(IS_SYSTEM_AVAILABLE, false);
    _bbAttributes.setFormattedText(INSTRUCTIONS, null);
    _bbAttributes.setBoolean(IS_HIDDEN, false);
    _bbAttributes.setString(PAGE_HEADER, null);
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setString(ENTITY_KEY, null);
    _bbAttributes.setString(DESCRIPTION, null);
    _bbAttributes.setBoolean(UNIT_RESTRICTED, false);
    _bbAttributes.setBoolean(INCLUDE_CHILD_UNITS, false);
  }

  public String getIntegrationKey()
  {
    return _bbAttributes.getString(INTEGRATION_KEY);
  }

  public void setIntegrationKey(String integrationKey)
  {
    _bbAttributes.setString(INTEGRATION_KEY, integrationKey);
  }

  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean(IS_DEFAULT);
  }

  public void setIsDefault(boolean isDefault)
  {
    _bbAttributes.setBoolean(IS_DEFAULT, isDefault);
  }

  public boolean getIsSystemAvailable()
  {
    return _bbAttributes.getSafeBoolean(IS_SYSTEM_AVAILABLE);
  }

  public void setIsSystemAvailable(boolean isSystemAvailable)
  {
    _bbAttributes.setBoolean(IS_SYSTEM_AVAILABLE, isSystemAvailable);
  }

  public FormattedText getInstructions()
  {
    return _bbAttributes.getFormattedText(INSTRUCTIONS);
  }

  public void setInstructions(FormattedText instructions)
  {
    _bbAttributes.setFormattedText(INSTRUCTIONS, instructions);
  }

  public boolean getIsHidden()
  {
    return _bbAttributes.getSafeBoolean(IS_HIDDEN);
  }

  public void setIsHidden(boolean isHidden)
  {
    _bbAttributes.setBoolean(IS_HIDDEN, isHidden);
  }

  public String getPageHeader()
  {
    return _bbAttributes.getString(PAGE_HEADER);
  }

  public void setPageHeader(String pageHeader)
  {
    _bbAttributes.setString(PAGE_HEADER, pageHeader);
  }

  public String getTitle()
  {
    return _bbAttributes.getString(TITLE);
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString(TITLE, title);
  }

  /** The entity type registry key of the entities this form edits. */
  public String getEntityKey()
  {
    return _bbAttributes.getString(ENTITY_KEY);
  }

  public void setEntityKey(String entityKey)
  {
    _bbAttributes.setString(ENTITY_KEY, entityKey);
  }

  public DataType getEntityDataType()
  {
    // The key is looked up in the registry on each call. A form with no entity key passes null to
    // the lookup.
    return EntityTypeRegistryFactory.getInstance().getDataType(getEntityKey());
  }

  public String getDescription()
  {
    return _bbAttributes.getString(DESCRIPTION);
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString(DESCRIPTION, description);
  }

  public boolean getUnitRestricted()
  {
    return _bbAttributes.getSafeBoolean(UNIT_RESTRICTED);
  }

  public void setUnitRestricted(boolean unitRestricted)
  {
    _bbAttributes.setBoolean(UNIT_RESTRICTED, unitRestricted);
  }

  public boolean getIncludeChildUnits()
  {
    return _bbAttributes.getSafeBoolean(INCLUDE_CHILD_UNITS);
  }

  public void setIncludeChildUnits(boolean includeChildUnits)
  {
    _bbAttributes.setBoolean(INCLUDE_CHILD_UNITS, includeChildUnits);
  }

  /** Whether the steps are held in memory (loaded or added). */
  public boolean getIsHeavy()
  {
    // A new form that has never been asked for its steps is light too. It becomes heavy on the
    // first getSteps or addStep.
    return _steps != null;
  }

  /** The steps in display order; a saved light form loads them (and so becomes heavy). */
  public List<Step> getSteps()
  {
    if (_steps == null)
    {
      // The list is set before loading, so an unsaved form gets an empty list without going to the
      // database.
      _steps = new ArrayList<Step>();
      if (PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(getId()))
      {
        try
        {
          _steps.addAll(StepDbLoader.Default.getInstance().loadByFormId(getId()));
        }
        catch (PersistenceException e)
        {
          // Resetting to null keeps the form light, so the next call retries the load instead of
          // returning a partial list.
          _steps = null;
          throw new RuntimeException("Could not load the steps of form " + getId(), e);
        }
      }
    }
    return _steps;
  }

  /** Appends a step: it takes this form's id and the next display order. */
  public void addStep(Step step)
  {
    // Going through getSteps makes a saved light form load its steps first; otherwise the new
    // step's order would restart at 0.
    List<Step> steps = getSteps();
    // The form id is taken as it is now, so a step added to an unsaved form gets the unset id.
    step.setFormId(getId());
    // Order is the 0-based index: with three steps held, the new one gets 3.
    step.setOrder(steps.size());
    steps.add(step);
  }

  /** An unsaved copy of this form, its steps and their elements, held in memory only. */
  public Form copy()
  {
    // The clone starts with an empty step list, so addStep below numbers the copies from 0 in
    // source order.
    Form form = (Form) clone();
    // With the unset id the copy is saved as a new form, and the steps added below take that unset
    // id as their form id.
    form.setId(Id.UNSET_ID);
    // If this form is light, its steps are loaded here.
    for (Step step : getSteps())
    {
      // The step clone has an empty element list and keeps this step's id until the next line
      // resets it.
      Step newStep = (Step) step.clone();
      newStep.setId(Id.UNSET_ID);
      form.addStep(newStep);
      // If the source step's elements are not yet in memory, they are loaded here.
      for (StepElement element : step.getChildren())
      {
        StepElement newElement = (StepElement) element.clone();
        newElement.setId(Id.UNSET_ID);
        newStep.addChild(newElement);
      }
    }
    return form;
  }

  /** As {@link #copy()}, with a new title, page header and integration key. */
  public Form copy(String title, String pageHeader, String integrationKey)
  {
    Form form = copy();
    form.setTitle(title);
    form.setPageHeader(pageHeader);
    form.setIntegrationKey(integrationKey);
    return form;
  }

  /** A copy of the attributes with no steps in memory (the copier adds copies of them). */
  @Override
  public Object clone()
  {
    Form form = (Form) super.clone();
    // Without this the clone would share this form's list. Or, if that list is null, the clone
    // would load this form's steps from the database, because it still carries this form's id.
    form._steps = new ArrayList<Step>();
    return form;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
