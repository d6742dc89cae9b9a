/*
 * Models a navigation tab whose values sit in private fields annotated for the tab table, so a
 * single object serves both the field mapping and the attribute-map mapping. The constructor swaps
 * in an attribute set that writes each value to the field of the same name, then seeds the
 * defaults through it. Setters of attribute-backed values go through that set, and all getters
 * read the fields. The course id, scope, type, title type, course search values and page header
 * are field-only values with no attribute.
 */
package blackboard.data.navigation;

import blackboard.base.FormattedText;
import blackboard.data.BbAttribute;
import blackboard.data.BbAttributes;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.Field;

/**
 * A portal tab (system scope) or a course module page (course scope).
 * <p>
 * Tabs are read both through the attribute map of TabDbMap and through the field annotations that
 * TabDAO uses. The values live in the annotated fields; the attribute set writes each attribute
 * through to the field of the same name, so both mappings see one state.
 */
@Table("tab")
public class Tab extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Tab.class);

  public static final String RESOURCE_BUNDLE = "tab";

  /**
   * The annotation gives the stored codes for this enum, one per constant.
   */
  @EnumValueMapping(values = {"A", "H", "M"})
  public enum Type
  {
    APPLICATION, HREF, MODULES
  }

  @EnumValueMapping(values = {"C", "S", "P"})
  public enum Scope
  {
    COURSE, SYSTEM, PERSONAL
  }

  @EnumValueMapping(values = {"T", "I"})
  public enum TitleType
  {
    TEXT, IMAGE
  }

  /**
   * The system tabs, by navigation item handle.
   */
  public enum TabType
  {
    /**
     * The constant names are the handles themselves, in lower case, so getHandle returns name()
     * with no mapping; renaming a constant changes the handle it matches.
     */
    admin, caliper, community, courses, services;

    public String getHandle()
    {
      return name();
    }
  }

  /**
   * Primary key field; the constructor calls setId so this field matches the id that BbObject
   * already holds.
   */
  @Column(value = "pk1", def = "id")
  @PrimaryKey
  private Id _id;
  @Column(value = "allow_delete")
  private boolean _allowDelete;
  @Column(value = "allow_disable")
  private boolean _allowDisable;
  @Column(value = "enabled_ind")
  private boolean _isEnabled;
  @Column(value = "label", multiByte = true)
  private String _label;
  @Column(value = "internal_handle")
  private String _navigationItemHandle;
  @Column(value = "position")
  private int _position;
  @Column(value = "url")
  private String _url;
  @Column(value = "restrict_to_roles")
  private boolean _restrictToRoles;
  @Column(value = "links_avl_ind")
  private boolean _isLinksAvailable;
  @Column(value = "search_avl_ind")
  private boolean _isSearchAvailable;
  @Column(value = "sponsors_avl_ind")
  private boolean _isSponsorsAvailable;
  @Column(value = "tools_avl_ind")
  private boolean _isToolsAvailable;
  @Column(value = "links_label", multiByte = true)
  private String _linksLabel;
  @Column(value = "search_label", multiByte = true)
  private String _searchLabel;
  @Column(value = "sponsors_label", multiByte = true)
  private String _sponsorsLabel;
  @Column(value = "tools_label", multiByte = true)
  private String _toolsLabel;
  @Column(value = "short_name", multiByte = true)
  private String _shortName;
  @Column(value = "ext_ref")
  private String _extRef;
  @Column(value = "crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;
  /**
   * Scope, type and title type have no attribute in the set, so these initialisers are their
   * starting values: SYSTEM, APPLICATION and TEXT.
   */
  @Column(value = "scope")
  private Scope _scope = Scope.SYSTEM;
  @Column(value = "tab_type")
  private Type _type = Type.APPLICATION;
  @Column(value = "title_type")
  private TitleType _titleType = TitleType.TEXT;
  @Column(value = "course_search_avl_ind")
  private boolean _isCourseSearchAvailable;
  @Column(value = "course_search_label")
  private String _courseSearchLabel;
  /**
   * One FormattedText spread over two columns, the text and its type, and stored as a large
   * object.
   */
  @Column(value = {"page_header", "page_header_type"}, lob = true, multiByte = true)
  private FormattedText _pageHeader;

  public Tab()
  {
    // The inherited attribute set is replaced by a write-through set; this must happen before any
    // attribute is set here, or that value would reach the map but not its field.
    BbAttributes attributes = new FieldBackedAttributes();
    // Carries over whatever the BbObject constructor already put in the old set, such as the id,
    // before the swap.
    attributes.addBbAttributes(_bbAttributes);
    _bbAttributes = attributes;
    // Makes sure _id holds the carried-over id, whether or not the copy above wrote through to the
    // fields; getId still falls back to the attribute set while _id is null.
    setId(getId());
    _bbAttributes.setBoolean("AllowDelete", false);
    _bbAttributes.setBoolean("AllowDisable", false);
    // IsEnabled starts true, unlike the other flags, and the write-through sets _isEnabled to true
    // as well.
    _bbAttributes.setBoolean("IsEnabled", true);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("NavigationItemHandle", null);
    // Position -1 reaches _position through the write-through, the same value that a null position
    // would give.
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setBoolean("RestrictToRoles", false);
    _bbAttributes.setBoolean("IsLinksAvailable", false);
    _bbAttributes.setBoolean("IsSearchAvailable", false);
    _bbAttributes.setBoolean("IsSponsorsAvailable", false);
    _bbAttributes.setBoolean("IsToolsAvailable", false);
    _bbAttributes.setString("LinksLabel", null);
    _bbAttributes.setString("SearchLabel", null);
    _bbAttributes.setString("SponsorsLabel", null);
    _bbAttributes.setString("ToolsLabel", null);
    _bbAttributes.setString("ShortName", null);
    _bbAttributes.setString("ExtRef", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public Id getId()
  {
    // Prefers the field, and falls back to the attribute set's id only while _id is still null.
    return _id != null ? _id : super.getId();
  }

  @Override
  public void setId(Id id)
  {
    super.setId(id);
    // super.setId may already reach _id through the write-through; assigning it here keeps _id
    // right either way.
    _id = id;
  }

  /**
   * The label, localised when it is a bundle key.
   */
  public String getLabel()
  {
    // Passes the raw _label field to the tab bundle; getPersistentLabel returns that field
    // unchanged, for saving or comparing.
    return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, _label);
  }

  /**
   * The label as stored.
   */
  public String getPersistentLabel()
  {
    return _label;
  }

  public boolean isAdminTab()
  {
    // Puts the constant first, so a null handle gives false instead of throwing.
    return TabType.admin.getHandle().equals(_navigationItemHandle);
  }

  public FormattedText getPageHeader()
  {
    return _pageHeader;
  }

  public void setPageHeader(FormattedText pageHeader)
  {
    _pageHeader = pageHeader;
  }

  public boolean getAllowDelete()
  {
    return _allowDelete;
  }

  public void setAllowDelete(boolean value)
  {
    // Attribute-backed setters write through the set, whose write-through updates _allowDelete;
    // assigning the field directly would leave the attribute map stale.
    _bbAttributes.setBoolean("AllowDelete", value);
  }

  public boolean getAllowDisable()
  {
    return _allowDisable;
  }

  public void setAllowDisable(boolean value)
  {
    _bbAttributes.setBoolean("AllowDisable", value);
  }

  public boolean getIsEnabled()
  {
    // Getters read the fields directly, and the write-through keeps each field equal to its
    // attribute.
    return _isEnabled;
  }

  public void setIsEnabled(boolean value)
  {
    _bbAttributes.setBoolean("IsEnabled", value);
  }

  public void setLabel(String value)
  {
    _bbAttributes.setString("Label", value);
  }

  public String getNavigationItemHandle()
  {
    return _navigationItemHandle;
  }

  public void setNavigationItemHandle(String value)
  {
    _bbAttributes.setString("NavigationItemHandle", value);
  }

  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String value)
  {
    _bbAttributes.setString("Url", value);
  }

  public boolean getRestrictToRoles()
  {
    return _restrictToRoles;
  }

  public void setRestrictToRoles(boolean value)
  {
    _bbAttributes.setBoolean("RestrictToRoles", value);
  }

  public boolean getIsLinksAvailable()
  {
    return _isLinksAvailable;
  }

  public void setIsLinksAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsLinksAvailable", value);
  }

  public boolean getIsSearchAvailable()
  {
    return _isSearchAvailable;
  }

  public void setIsSearchAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsSearchAvailable", value);
  }

  public boolean getIsSponsorsAvailable()
  {
    return _isSponsorsAvailable;
  }

  public void setIsSponsorsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsSponsorsAvailable", value);
  }

  public boolean getIsToolsAvailable()
  {
    return _isToolsAvailable;
  }

  public void setIsToolsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsToolsAvailable", value);
  }

  public String getLinksLabel()
  {
    return _linksLabel;
  }

  public void setLinksLabel(String value)
  {
    _bbAttributes.setString("LinksLabel", value);
  }

  public String getSearchLabel()
  {
    return _searchLabel;
  }

  public void setSearchLabel(String value)
  {
    _bbAttributes.setString("SearchLabel", value);
  }

  public String getSponsorsLabel()
  {
    return _sponsorsLabel;
  }

  public void setSponsorsLabel(String value)
  {
    _bbAttributes.setString("SponsorsLabel", value);
  }

  public String getToolsLabel()
  {
    return _toolsLabel;
  }

  public void setToolsLabel(String value)
  {
    _bbAttributes.setString("ToolsLabel", value);
  }

  public String getShortName()
  {
    return _shortName;
  }

  public void setShortName(String value)
  {
    _bbAttributes.setString("ShortName", value);
  }

  public String getExtRef()
  {
    return _extRef;
  }

  public void setExtRef(String value)
  {
    _bbAttributes.setString("ExtRef", value);
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id value)
  {
    // This setter and the ones after it write only the field and never touch the attribute set, so
    // the attribute map does not carry these values.
    _courseId = value;
  }

  public Scope getScope()
  {
    return _scope;
  }

  public void setScope(Scope value)
  {
    _scope = value;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType(Type value)
  {
    _type = value;
  }

  public TitleType getTitleType()
  {
    return _titleType;
  }

  public void setTitleType(TitleType value)
  {
    _titleType = value;
  }

  public boolean getIsCourseSearchAvailable()
  {
    return _isCourseSearchAvailable;
  }

  public void setIsCourseSearchAvailable(boolean value)
  {
    _isCourseSearchAvailable = value;
  }

  public String getCourseSearchLabel()
  {
    return _courseSearchLabel;
  }

  public void setCourseSearchLabel(String value)
  {
    _courseSearchLabel = value;
  }

  /**
   * Attribute set that writes each attribute through to the tab's field of the same name
   * ("IsEnabled" to _isEnabled, "id" to _id).
   */
  private class FieldBackedAttributes extends BbAttributes
  {
    @Override
    protected void setValue(String name, Object val, BbAttribute.Type type)
    {
      // Stores the value in the attribute map first, so the map is updated even when no field
      // matches the name.
      super.setValue(name, val, type);
      try
      {
        // Builds the field name by adding an underscore and lower-casing the first letter:
        // "NavigationItemHandle" becomes "_navigationItemHandle" and "id" becomes "_id". An
        // attribute renamed without its field quietly stops writing through.
        Field field = Tab.class.getDeclaredField("_" + Character.toLowerCase(name.charAt(0)) + name.substring(1));
        if (val == null && field.getType().isPrimitive())
        {
          // Reflection cannot store null in a primitive field, so a boolean field gets false and
          // any other primitive gets -1; for example, a null Position leaves _position at -1.
          val = (field.getType() == boolean.class) ? Boolean.FALSE : Integer.valueOf(-1);
        }
        // Writes into Tab.this, so each tab's attribute set updates only the fields of that tab.
        field.set(Tab.this, val);
      }
      catch (NoSuchFieldException e)
      {
        // an attribute with no field of its own (dates) stays in the attribute set only
      }
      catch (IllegalAccessException e)
      {
        // Rethrown as an unchecked exception, because setValue overrides a method and so cannot
        // declare a checked exception.
        throw new IllegalStateException(e);
      }
    }
  }
}
