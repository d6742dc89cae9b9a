package blackboard.persist.user;

import blackboard.data.user.UserRole;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads UserRole objects from XML, given either as a DOM Element or as a stream, for a single role
 * or a list of roles.
 */
public interface UserRoleXmlLoader extends Loader
{
  /**
   * Key under which this loader is registered; it is separate from the database loader's key.
   */
  public static final String TYPE = "UserRoleXmlLoader";

  /**
   * 
   * @param source instance of a UserRole represented in XML
   * @return UserRole the UserRole instance from the XML representation
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public UserRole load(Element source)
      throws IllegalArgumentException, PersistenceException;

  /**
   * 
   * @param source input stream of an XML representation of an UserRole
   * @return UserRole the UserRole instance from the XML stream
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public UserRole load(InputStream source)
      throws IllegalArgumentException, PersistenceException;
  
  /**
   * 
   * @param source document containing a list of UserRole instances
   * @return List<UserRole> the list of UserRole instances represented by the source
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<UserRole> loadList(Element source)
      throws IllegalArgumentException, PersistenceException;
  
  /**
   *
   * @param source input stream which contains an XML representation of a list of UserRole objects
   * @return List<UserRole> the list of UserRole instances represented by the source
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<UserRole> loadList(InputStream source)
      throws IllegalArgumentException, PersistenceException;
}
