package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes UserRole objects into a DOM Document as new elements, which the caller then places and
 * serialises as it needs.
 */
public interface UserRoleXmlPersister extends Persister
{
  /**
   * Key under which this persister is registered; it is separate from the database persister's
   * key.
   */
  public static final String TYPE = "UserRoleXmlPersister";

  /**
   * Persists the given UserRole object to a new element on the given document.
   * Returns the newly created element.
   * @param data the UserRole to persist
   * @param doc the document to add the element to
   * @return Element the element on the given Document that represents the persisted UserRole
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(UserRole data, Document doc)
      throws ValidationException, PersistenceException;

  /**
   * Persists a list of UserRole objects to a new element on the given document.
   * Returns the newly created element.
   * @param userRoles the List of UserRoles to persist
   * @param doc the document to add the element to
   * @return Element the element on the given Document that represents the persisted UserRoles
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persistList(List<UserRole> userRoles, Document doc)
      throws ValidationException, PersistenceException;
}
