package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Used to load a {@link User} object from an {@link Element} xml representation or {@link InputStream}
 * 
 * @see User
 */
public interface UserXmlLoader extends Loader
{

  /**
   * The loader type.
   */
  public static final String TYPE = "UserXmlLoader";

  /**
   * Loads a User from the given element
   */
  public User load(Element element) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Loads a User from the given input stream
   */
  public User load(InputStream is) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Loads Users from the given element
   */
  public List<User> loadList(Element element) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Loads Users from the given input stream
   */
  public List<User> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
