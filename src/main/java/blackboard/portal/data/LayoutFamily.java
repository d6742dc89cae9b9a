/*
 * Holds one layout family's settings as named attributes in the inherited _bbAttributes store. The
 * constructor seeds every attribute with an unset id, false or a default enum value, and each
 * getter and setter pair reads or writes one of those names. Two nested BbEnum types give the
 * allowed column layouts and the header or footer widths. The accessors keep no state of their
 * own, so the string key in a setter and its getter must match the key seeded in the constructor.
 */
package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The layouts of one tab (a row of layout_family): its column type, whether users may customize it, header and footer modules.
 */
public class LayoutFamily extends BbObject
{
  /**
   * The one DataType that getDataType returns for every LayoutFamily.
   */
  public static final DataType DATA_TYPE = new DataType(LayoutFamily.class);

  /**
   * The column layouts a family can use; only the three declared constants exist, plus DEFAULT.
   */
  public static final class Type extends BbEnum
  {
    public static final Type LAYOUT_1COL = new Type("LAYOUT_1COL");
    public static final Type LAYOUT_2COL = new Type("LAYOUT_2COL");
    public static final Type LAYOUT_3COL = new Type("LAYOUT_3COL");
    /**
     * DEFAULT is whatever defineDefault returns for LAYOUT_3COL, cast back to Type; the
     * constructor seeds LayoutFamilyType with it, so a new family starts with three columns.
     */
    public static final Type DEFAULT = (Type) defineDefault(LAYOUT_3COL);

    /**
     * Private, so no values beyond the declared constants can be made.
     */
    private Type(String name)
    {
      super(name);
    }
  }

  /**
   * Whether the header or footer module spans the page or only the content columns.
   */
  public static final class Width extends BbEnum
  {
    public static final Width FULL = new Width("FULL");
    public static final Width CONTENT = new Width("CONTENT");
    /**
     * The constructor seeds both HeaderWidth and FooterWidth with this default, so header and
     * footer start as FULL.
     */
    public static final Width DEFAULT = (Width) defineDefault(FULL);

    private Width(String name)
    {
      super(name);
    }
  }

  public LayoutFamily()
  {
    super();
    _bbAttributes.setId("TabId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("LayoutFamilyType", Type.DEFAULT);
    _bbAttributes.setBoolean("CustomizableInd", false);
    _bbAttributes.setId("HeaderModuleId", Id.UNSET_ID);
    _bbAttributes.setId("FooterModuleId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("HeaderWidth", Width.DEFAULT);
    _bbAttributes.setBbEnum("FooterWidth", Width.DEFAULT);
  }

  public Id getTabId()
  {
    return _bbAttributes.getSafeId("TabId");
  }

  public void setTabId(Id value)
  {
    _bbAttributes.setId("TabId", value);
  }

  public Type getLayoutFamilyType()
  {
    // The cast holds because setLayoutFamilyType only accepts a Type and the constructor stores
    // one.
    return (Type) _bbAttributes.getBbEnum("LayoutFamilyType");
  }

  public void setLayoutFamilyType(Type value)
  {
    _bbAttributes.setBbEnum("LayoutFamilyType", value);
  }

  public boolean getCustomizableInd()
  {
    return _bbAttributes.getSafeBoolean("CustomizableInd");
  }

  public void setCustomizableInd(boolean value)
  {
    _bbAttributes.setBoolean("CustomizableInd", value);
  }

  public Id getHeaderModuleId()
  {
    return _bbAttributes.getSafeId("HeaderModuleId");
  }

  public void setHeaderModuleId(Id value)
  {
    _bbAttributes.setId("HeaderModuleId", value);
  }

  public Id getFooterModuleId()
  {
    return _bbAttributes.getSafeId("FooterModuleId");
  }

  public void setFooterModuleId(Id value)
  {
    _bbAttributes.setId("FooterModuleId", value);
  }

  public Width getHeaderWidth()
  {
    return (Width) _bbAttributes.getBbEnum("HeaderWidth");
  }

  public void setHeaderWidth(Width value)
  {
    _bbAttributes.setBbEnum("HeaderWidth", value);
  }

  public Width getFooterWidth()
  {
    return (Width) _bbAttributes.getBbEnum("FooterWidth");
  }

  public void setFooterWidth(Width value)
  {
    _bbAttributes.setBbEnum("FooterWidth", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
