/*
 * Turns portal roles into DOM elements. persist builds one PORTALROLE element holding the role's
 * values as child elements. persistList wraps one such element per list entry under a PORTALROLES
 * element. Both create nodes through the given Document but return them unattached, so the caller
 * must append the result itself.
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.role.PortalRoleXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PortalRoleXmlPersisterImpl extends BaseXmlPersister implements
    PortalRoleXmlPersister, PortalRoleXmlDef
{
  @Override
  public Element persist(PortalRole obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("PORTALROLE");

    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "ROLEID", obj.getRoleID());
    // Boolean flags become the text "true" or "false" through string concatenation.
    XmlUtil.buildChildValueElement(doc, rootElement, "ISREMOVABLE", obj.isRemovable() + "");
    XmlUtil.buildChildValueElement(doc, rootElement, "ISSELFSELECTABLE", obj
        .isSelfSelectable()
        + "");
    XmlUtil.buildChildValueElement(doc, rootElement, "ISGUEST", obj.isGuest() + "");
    XmlUtil.buildChildValueElement(doc, rootElement, "ROLENAME", obj.getPersistentLabel());
    XmlUtil.buildChildValueElement(doc, rootElement, "ROLEDESCRIPTION", obj.getDescription());

    return rootElement;
  }

  @Override
  public Element persistList(List<PortalRole> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("PORTALROLES");

    // Output keeps the list's order, and an empty list yields an empty PORTALROLES element.
    for(Iterator<PortalRole> i = list.iterator(); i.hasNext();) {
      rootElement.appendChild(this.persist(i.next(), doc));
    }

    return rootElement;
  }
}
