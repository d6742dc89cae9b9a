/*
 * Maps one row of tab_group through column annotations on private fields, with a getter and a
 * setter for each field and no other logic; the id comes from AbstractIdentifiable.
 */
package blackboard.data.navigation;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A group of portal tabs shown together; restricted groups are shown only to the institution
 * roles tied to them (TabGroupInstRoles).
 */
@Table("tab_group")
public class TabGroup extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(TabGroup.class);

  @Column("label")
  private String _label;

  @Column("ext_ref")
  private String _extRef;

  /**
   * A plain int, so it is 0 until it is set.
   */
  @Column("position")
  private int _position;

  /**
   * A new group starts enabled and stays so until setEnabled(false) is called.
   */
  @Column("enabled_ind")
  private boolean _enabled = true;

  @Column("allow_add_personal_tab_ind")
  private boolean _allowAddPersonalTab;

  @Column("allow_add_system_tab_ind")
  private boolean _allowAddSystemTab;

  /**
   * A boxed Boolean, unlike the other flags, so it can be null; it starts as FALSE, and
   * TabGroupControl treats null like FALSE, which leaves the group open to every role.
   */
  @Column("restrict_to_roles")
  private Boolean _restrictToRoles = Boolean.FALSE;

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getExtRef()
  {
    return _extRef;
  }

  public void setExtRef(String extRef)
  {
    _extRef = extRef;
  }

  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int position)
  {
    _position = position;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  public boolean isAllowAddPersonalTab()
  {
    return _allowAddPersonalTab;
  }

  public void setAllowAddPersonalTab(boolean allowAddPersonalTab)
  {
    _allowAddPersonalTab = allowAddPersonalTab;
  }

  public boolean isAllowAddSystemTab()
  {
    return _allowAddSystemTab;
  }

  public void setAllowAddSystemTab(boolean allowAddSystemTab)
  {
    _allowAddSystemTab = allowAddSystemTab;
  }

  /**
   * Returns the boxed value as stored, which may be null; unboxing it directly would throw on
   * null.
   */
  public Boolean isRestrictToRoles()
  {
    return _restrictToRoles;
  }

  public void setRestrictToRoles(Boolean restrictToRoles)
  {
    _restrictToRoles = restrictToRoles;
  }
}
