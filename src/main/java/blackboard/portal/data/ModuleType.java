/*
 * Describes a kind of module by its plug-in id, title, ext_ref, class name, JSP directory and page
 * names, two flags and web application context. Each of these is a named attribute seeded in the
 * constructor and read and written by a getter and setter on the same key. The class only holds
 * these values as text and flags; it loads no class and resolves no page.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A kind of portal module: the class that draws it and its JSPs (a row of module_type).
 */
public class ModuleType extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ModuleType.class);

  public ModuleType()
  {
    super();
    _bbAttributes.setId("PlugInId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    // ExtRef, ClassName and the JSP names all start null until their setters run.
    _bbAttributes.setString("ExtRef", null);
    _bbAttributes.setString("ClassName", null);
    // JspDir and the view, edit and admin page names are stored separately; nothing in this class
    // joins them into a path.
    _bbAttributes.setString("JspDir", null);
    _bbAttributes.setString("ViewJsp", null);
    _bbAttributes.setString("EditJsp", null);
    _bbAttributes.setString("AdminJsp", null);
    // UICreatableInd and EnabledInd both start false.
    _bbAttributes.setBoolean("UICreatableInd", false);
    _bbAttributes.setBoolean("EnabledInd", false);
    _bbAttributes.setString("WebappContext", null);
  }

  public Id getPlugInId()
  {
    // Read with getSafeId, while the string attributes use getString, matching the kind of value
    // the constructor seeds for each.
    return _bbAttributes.getSafeId("PlugInId");
  }

  public void setPlugInId(Id value)
  {
    _bbAttributes.setId("PlugInId", value);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public String getExtRef()
  {
    return _bbAttributes.getString("ExtRef");
  }

  public void setExtRef(String value)
  {
    _bbAttributes.setString("ExtRef", value);
  }

  public String getClassName()
  {
    return _bbAttributes.getString("ClassName");
  }

  public void setClassName(String value)
  {
    _bbAttributes.setString("ClassName", value);
  }

  public String getJspDir()
  {
    return _bbAttributes.getString("JspDir");
  }

  public void setJspDir(String value)
  {
    _bbAttributes.setString("JspDir", value);
  }

  public String getViewJsp()
  {
    return _bbAttributes.getString("ViewJsp");
  }

  public void setViewJsp(String value)
  {
    _bbAttributes.setString("ViewJsp", value);
  }

  public String getEditJsp()
  {
    return _bbAttributes.getString("EditJsp");
  }

  public void setEditJsp(String value)
  {
    _bbAttributes.setString("EditJsp", value);
  }

  public String getAdminJsp()
  {
    return _bbAttributes.getString("AdminJsp");
  }

  public void setAdminJsp(String value)
  {
    _bbAttributes.setString("AdminJsp", value);
  }

  public boolean getUICreatableInd()
  {
    return _bbAttributes.getSafeBoolean("UICreatableInd");
  }

  public void setUICreatableInd(boolean value)
  {
    _bbAttributes.setBoolean("UICreatableInd", value);
  }

  public boolean getEnabledInd()
  {
    return _bbAttributes.getSafeBoolean("EnabledInd");
  }

  public void setEnabledInd(boolean value)
  {
    // A separate attribute from the EnabledInd of a Module; setting one does not change the other.
    _bbAttributes.setBoolean("EnabledInd", value);
  }

  public String getWebappContext()
  {
    return _bbAttributes.getString("WebappContext");
  }

  public void setWebappContext(String value)
  {
    _bbAttributes.setString("WebappContext", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
