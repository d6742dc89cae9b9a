package blackboard.platform.security;

import blackboard.data.Identifiable;

/**
 * Service for working with the {@link XssFilter}.
 * @see XssFilter
 */
public interface XssFilterService
{

  /**
   * Filter an {@link blackboard.data.Identifiable} for malicious text.
   * @param identifiable object to filter
   */
  void filter(Identifiable identifiable);
}
