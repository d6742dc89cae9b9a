package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Xml loader interface for GroupMembership data type objects
 * 
 * @see blackboard.persist.Loader
 */

public interface GroupMembershipXmlLoader extends Loader
{
	/**
	 * Registry key for this loader type; implementations are found by this exact string.
	 */
	public static final String TYPE = "GroupMembershipXmlLoader";

	/**
	 * Loads a GroupMembership object based on the Xml provided by the given element.
	 * 
	 * @param element
	 *            the root element of the GroupMembership object
	 * @return An GroupMembership object
	 * @throws IllegalArgumentException
	 *             if the Element is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	GroupMembership load(Element element) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a GroupMembership object from the given InputStream
	 * 
	 * @param is
	 *            the InputStream to load the object from
	 * @return An GroupMembership object
	 * @throws IllegalArgumentException
	 *             if the data in the stream is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	GroupMembership load(InputStream is) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a List of GroupMembership objects based on the Xml provided by the given element
	 * 
	 * @param element
	 *            the root element of the GroupMembership objects
	 * @return a List of GroupMembership objects
	 * @throws IllegalArgumentException
	 *             if the Element is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	List<GroupMembership> loadList(Element element) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a List of GroupMembership objects from the given InputStream
	 * 
	 * @param is
	 *            the InputStream to load the objects from
	 * @return a List of GroupMembership objects
	 * @throws IllegalArgumentException
	 *             if the data in the stream is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	List<GroupMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
