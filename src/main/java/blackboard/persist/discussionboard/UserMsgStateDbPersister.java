package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Data persistence interface for UserMsgState
 *
 */
public interface UserMsgStateDbPersister extends Persister
{
	/**
   * @see blackboard.persist.discussionboard.UserMsgStateDbPersister.Default#getInstance()
   */
	public static final String TYPE = "UserMsgStateDbPersister";

	/**
	 * Persists the given UserMsgState
	 *
	 * @param userMsgState_i the UserMsgState to be persisted
	 *
   * @throws ValidationException if the UserMsgState is invalid
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
	public void persist(UserMsgState userMsgState_i) throws ValidationException, PersistenceException;

	/**
   * Persists the given UserMsgState using the given connection.
   *
   * @param userMsgState_i the UserMsgState to be persisted
   * @param con the connection to use for persistence
   *
   * @throws ValidationException if the UserMsgState is invalid
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
	public void persist(UserMsgState userMsgState_i, Connection con) throws ValidationException, PersistenceException;

	/**
	 * Updates the UserMsgState.ReadInd field for the UserMsgState with id matching msgId_i and
	 * UserId matching userId_i.
	 *
	 * @param isReadInd_i the new value to which the update will set the UserMsgState.ReadInd field
	 * @param msgId_i the id of the Discussion Board main message comprising the UserMsgState to be updated
	 * @param userId_i the id of the User comprising the UserMsgState to be updated
   *
   * @throws PersistenceException if an underlying system error occurred while persisting the object
	 */
	public void updateReadStatusByMsgId(boolean isReadInd_i, Id msgId_i, Id userId_i) throws PersistenceException;

	/**
   * Updates the UserMsgState.ReadInd field for the UserMsgState with id matching msgId_i and
   * UserId matching userId_i.
   *
   * @param isReadInd_i the new value to which the update will set the UserMsgState.ReadInd field
   * @param msgId_i the id of the Discussion Board main message comprising the UserMsgState to be updated
   * @param userId_i the id of the User comprising the UserMsgState to be updated
   * @param con the connection to use for persistence
   *
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
	public void updateReadStatusByMsgId(boolean isReadInd_i, Id msgId_i, Id userId_i, Connection con)
			 throws PersistenceException;

	/**
	 * Updates the UserMsgState.ReadInd field for all UserMsgStates with MsgIds corresponding to the thread
	 * whose top message is topMsgId_i, and whose UserId is userId_i
	 *
	 * @param isReadInd_i the value to which to set the UserMsgState.ReadInd field
	 * @param topMsgId_i the id of the top message of the thread to be updated
   * @param userId_i the id of the User owning the UserMsgStates to update
	 */
	public void updateThreadReadStatusByTopMsgId(boolean isReadInd_i, Id topMsgId_i, Id userId_i) throws PersistenceException;

  /**
   * Updates the UserMsgState.ReadInd field for all UserMsgStates with MsgIds corresponding to the thread
   * whose top message is topMsgId_i, and whose UserId is userId_i
   *
   * @param isReadInd_i the value to which to set the UserMsgState.ReadInd field
   * @param topMsgId_i the id of the top message of the thread to be updated
   * @param userId_i the id of the User owning the UserMsgStates to update
   * @param con the connection to use for persistence
   */
	public void updateThreadReadStatusByTopMsgId(boolean isReadInd_i, Id topMsgId_i, Id userId_i, Connection con)
			 throws PersistenceException;

	/**
	 * Increments the UserMsgState.MessagesReadCount for all the given MsgIds_i and UserId = userId_i.
	 * This is used in bulk "mark all as read" actions
	 *
	 * @param msgIds_i a list of ids for which to increment the MessagesReadCount
	 * @param userId_i the id of the User comprising the UserMsgStates to update
	 */
	public void incrementMessagesReadCount(List<Id> msgIds_i, Id userId_i) throws PersistenceException;

