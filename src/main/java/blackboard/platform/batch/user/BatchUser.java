package blackboard.platform.batch.user;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;

public class BatchUser extends User
{
  /**
   * Constructor
   */
  public BatchUser()
  {
    super();
    // Starts with no role, so getBatchPortalRoleId returns UNSET_ID unless the file supplied one.
    _bbAttributes.setString(PORTAL_ROLE, null);
  }
  
  public String getRawBatchPortalRole()
  {
    return _bbAttributes.getString(PORTAL_ROLE);
  }
  
  /**
   * Resolves the raw role text in this order: numeric key, id string, batch role id, then a
   * case-insensitive role name. The first step that does not throw decides the result. Null gives
   * UNSET_ID, and no match throws ValidationException.
   */
  public Id getBatchPortalRoleId() throws ValidationException
  {
    String sRole = getRawBatchPortalRole();
    
    if(sRole == null)
      return Id.UNSET_ID;
    
    try
    {
      // Try the actual pk number first
      Id roleId = Id.generateId(PortalRole.DATA_TYPE, Integer.parseInt(sRole));
      
      return roleId;
    }
    catch(PersistenceException e)
    {
      //Ok, that doesn't work, let's try it as a uuid
    }
    catch(NumberFormatException nfe)
    {
      //Ok, that doesn't work, let's try it as a uuid
    }
    
    try
    {
      // That doesn't work, so lets try the uuid
      Id roleId = Id.generateId(PortalRole.DATA_TYPE, sRole);
      
      return roleId;
    }
    catch(PersistenceException e)
    {
      //Ok, that doesn't work, let's try it as the batch uid
    }
    catch(NumberFormatException nfe)
    {
      //Ok, that doesn't work, let's try it as the batch uid
    }
    
    
    // Reached only when the text was neither a parseable number nor an accepted id string.
    try
    {
      //Load by batch id
      PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
      PortalRole role = loader.loadByRoleId(sRole);
      return role.getId();
    }
    catch(PersistenceException e)
    {
      //Not a batch id, let's try matching the role name
    }
    
    // A load failure here falls through to the ValidationException below.
    try
    {
      PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
      List<PortalRole> roles = loader.loadAll();
      for(PortalRole role: roles)
      {
        if(role.getRoleName().equalsIgnoreCase(sRole))
          return role.getId();
      }
    }
    catch(PersistenceException e)
    {
    }
    
    //Hmm.. can't find it
    throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.invalid.inst.role.new", new Object[] {sRole}));
  }
  
  public static final DataType DATA_TYPE = new DataType(BatchUser.class);
  
  public static final String PORTAL_ROLE = "BatchPortalRole";
  
}
