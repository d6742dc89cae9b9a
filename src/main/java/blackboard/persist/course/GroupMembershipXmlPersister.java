package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Xml persister interface for GroupMembership data type objects
 * 
 * @see blackboard.persist.Persister
 */

public interface GroupMembershipXmlPersister extends Persister
{
	/**
	 * Registry key for this persister type; implementations are found by this exact string.
	 */
	public static final String TYPE = "GroupMembershipXmlPersister";

	/**
	 * Persists a GroupMembership object as an XML element
	 * 
	 * @param val
	 *            the value to persist
	 * @param document
	 *            the XML document to use during persistence
	 * @return The GroupMembership object converted to an XML Element
	 * @throws ValidationException
	 *             if the value being persisted is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the persist fails
	 */
	Element persist(GroupMembership val, Document document) throws ValidationException, PersistenceException;

	/**
	 * Persists a List of GroupMembership objects as an XML element
	 * 
	 * @param list
	 *            the list to persist
	 * @param document
	 *            the XML document to use during persistence
	 * @return The List of GroupMembership objects converted to an XML Element
	 * @throws ValidationException
	 *             if one of the objects being persisted is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the persist fails
	 */
	Element persistList(List<GroupMembership> list, Document document) throws ValidationException, PersistenceException;
}
