package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;

/**
 * Persister for Content. It covers saving, deleting, repositioning, review marks and
 * notifications. Each overload with a Connection runs the work on the caller's connection instead
 * of one chosen by the implementation.
 */
public interface ContentDbPersister
    extends Persister
{
  /**
   * Default.getInstance uses this key to find the persister, so it must match the name the
   * implementation is registered under.
   */
  public static final String TYPE = "ContentDbPersister";

  /**
   * Saves the input content into the database
   *
   * @param content The Content to save
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(final Content content)
      throws ValidationException, PersistenceException;

  /**
   * Saves the input content into the database
   *
   * @param content The Content to save
   * @param conn Connection to database
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(final Content content, final Connection conn)
      throws ValidationException, PersistenceException;

  /**
   * Delete a content based on its id
   *
   * @param contentId The Id of the content to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(final Id contentId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a content based on its id
   *
   * @param contentId The Id of the content to delete
   * @param conn Connection to database
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(final Id contentId, final Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Changes the position of a given content in the list of its
   * parent's children side items
   * @param contentId The content to re-position
   * @param position The new position of this content
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void reposition(final Id contentId, final int position)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Changes the position of a given content in the list of its
   * parent's children side items
   * @param contentId The content to re-position
   * @param position The new position of this content
   * @param conn Connection to database
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void reposition(final Id contentId, final int position, final Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Marks the given content(w/ id 'contentId') as reviewed by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being marked
   * @param userId - pk1 of the user that marks the content
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markReviewed (final Id contentId, final Id userId)
      throws PersistenceException, ValidationException;
  
  /**
   * Marks the given content(w/ id 'contentId') as reviewed by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being marked
   * @param userId - pk1 of the user that marks the content
   * @param conn Connection to database
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markReviewed (final Id contentId, final Id userId, final Connection conn)
      throws PersistenceException, ValidationException;
  
  /**
   * Marks the given content(w/ id 'contentId') as reviewed by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being marked
   * @param userId - pk1 of the user that marks the content
   * @param timestamp - the date on which the user marked the content
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markReviewed (final Id contentId, final Id userId, final Calendar timestamp)
      throws PersistenceException, ValidationException;
  
  /**
   * Marks the given content(w/ id 'contentId') as reviewed by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being marked
   * @param userId - pk1 of the user that marks the content
   * @param timestamp - the date on which the user marked the content
   * @param conn Connection to database
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markReviewed (final Id contentId, final Id userId, final Calendar timestamp, final Connection conn)
      throws PersistenceException, ValidationException;
  
  /**
   * Marks the given content(w/ id 'contentId') as unreviewed(to be reviewed) by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being unmarked
   * @param userId - pk1 of the user that marks the content
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markUnreviewed (final Id contentId, final Id userId)
      throws PersistenceException, ValidationException;
  
  /**
   * Marks the given content(w/ id 'contentId') as unreviewed(to be reviewed) by the given user(w/ id 'userId')
   * @param contentId - pk1 of the content object being unmarked
   * @param userId - pk1 of the user that marks the content
   * @param conn Connection to database
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void markUnreviewed (final Id contentId, final Id userId, final Connection conn)
      throws PersistenceException, ValidationException;

  /**
   * Handles sending a notification for the given content.
   *
   * @param itemCreated
   * @throws ValidationException 
   * @throws PersistenceException 
   */
  void handleContentNotification(final Content itemCreated)
      throws PersistenceException, ValidationException;

  /**
   * Holds no state. It only resolves the registered persister on each call.
   */
  public static final class Default
  {
    /**
     * Resolved through getPersister, not getLoader. Persisters and loaders are looked up
     * separately even when their TYPE strings look alike.
     */
    public static ContentDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
          getDbPersistenceManager();
      // The cast assumes the persister registered under TYPE implements ContentDbPersister. A
      // mismatch throws ClassCastException.
      return (ContentDbPersister)bbPm.getPersister(TYPE);
    }
  }

}
