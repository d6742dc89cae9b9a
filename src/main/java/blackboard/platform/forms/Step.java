package blackboard.platform.forms;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.forms.service.impl.FormUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a form, holding instructions and fields in display order. A step read from the
 * database loads its elements on the first call of {@link #getChildren()}.
 */
public class Step extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Step.class);

  public static final String TITLE = "Title";
  public static final String FORM_ID = "FormId";
  public static final String ORDER = "Order";

  private List<StepElement> _children;

  public Step()
  {
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setId(FORM_ID, Id.UNSET_ID);
    // Order stays 0 until the step is added to a form, which sets its index.
    _bbAttributes.setInteger(ORDER, 0);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString(TITLE);
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString(TITLE, title);
  }

  public Id getFormId()
  {
    return _bbAttributes.getSafeId(FORM_ID);
  }

  public void setFormId(Id formId)
  {
    _bbAttributes.setId(FORM_ID, formId);
  }

  public int getOrder()
  {
    return _bbAttributes.getSafeInteger(ORDER);
  }

  public void setOrder(int order)
  {
    _bbAttributes.setInteger(ORDER, order);
  }

  /**
   * The elements of this step in display order; for a saved step not yet filled in memory they
   * are loaded from the database.
   */
  public List<StepElement> getChildren()
  {
    if (_children == null)
    {
      // The list is set before loading, so an unsaved step gets an empty list without going to the
      // database.
      _children = new ArrayList<StepElement>();
      if (PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(getId()))
      {
        try
        {
          _children.addAll(FormUtil.loadStepElementsByStepId(getId()));
        }
        catch (PersistenceException e)
        {
          // Resetting to null lets the next call retry the load instead of returning a partial
          // list.
          _children = null;
          // Wrapped unchecked because getChildren declares no exception.
          throw new RuntimeException("Could not load the elements of step " + getId(), e);
        }
      }
    }
    return _children;
  }

  /** Appends an element: it takes this step's id and the next display order. */
  public void addChild(StepElement element)
  {
    // Going through getChildren makes a saved step load its elements first, so the new element's
    // order follows theirs.
    List<StepElement> children = getChildren();
    // The step id is taken as it is now. On an unsaved step this is the unset id.
    element.setStepId(getId());
    // Order is the 0-based index: after two elements, the new one gets 2.
    element.setOrder(children.size());
    children.add(element);
  }

  /** A copy without its elements (the copier adds copies of them). */
  @Override
  public Object clone()
  {
    Step step = (Step) super.clone();
    // Without this the clone would share this step's list. Or it would load this step's elements,
    // because it still carries this step's id.
    step._children = new ArrayList<StepElement>();
    return step;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
