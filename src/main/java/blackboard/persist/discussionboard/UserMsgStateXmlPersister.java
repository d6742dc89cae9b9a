package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persister interface to an xml repository for UserMsgState objects.
 *
 */
public interface UserMsgStateXmlPersister extends Persister
{

	/**
	 * Identifier for this persister type
	 */
	public static final String TYPE = "UserMsgStateXmlPersister";

	/**
	 * Serializes the provided UserMsgState object into the specified document.
	 * 
	 * @param observation 
	 *					   an UserMsgState object to be serialized.
	 * @param doc
	 *					   the target document into which the UserMsgState serialization
	 *					   will be put.
	 * @return the XML <code>Element</code> that defines the serialized
	 *		 UserMsgState. Will not be <code>null</code>.
	 * @throws ValidationException
	 *				  if the provided UserMsgState data is not in a valid 
	 *				  state
	 * @throws PersistenceException
	 *				  if an underlying error occurs during the serialization
	 */
	public Element persist(UserMsgState observation, Document doc) throws ValidationException, PersistenceException;

	/**
	 * Serializes the provided BbList of UserMsgState objects into the specified
	 * document.
	 *
	 * @param courseCats
	 *					   a List of UserMsgState objects to be serialized.
	 * @param doc
	 *					   the target document into which the UserMsgState serialization of the List 
	 *					   will be put.
	 * @return the XML <code>Element</code> that defines the serialized
	 *		 UserMsgState. Will not be <code>null</code>.
	 * @throws ValidationException
	 *				  if any of the provided UserMsgState data are not in a valid 
	 *				  state
	 * @throws PersistenceException
	 *				  if an underlying error occurs during the serialization
	 */
	public Element persistList(List<UserMsgState> courseCats, Document doc) throws ValidationException, PersistenceException;

	/**
	 * Serializes the provided List of UserMsgState objects to a stream.
	 *
	 * @param courseCats
	 *					   a List of UserMsgState objects to be serialized.
	 * @param doc
	 *					   the target document into which the UserMsgState per document serialization of the List 
	 *					   will be put.
	 * @param writer
	 *					   the target stream writer which the UserMsgState per document serializations 
	 *					   will be written to.
	 * @throws ValidationException
	 *				  if any of the provided UserMsgState data are not in a valid 
	 *				  state
	 * @throws PersistenceException
	 *				  if an underlying error occurs during the serialization
	 */
	public void persistStreamWriteList(List<UserMsgState> courseCats, Document doc, XMLStreamWriter writer)
	throws ValidationException, PersistenceException, XMLStreamException;

}
