package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads rule statuses from XML, either from a parsed DOM element or from a raw stream.
 * IllegalArgumentException signals input of the wrong shape.
 */
public interface CourseMembershipRuleStatusXmlLoader extends Loader
{
  /**
   * Registration name for the XML loader.
   */
  public static final String TYPE = "CourseMembershipRuleStatusXmlLoader";
  
  /**
   * loads a rule status object from the passed DOM element
   * @param rootElem
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public CourseMembershipRuleStatus load(final Element rootElem) throws IllegalArgumentException, PersistenceException;
  
  /**
   * loads a rule status object from the passed stream
   * @param sourceStream
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public CourseMembershipRuleStatus load(final InputStream sourceStream) throws IllegalArgumentException, PersistenceException;
  
  /**
   * loads a list of rule status objects from the passed DOM element.
   * @param rootElem
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<CourseMembershipRuleStatus> loadList(final Element rootElem) throws IllegalArgumentException, PersistenceException;
  
  /**
   * loads a list of rule status objects from the passed stream.
   * @param sourceStream
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<CourseMembershipRuleStatus> loadList(final InputStream sourceStream) throws IllegalArgumentException, PersistenceException;
}
