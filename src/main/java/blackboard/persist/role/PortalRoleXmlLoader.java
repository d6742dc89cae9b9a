/*
 * Declares reading portal roles from XML. It reads either a DOM Element or an InputStream,
 * producing one role or a list of roles, and reports bad input through IllegalArgumentException or
 * PersistenceException.
 */
package blackboard.persist.role;

import blackboard.data.role.PortalRole;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface PortalRoleXmlLoader extends Loader
{
    public final static String TYPE = "PortalRoleXmlLoader";

    public blackboard.data.role.PortalRole load(Element element) throws IllegalArgumentException,
        PersistenceException;

    public blackboard.data.role.PortalRole load(InputStream in) throws IllegalArgumentException,
        PersistenceException;

    /**
     * Takes the element enclosing the incoming list, not a single role element.
     */
    public List<PortalRole> loadList(Element elementIncomingList) throws IllegalArgumentException,
        PersistenceException;

    public List<PortalRole> loadList(InputStream in) throws IllegalArgumentException,
        PersistenceException;
}
