package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Loader interface to an xml repository for UserMsgState objects.
 *
 */
public interface UserMsgStateXmlLoader extends Loader {

  /**
   * Identifier for this loader type
   */
  public static final String TYPE = "UserMsgStateXmlLoader";

  /**
   * Deserializes from XML to create an UserMsgState object.
   * <p>   
   * @param rootElement the element containing the the XML serialization of an 
   *                UserMsgState object.
   * @return the deserialized UserMsgState object
   * @throws IllegalArgumentException if the provided element does not contain
   *                                  an UserMsgState serialization 
   * @throws PersistenceException if an underlying error occurs during the deserialization
   */
  UserMsgState load(Element rootElement)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Deserializes from XML to create an BbList of UserMsgState objects.
   * <p>
   * @param rootElement the element containing the XML serializations of 0
   *               or more UserMsgState objects.
   * @return the deserialized UserMsgState objects
   * @throws IllegalArgumentException if the provided element does not contain
   *                          the correct XML serialization.
   * @throws PersistenceException if an underlying error occurs during the
   *                              deserialization
   */
  BbList<UserMsgState> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Deserializes from XML to create a BbList of UserMsgState objects.
   * <p>  
   * To restore an UserMsgState object, the input stream must contain XML in the
   * format of:
   * <pre>
   * <![CDATA[
   * <?xml version="1.0" encoding="UTF-8"?>
   * <UserMsgStates>
   * ...serialized UserMsgStates...
   * </UserMsgStates>
   * ]]></pre>
   * <p>
   * @param stream the input stream containing the XML serializations of 0
   *               or more UserMsgState objects.
   * @return the deserialized UserMsgState objects
   * @throws IllegalArgumentException if the provided stream does not contain
   *                          the correct XML serialization.
   * @throws PersistenceException if an underlying error occurs during the
   *                              deserialization
   */
  BbList<UserMsgState> loadList(InputStream stream)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Deserializes from XML to create an UserMsgState object. This object will
   * contain, on a "best effort" basis, the same data that was originally
   * persisted by the XML persister.
   * <p>  
   * To restore an UserMsgState object, the input stream must contain XML in the
   * format of:
   * <pre>
   * <![CDATA[
   * <?xml version="1.0" encoding="UTF-8"?>
   * <UserMsgStates>
   * <UserMsgState id="..." ...>...</UserMsgState>
   * </UserMsgStates>
   * ]]></pre>
   * <p>
   * Note the single root 'UserMsgStates' element
   * @param stream the input stream containing the XML serialization of an 
   *                UserMsgState object.
   * @return the deserialized UserMsgState object
   * @throws IllegalArgumentException if the provided stream does not contain
   *                          the correct XML serialization.
   * @throws PersistenceException if an underlying error occurs during the
   *                              deserialization
   */
  UserMsgState load(InputStream stream)
      throws IllegalArgumentException, PersistenceException;
}
