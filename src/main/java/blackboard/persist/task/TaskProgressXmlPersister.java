package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The TaskProgressXmlPersister is a data specific persister for TaskProgress objects.
 */
public interface TaskProgressXmlPersister extends Persister
{
  /**
   * Name for this XML persister. No factory is declared on this interface.
   */
  public static final String TYPE = "TaskProgressXmlPersister";
  
  /**
   * Element persist
   * @param obj          taskProgress
   * @param doc          XML document
   * @return Element     taskProgress element
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(TaskProgress obj, Document doc) throws ValidationException, PersistenceException;
  
  /**
   * Element persistList
   * @param obj          taskProgress list
   * @param doc          XML document
   * @return Element     taskProgress list element
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persistList(List<TaskProgress> obj, Document doc) throws ValidationException, PersistenceException;
}
