/*
 * Gives out a fresh CalendarManagerImpl on every call. The private constructor blocks
 * instantiation of the factory itself.
 */
package blackboard.platform.calendar.service;

import blackboard.platform.calendar.service.impl.CalendarManagerImpl;

public final class CalendarManagerFactory
{

  private CalendarManagerFactory() {}
  
  public static CalendarManager getInstance() {
    return new CalendarManagerImpl();
  }
}
