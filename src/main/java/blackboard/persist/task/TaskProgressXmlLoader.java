package blackboard.persist.task;

import blackboard.data.task.TaskProgress;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The TaskProgressXmlLoader is a data specific loader for TaskProgress objects.
 */
public interface TaskProgressXmlLoader extends Loader
{
  /**
   * Name for this XML loader. No factory is declared on this interface.
   */
  public static final String TYPE = "TaskProgressXmlLoader";
  
  /**
   * TaskProgress load
   * @param element       taskProgress element
   * @return TaskProgress taskProgress
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public TaskProgress load(Element element) throws IllegalArgumentException, PersistenceException;

  /**
   * TaskProgress load
   * @param instream      taskProgress input stream
   * @return TaskProgress taskProgress
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public TaskProgress load(InputStream instream) throws IllegalArgumentException, PersistenceException;
  
  /**
   * List<TaskProgress> loadList
   * @param element       taskProgress element
   * @return List<TaskProgress> taskProgress list
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadList(Element element) throws IllegalArgumentException, PersistenceException;

  /**
   * List<TaskProgress> loadList
   * @param instream      taskProgress input stream
   * @return List<TaskProgress> taskProgress list
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<TaskProgress> loadList(InputStream instream) throws IllegalArgumentException, PersistenceException;
}
