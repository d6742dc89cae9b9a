/*
 * Declares writing portal roles to XML inside a caller-supplied Document. It returns the Element
 * built for one role, or one Element holding the whole list.
 */
package blackboard.persist.role;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PortalRoleXmlPersister extends Persister
{
  public final static String TYPE = "PortalRoleXmlPersister";

  public Element persist(PortalRole role, Document doc)
    throws ValidationException, PersistenceException;

  public Element persistList(List<PortalRole> roleList, Document doc)
      throws ValidationException, PersistenceException;
}
