package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;

import java.util.List;

/**
 * Represents the base contract that all Nautilus-managed notification distributors must
 * implement in order to be discoverable by the Nautilus system and managed via the
 * Nautilus API from the outside.  All distributors implementing this interface should
 * also be registered as extensions with the 'blackboard.platform.distributor' (<code>DISTRIBUTOR_EXTENSION_POINT</code>)
 * extension point within namespace 'blackboard.platform' (<code>DISTRIBUTOR_EXT_NAME_SPACE</code>).
 *
 *
 */
public interface Distributor  {
  
  
  /**
   * The namespace within which distributors should register themselves
   */
  public static final String DISTRIBUTOR_EXT_NAME_SPACE = "blackboard.platform";
  
  /**
   * The extension point which distributors should use to advertise themselves
   * as distribution options.
   */
  public static final String DISTRIBUTOR_EXTENSION_POINT = "blackboard.platform.distributor";
  
  
  
  /**
   * Pass a list of notifications which need to be processed by the specific
   * distributor implementation.
   *
   * @param messages list of Nautilus distribution messages for distribution
   * @throws DistributionException if the messages could not be distributed
   */
  public void postNotifications(List<DistributionMessage> messages) throws DistributionException;
  
  /**
   * Report information about itself.  The returned information is used to describe
   * how exactly the distributor can be used by end-users.
   * @return the {@link DistributorCharacteristics} containing information about the distributor
   */
  public DistributorCharacteristics getDistributorCharacteristics();
  

  /**
   * Report whether the Distributor should be available for the given user.
   * @param userId - user id to test availability against.
   * @return availability message or null.
   */
  public String isEnabledForUser(Id userId);


  
  /**
   * Reports whether this distribution method is enabled and ready to use
   *
   * @return whether this distribution method is enabled.
   */
  public boolean isEnabled();

  /**
   * Check if this distribution option is available.
   *
   * @param dataType Source type (e.g. "COURSE")
   * @param sourceId Source id for which to check availability
   * @param user User for whom to check
   * @param contextType The context in which the notification source will be delivered 
   * @return whether the distribution option is available
   */
  public boolean isNotificationAvailable(String dataType, String sourceId, Id user,
      NotificationMethodSetting.ContextType contextType);

  /**
   * Retrieves the delivery location for a given user. e.g. email address
   * @param user the user
   * @return the delivery location
   */
  public String getDestination(Id user);

}
