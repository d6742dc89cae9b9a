package blackboard.platform.monitor.memory;

import blackboard.platform.monitor.memory.impl.MemoryMonitorServiceImpl;

/**
 * Factory for the MemoryMonitorService. In addition to providing the ability to 
 * obtain an instance of the MemoryMonitorService, this factory also
 * initializes the service when the service is obtained the first time.
 * 
 */
public class MemoryMonitorServiceFactory
{
	/**
	 * Obtains the one and only instance of the MemoryMonitorService available
	 * in the current JRE.
	 * 
	 * @return the MemoryMonitorService
	 */
  public static final MemoryMonitorService getInstance()
  {
    // The instance already exists once this class is loaded, so this never returns null and needs
    // no locking.
    return _instance;
  }
  
  /**
   * Built eagerly during class initialization; its constructor creates a monitor for every memory
   * pool that exists at that point.
   */
  private static final MemoryMonitorService _instance =
    new MemoryMonitorServiceImpl();
}
