package blackboard.platform.nautilus;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Map;

/**
 * Provides information about the mechanism by which notifications from this distributor are
 * delivered.  e.g. to an email address
 *
 */
public class DistributorCharacteristics {
  /**
   * Every field is stored exactly as passed in; the constructor checks none of them, so null maps
   * are kept as null.
   */
  private final String _key;
  private final String _distributorName;
  private final boolean _availableByDefault;
  private final int _position;
  private final Map<String, Boolean> _adminSettingAvailabilityMap;
  private final Map<String, String> _distributorLabels;
  
  
  /**
   * These names look like parameter keys for distributor label entries, but only their string
   * values are shown here.
   */
  public static final String DISTRIBUTOR_LABEL_NAME_PARAM = "distributorName";
  public static final String DISTRIBUTOR_LABEL_DESTINATION_PARAM = "distributorDestinationLabel";
  
  /**
   * Enumeration describing those settings options that an administrator can use to affect
   * availability of a given distribution method.
   * 
   */
  public static enum AdminSetting
  {
    /**
     * Indicates that the distribution method should be available on a per-user level and
     * should be enabled by default
     */
    DefaultOn("DO"),
    /**
     * Indicates that the distribution method should be available on a per-user level and
     * should be disabled by default
     */
    DefaultOff("DF"),
    /**
     * Indicates that the distribution method should be enabled at all times and not 
     * available for user-level configuration
     */
    AlwaysOn("AO"),
    /**
     * Indicates that the distribution method should be disabled at all times and not
     * available for user-level configuration
     */
    AlwaysOff("AF");
    
    /**
     * This short code is the value that gets persisted, so renaming an enum constant does not
     * change what is stored, but editing this code does.
     */
    private final String _sName;
    
    /**
     * Creates an AdminSetting with the given value
     * 
     * @param sName
     */
    AdminSetting(String sName)
    {
      _sName = sName;
    }

    /**
     * Retrieves the short string name of this AdminSetting for persistence
     * 
     * @return a short string name
     */
    public String sName()
    {
      return _sName;
    }
    
    /**
     * The resource key is built from name() and not sName(), so renaming a constant also needs its
     * bundle key renamed, for example nautilus.admin.setting.DefaultOn.label.
     */
    public String getLabel()
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance()
          .getBundle("nautilus");
      return bundle.getString("nautilus.admin.setting." + name() + ".label");
    }
  }; 
  
 
  /**
   * Creates a new DistributorCharacteristics instance with the given configuration parameters
   * 
   * @param key a string key uniquely identifying the distributor
   * @param distributorName a string giving the UI-ready human name for the distribution method
   * @param availableByDefault a boolean indicating whether the distribution method should turn 
   * on by default on a per-user basis
   * @param position the position of the distributor in settings
   * @param adminSettingAvailabilityMap a map of admin settings to availability boolean
   * @param labels Distributor resource labels
   */
  public DistributorCharacteristics(String key, String distributorName,
      boolean availableByDefault, int position, Map<String,Boolean> adminSettingAvailabilityMap,
      Map<String,String> labels)
  {
    _availableByDefault = availableByDefault;
    _distributorName = distributorName;
    _key = key;
    _position = position;
    _adminSettingAvailabilityMap = adminSettingAvailabilityMap;
    _distributorLabels = labels;
  }

  
  /**
   * @return the key that uniquely identifies the distribution method
   */
  public String getKey()
  {
    return _key;
  }
  
  /**
   * @return the human-readable description of the distribution method
   */
  public String getDistributorName()
  {
    return _distributorName;
  }

  /**
   * @return Map of Distributor resource labels
   */
  public Map<String, String> getDistributorLabels()
  {
    return _distributorLabels;
  }
  
  /**
   * @return whether the distribution method should be enabled by default for users
   */
  public boolean isAvailableByDefault()
  {
    return _availableByDefault;
  }

  /**
   * @return  Distributor Position in Settings
   * 
   */
  public int getPosition()
  {
  	return _position;
  }
  
  /**
   * @return The admin setting availability map
   */
  public Map<String,Boolean> getAdminSettingAvailabilityMap()
  {
    return _adminSettingAvailabilityMap;
  }

}
