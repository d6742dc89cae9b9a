/*
 * Marker type for observer query results; the strategy factory casts each one to ObserverDTO.
 */
package blackboard.persist.user.observer;

public interface ObserverUserType {

}
