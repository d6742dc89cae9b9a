package blackboard.platform.ws;

import blackboard.persist.Id;
import blackboard.platform.log.LogService;

import java.security.Permissions;
import java.util.Hashtable;
import java.util.List;

/**
 * Per-service settings: operations, restrictions, IP and vendor filters, logging and loading details.
 */
public class PerService
{
  public String name;

  public boolean active;
  public List<OperationIdentifier> allOperations;
  public Hashtable<String, RestrictionType> restrictedOperations;
  public RestrictionType defaultRestrict;
  public List<IpFilter> ipFilters;
  public boolean isSslRequired;
  public boolean isDiscoverable;
  public Permissions permissions;
  public LogType logging;
  public LogService.Verbosity verbosity;

  public enum LogType
  {
    None, Common, Individual
  };
  
  public enum RestrictionType
  {
    Block, AllowAny, AllowDefault, AllowToolOnly
  };

  
  private String description;

  /**
   * Created lazily under lock in addVendorFilter; getVendorFilters reads it without a lock and
   * relies on Hashtable's own synchronization.
   */
  private Hashtable<ClientProgramKey, List<IpFilter>> vendorFilters = null;
  
  /**
   * Get the filters added for a vendor/program, or null if none were added.
   */
  public List<IpFilter> getVendorFilters(String clientVendorId, String clientProgramId)
  {
    if(vendorFilters == null)
      return null;
    // Lookup builds a fresh key, so ClientProgramKey must compare by value; a null map and a
    // missing pair both give null.
    ClientProgramKey key = new ClientProgramKey(clientVendorId, clientProgramId);
    return vendorFilters.get(key);
  }


  /**
   * Add a vendor/program filter to this service.
   * 
   * @param clientVendorId
   * @param clientProgramId
   * @param filters
   */
  public synchronized void addVendorFilter(String clientVendorId, String clientProgramId, List<IpFilter> filters)
  {
    if (vendorFilters == null)
      vendorFilters = new Hashtable<ClientProgramKey, List<IpFilter>>();
    ClientProgramKey key = new ClientProgramKey(clientVendorId, clientProgramId);
    // A second add for the same vendor/program pair replaces the earlier list rather than merging
    // into it.
    vendorFilters.put(key, filters);
  }

  
  public boolean isDeleteable = false;

  
  
  
  public String serviceName;
  
  public String ltiVersion;
  public String ltiName;
  public String ltiNamespace;
  
  
  public ClassLoader classloader;
  public String pathToJar;
  public String wsdlUrlOverride;

  public String getDescription()
  {
    // Never returns null, so callers can display the result directly.
    if(description == null)
      return "";
    else
      return description;
  }

  private AxisControlInterface controller;

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setController(AxisControlInterface cont)
  {
    controller = cont;
  }

  public AxisControlInterface getController()
  {
    return controller;
  }

  private Id id;

  /**
   * @return the id
   */
  public Id getId()
  {
    return id;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(Id id)
  {
    this.id = id;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the serviceName
   */
  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Determine if SSL is required for this service.
   * 
   * @return true if SSL required, otherwise false.
   */
  public boolean isSslRequired()
  {
    return isSslRequired;
  }
  
}
