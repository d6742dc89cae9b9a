/*
 * Stores one user's on or off choice for a notification distributor, mapped by the annotations
 * onto the user, distributor and enabled columns of eud_distributor_setting. Only the enabled flag
 * has a setter.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * User level distributor choice
 * 
 *
 */
@Table("eud_distributor_setting")
public class DistributorSetting extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(DistributorSetting.class);

  @Column(value = "user_pk1", def = "userId")
  @RefersTo(User.class)
  private final Id _userId;
  public Id getUserId()
  {
    return _userId;
  }
  
  @Column(value = "distributor", def = "distributor")
  private String _distributor;
  public String getDistributor()
  {
    return _distributor;
  }
  
  @Column(value = "enabled_ind", def = "enabled")
  private boolean _enabled;
  public boolean isEnabled()
  {
    return _enabled;
  }
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled ;
  }

  public DistributorSetting( String distributorId, Id userId, boolean enable )
  {
    if(distributorId != null)
    {
      // Lower-casing stores both "Email" and "email" as "email"; a null name stays null.
      _distributor = distributorId.toLowerCase();
    }
    else
    {
      _distributor = null;
    }
    _userId = userId;
    setEnabled(enable);
  }
  public DistributorSetting()
  {
    // The no-argument form leaves user and distributor null and the setting enabled.
    this(null, null, true);
  }
}
