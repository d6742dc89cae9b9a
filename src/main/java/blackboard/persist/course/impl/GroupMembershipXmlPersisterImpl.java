/*
 * Turns GroupMembership objects into DOM elements. persistList wraps one GROUPMEMBERSHIP element
 * per list entry in a GROUPMEMBERSHIPS element. persist writes each entry's id, plus its group and
 * course membership ids through the base class's id mapping. Persisting also changes the objects,
 * because each mapped id that comes back is stored on the membership.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the main entry class for persisting GroupMembership objects
 */
public class GroupMembershipXmlPersisterImpl extends BaseXmlPersister implements GroupMembershipXmlPersister, GroupMembershipXmlDef
{

    public GroupMembershipXmlPersisterImpl()
    {
        super();
    }


    /**
     * Writes one GROUPMEMBERSHIP element holding the membership's id and its mapped GROUPID and
     * COURSEMEMBERSHIPID elements.
     */
    @Override
    public Element persist(GroupMembership obj, Document doc) throws PersistenceException
    {
        Element elem = doc.createElement("GROUPMEMBERSHIP");
        persistId(obj, elem);

        Element giElement = XmlUtil.buildChildElement(doc, elem, "GROUPID", null);
        // persistMappedId writes the id into the new child under the name "value" and returns an
        // id that replaces the one obj held; the course membership id below is handled the same
        // way.
        obj.setGroupId(persistMappedId(obj.getGroupId(), giElement, "value"));

        Element cmiElement = XmlUtil.buildChildElement(doc, elem, "COURSEMEMBERSHIPID", null);
        obj.setCourseMembershipId(persistMappedId(obj.getCourseMembershipId(), cmiElement, "value"));

        return elem;
    }


    /**
     * Entries are written in the list's own iteration order, with no sorting; an empty list yields
     * an empty GROUPMEMBERSHIPS element.
     */
    @Override
    public Element persistList(List<GroupMembership> list, Document doc) throws PersistenceException
    {
        Element node = doc.createElement("GROUPMEMBERSHIPS");
        Iterator<GroupMembership> i = list.iterator();
        while(i.hasNext())
            node.appendChild(persist(i.next(), doc));
        return node;
    }
}
