package blackboard.platform.monitor;

/**
 * A filter used to filter incoming events based on some criteria. An instance of
 * this interface may also be implemented as a predicate, as it merely returns
 * "true" for those events meeting the criteria.
 * 
 *
 * @param <E> A <code>MonitorEvent</code> object to test
 */
public interface MonitorEventFilter<E extends MonitorEvent<?>>
{
	/**
	 * Determines whether or not the given monitor event meets a certain criteria
	 * 
	 * @param event The event to evaluate
	 * @return <code>true</code> if the event meets the criteria being tested
	 */
	boolean accepts(E event);
}
