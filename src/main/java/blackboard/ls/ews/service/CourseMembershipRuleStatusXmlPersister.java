package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes rule statuses into a caller-supplied DOM document and returns the element it built. The
 * caller decides where that element is attached.
 */
public interface CourseMembershipRuleStatusXmlPersister extends Persister
{
  /**
   * Registration name for the XML persister.
   */
  public static final String TYPE = "CourseMembershipRuleStatusXmlPersister";
  
  /**
   * persists a rule status object to the passed doc
   * @param srcObj
   * @param destDoc
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(final CourseMembershipRuleStatus srcObj, final Document destDoc) throws ValidationException, PersistenceException;
  
  /**
   * persists a list of rule status objects to the passed doc
   * @param srcObjList
   * @param destDoc
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persistList(final List<CourseMembershipRuleStatus> srcObjList, final Document destDoc) throws ValidationException, PersistenceException;
}
