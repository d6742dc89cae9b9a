package blackboard.platform.telephony;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

/**
 * Keeps the users of this installation in step with the messaging service; implemented by
 * ConnectSynchronizationManagerImpl.
 */
public interface ConnectSynchronizationManager
{
  public ConnectSynchronizationData getSynchronizationData() throws PersistenceException;

  /**
   * Failures are reported as SynchronizationException.
   */
  public void performFullSynchronization(ConnectSynchronizationData data) throws SynchronizationException;

  public void saveSynchronizationData(ConnectSynchronizationData info) throws PersistenceException, ValidationException;

  /**
   * Removes the stored settings.
   */
  public void deleteSynchronizationData() throws PersistenceException;
}
