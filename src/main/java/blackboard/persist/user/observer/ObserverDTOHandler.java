package blackboard.persist.user.observer;

import blackboard.data.user.User;

/**
 * Builds the DTO of a user loaded by an observer find query.
 */
public class ObserverDTOHandler
{
  public static ObserverDTO createObserverDTO(User user)
  {
    // The current-observee flag is left false for the caller to set. A null user throws
    // NullPointerException.
    ObserverDTO dto = new ObserverDTO();
    dto.setId(user.getId());
    dto.setSystemRole(user.getSystemRole());
    return dto;
  }
}
