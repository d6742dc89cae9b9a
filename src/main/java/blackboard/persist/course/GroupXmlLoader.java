package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Xml loader interface for Group data type objects
 * 
 * @see blackboard.persist.Loader
 */
public interface GroupXmlLoader extends Loader
{
	/**
	 * Registry key for this loader type; implementations are found by this exact string.
	 */
	public static final String TYPE = "GroupXmlLoader";

	/**
	 * Loads a Group object based on the Xml provided by the given element.
	 * 
	 * @param element
	 *            the root element of the Group object
	 * @return A Group object
	 * @throws IllegalArgumentException
	 *             if the Element is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	Group load(Element element) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a Group object from the given InputStream
	 * 
	 * @param is
	 *            the InputStream to load the object from
	 * @return A Group object
	 * @throws IllegalArgumentException
	 *             if the data in the stream is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	Group load(InputStream is) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a List of Group objects based on the Xml provided by the given element
	 * 
	 * @param element
	 *            the root element of the Group objects
	 * @return a List of Group objects
	 * @throws IllegalArgumentException
	 *             if the Element is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	List<Group> loadList(Element element) throws IllegalArgumentException, PersistenceException;

	/**
	 * Loads a List of Group objects from the given InputStream
	 * 
	 * @param is
	 *            the InputStream to load the objects from
	 * @return a List of Group objects
	 * @throws IllegalArgumentException
	 *             if the data in the stream is not valid for this type of object being persisted
	 * @throws PersistenceException
	 *             if the load fails
	 */
	List<Group> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