	/**
	 * Increments the UserMsgState.MessagesReadCount for all the given MsgIds_i and UserId = userId_i.
	 * This is used in bulk "mark all as read" actions
	 *
   * @param msgIds_i a list of ids for which to increment the MessagesReadCount
   * @param userId_i the id of the User comprising the UserMsgStates to update
   * @param con the connection to use for persistence
   */
	public void incrementMessagesReadCount(List<Id> msgIds_i, Id userId_i, Connection con)
			 throws PersistenceException;

	/**
	 * Updates the UserMsgState.ReadInd field for all UserMsgStates with MsgId corresponding to the single message
	 * whose id is msgId_i, and whose UserId is anyone other than the user who authored the message.
	 * This is used for to correctly maintain the read state of un-posted messages
	 *
	 * @param msgId_i the message id
	 */
  public void updateReadStatusToUnreadForAllUsers(Id msgId_i) throws PersistenceException;

  /**
   * Updates the UserMsgState.ReadInd field for all UserMsgStates with MsgId corresponding to the single message
   * whose id is msgId_i, and whose UserId is anyone other than the user who authored the message.
   * This is used for to correctly maintain the read state of un-posted messages
   *
   * @param msgId_i the message id
   * @param con the connection to use for persistence
   */
  public void updateReadStatusToUnreadForAllUsers(Id msgId_i, Connection con) throws PersistenceException;

  /**
   * Deletes one UserMsgState with the given Id.
   * @param id_i the UserMsgState id
   * @throws KeyNotFoundException if no UserMsgState with the given id is found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteById(Id id_i) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes one UserMsgState with the given Id.
   * @param id_i the UserMsgState id
   * @param con the connection to use for persistence
   * @throws KeyNotFoundException if no UserMsgState with the given id is found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteById(Id id_i, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes one UserMsgState with the given user id.
   * @param userId_i the id of the user comprising the UserMsgState to be deleted
   * @throws KeyNotFoundException if no UserMsgState with the given id is found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteByUserId(Id userId_i) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes one UserMsgState with the given user id.
   * @param userId_i the id of the user comprising the UserMsgState to be deleted
   * @param con the connection to use for persistence
   * @throws KeyNotFoundException if no UserMsgState with the given id is found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteByUserId(Id userId_i, Connection con) throws KeyNotFoundException, PersistenceException;

	/**
   * Deletes one or more UserMsgState with the given main id.
   * @param msgMainId_i the id of the main message of the UserMsgStates to be deleted
   * @throws KeyNotFoundException if no UserMsgState with the given id are found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteByMsgMainId(Id msgMainId_i) throws KeyNotFoundException, PersistenceException;

	/**
   * Deletes one or more UserMsgState with the given main id.
   * @param msgMainId_i the id of the main message of the UserMsgStates to be deleted
   * @param con the connection to use for persistence
   * @throws KeyNotFoundException if no UserMsgState with the given id are found in the database
   * @throws PersistenceException if an underlying system error occurred while persisting the object
   */
  public void deleteByMsgMainId(Id msgMainId_i, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Factory holder for the default database implementation. Callers should get the persister here
   * and not construct an implementation class, so the persistence manager stays the single place
   * that decides which class is registered under TYPE.
   */
  public final static class Default
  {
  	/**
		 * Return a default instance of <code>UserMsgStateDbPersister</code>
		 *
		 * @return <code>UserMsgStateDbPersister</code>
		 * @throws PersistenceException
		 */
  	public static UserMsgStateDbPersister getInstance() throws PersistenceException
  	{
  		// The persister comes from the database persistence manager, not an XML one. That is why
  		// this lookup pairs with the Connection-taking overloads declared above.
  		BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();

  	  // TYPE is the registration key, so it must equal the name the persister was registered
  	  // under. If the object registered under that key does not implement this interface, the cast
  	  // throws ClassCastException here and not at the caller's first use.
  	  return (UserMsgStateDbPersister)pm.getPersister(TYPE);
  	}
  }
}
