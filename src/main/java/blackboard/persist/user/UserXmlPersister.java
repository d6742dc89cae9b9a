package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UserXmlPersister persists User object in DOM Document or Element.
 * 
 * @see User
 */
public interface UserXmlPersister extends Persister
{
  /**
   * The persister type.
   */ 
  public final static String TYPE = "UserXmlPersister";
  
  /**
   * Persist a user object into a DOM Element
   *  
   * @param user The object which is to be persisted. 
   * @param doc A DOM document which is used create the element node
   * @return Element in a DOM tree which contains the object to be persisted.
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(User user, Document doc) throws ValidationException, PersistenceException;

  /**
   * Persist a User list into a DOM element created from the given document.
   * 
   * @param users The users which are to be persisted.
   * @param doc A DOM document which is used create the element node
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persistList(List<User> users, Document doc) throws ValidationException, PersistenceException;
  
}
