/*
 * Holds an application name and a stored label key as BbObject attributes, and turns that key into
 * display text through a resource bundle. Validation checks only that the application is
 * non-empty; the label is never checked.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Base class for application launch links
 */
public class ApplicationLabel extends BbObject
{
  /**
   * Bundle searched by getLabel here; a subclass that overrides getLabel can point to its own
   * bundle instead.
   */
  private static final String RESOURCE_BUNDLE = "application_label";

  /**
   * Constructor.
   */
  public ApplicationLabel()
  {
    // Both attributes are registered as null, so a new label has no application or label until the
    // setters run.
    _bbAttributes.setString(ApplicationLabelDef.APPLICATION, null);
    _bbAttributes.setString(ApplicationLabelDef.LABEL, null);
  }

  /**
   * @return the application
   */
  public String getApplication()
  {
    return _bbAttributes.getSafeString(ApplicationLabelDef.APPLICATION);
  }

  /**
   * @param strApplication the application to set
   */
  public void setApplication(String strApplication)
  {
    _bbAttributes.setString(ApplicationLabelDef.APPLICATION, strApplication);
  }

  /**
   * @return the label
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString(ApplicationLabelDef.LABEL);
  }

  /**
   * @return the label
   */
  public String getLabel()
  {
    // Uses the stored value as a key into the application_label bundle; getPersistentLabel gives
    // the raw key that is persisted.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * @param strLabel the label to set
   */
  public void setLabel(String strLabel)
  {
    _bbAttributes.setString(ApplicationLabelDef.LABEL, strLabel);
  }

  /**
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * @see blackboard.data.ValidatableData#validate()
   */
  @Override
  public void validate() throws ValidationException
  {
    // Warnings are collected into one exception, which is thrown only if at least one was added.
    ValidationException ve = new ValidationException();
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("data_validation");
    String required = bundle.getString("required");
    String application = bundle.getString("required.application");

    // An empty string fails the check as well as a missing value.
    if(getApplication() == null || getApplication().length() == 0)
    {
      ve.addWarning(new ValidationWarning(required, application));
    }

    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  public static final DataType DATA_TYPE = new DataType(ApplicationLabel.class);
}
