/*
 * Declares the notification store manager contract, which has no methods.
 */
package blackboard.platform.nautilus.service;

public interface NotificationStoreManager {
   
}
