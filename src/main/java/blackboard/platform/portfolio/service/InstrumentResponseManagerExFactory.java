/*
 * Supplies InstrumentResponseManagerEx instances; each getInstance call builds a new
 * InstrumentResponseManagerImpl.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.InstrumentResponseManagerImpl;

/**
 * Factory for managing instrument response searches
 */
public class InstrumentResponseManagerExFactory
{
  public static InstrumentResponseManagerEx getInstance() {
    return new InstrumentResponseManagerImpl();
  }
}
