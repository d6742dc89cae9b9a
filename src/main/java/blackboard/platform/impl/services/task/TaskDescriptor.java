/*
 * Describes one scheduled task: its key, implementing class, delay, period, start calendar and
 * properties. The nested parser reads a task-queue XML document and turns each task-entry element
 * into a descriptor; its delay falls back to the root's default-delay and is overridden by the
 * task's own delay property. getTimerTask creates the task by reflection on first call, caches it,
 * and hands this descriptor to BbTimerTask.init, so every field the task reads must be set before
 * that first call.
 */
package blackboard.platform.impl.services.task;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.PlatformUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents a task being placed in the Timer Queue or being described by a
 * task descriptor file.
 *
 */
public class TaskDescriptor
{

  private String _className;

  private String _key;

  private Long _delay;

  private Long _period;

  private Calendar _cal;

  /**
   * Starts empty, so getTaskProperties returns a usable object even for a descriptor built by
   * hand.
   */
  private Properties _props = new Properties();

  /**
   * Cache for getTimerTask; a task set through setTimerTask is returned as is, with no reflection
   * and no init call.
   */
  private TimerTask _task;




  public Properties getTaskProperties()
  {
    return _props;
  }

  public void setTaskProperties(Properties props)
  {
    _props = props;
  }

  public String getClassName()
  {
    return _className;
  }

  public void setClassName(String val)
  {
    _className = val;
  }

  public void setTimerTask(TimerTask task)
  {
    _task = task;
  }

  /**
   * Creates task.
   * 
   * @throws TaskException
   *           Wraps other Exceptions.
   */
  public TimerTask getTimerTask() throws TaskException
  {
    // Only the first call builds the task, so init runs once per descriptor and later calls share
    // one instance.
    if (_task != null)
    {
      return _task;
    }

    try
    {
      // The class needs a no-argument constructor and must be a TimerTask; a missing class, failed
      // construction or failed cast all land in the catch below and leave the cache empty, so the
      // next call tries again.
      _task = (TimerTask) Class.forName(getClassName()).newInstance();
    }
    catch (Exception exc)
    {
      throw new TaskException("Failed to create Task.", exc);
    }

    /*
     * If it's a Bb job, let's give it some more context.
     */
    if (_task instanceof BbTimerTask)
    {
      final BbTimerTask bTask = (BbTimerTask)_task;
      bTask.init(this);
    }

    return _task;
  }

  public void setKey(String val)
  {
    _key = val;
  }

  public String getKey()
  {
    return _key;
  }

  public void setDelay(Long val)
  {
    _delay = val;
  }

  /**
   * Delay in milliseconds.
   */
  public Long getDelay()
  {
    return _delay;
  }

  public void setPeriod(Long val)
  {
    _period = val;
  }

  /**
   * In milliseconds.
   */
  public Long getPeriod()
  {
    return _period;
  }

  public void setCalendar(Calendar val)
  {
    _cal = val;
  }

  public Calendar getCalendar()
  {
    return _cal;
  }

  public static Vector<TaskDescriptor> parseConfigFile(File configFilePath)
      throws InitializationException
  {
    return TaskDescriptor.TaskConfigFileParser.parseConfigFile(configFilePath);
  }

  public static Vector<TaskDescriptor> parseConfigDocument(Document cfgDocument)
      throws InitializationException
  {
    return TaskDescriptor.TaskConfigFileParser
        .parseConfigDocument(cfgDocument);
  }

  static class TaskConfigFileParser
  {
    /**
     * Element and attribute names the parser expects in the XML.
     */
    static final String TIMER_QUEUE = "task-queue";
    static final String DEFAULT_DELAY_ATTR = "default-delay";
    static final String TASK_ENTRY = "task-entry";
    static final String KEY_ATTR = "key";
    static final String VERSION_ATTR = "version";
    static final String TASK = "task";
    static final String CLASSNAME_ATTR = "classname";
    static final String DELAY = "delay";
    static final String PERIOD = "period";
    static final String CALENDAR = "calendar";


    static Vector<TaskDescriptor> parseConfigFile(File filePath)
        throws InitializationException
    {
      Vector<TaskDescriptor> tasks = getTasksFromConfigFile(filePath);
      /*
       * Load up any additional tasks from an OS-specific xml file, if present
       */
      String filename = filePath.getAbsolutePath();
      // Derives a sibling file per platform, e.g. /conf/tasks.xml becomes /conf/tasks.unix.xml off
      // Windows; idx + 1 keeps the dot. A name without .xml gets no extra file.
      int idx = filename.lastIndexOf(".xml");
      if (idx != -1)
      {
        String os = PlatformUtil.osIsWindows() ? "windows" : "unix";
        filename = filename.substring(0, idx + 1) + os + ".xml";

        File osFilePath = new File(filename);
        // The platform file is optional: unlike the main file, its absence is not an error.
        if (osFilePath.exists() && osFilePath.isFile())
        {
          Vector<TaskDescriptor> osTasks = getTasksFromConfigFile(osFilePath);
          if (null != osTasks)
          {
            // Platform tasks follow the main ones; a key present in both yields two descriptors.
            tasks.addAll(osTasks);
          }
        }
      }

      return tasks;
    }

    private static Vector<TaskDescriptor> getTasksFromConfigFile(File filePath)
        throws InitializationException
    {
      Document doc = null;
      LogServiceFactory.getInstance().logInfo("TaskDescriptor: Parsing configuration file " + filePath);

      // Each failure while reading the file becomes an InitializationException naming the path.
      try
      {
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());
      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException("Can't find config file: " + filePath, e);
      }
      catch (IOException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (SAXException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (Exception e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }

      if (doc == null)
      {
        throw new InitializationException("Unable to create doc from config file: " + filePath);
      }
      return parseConfigDocument(doc);
    }

    static Vector<TaskDescriptor> parseConfigDocument(Document cfgDocument)
        throws InitializationException
    {
      Document doc = cfgDocument;
      if (doc == null)
      {
        throw new InitializationException("Unable to locate doc from arguments.");
      }
      Vector<TaskDescriptor> vec = new Vector<TaskDescriptor>();

      String defaultDelay = doc.getDocumentElement().getAttribute(
          DEFAULT_DELAY_ATTR);

      Long lDelay = null;
      try
      {
        // A missing attribute reads as an empty string, which, like any non-numeric text, fails to
        // parse and selects the 5000 ms default.
        lDelay = Long.valueOf(defaultDelay);
      }
      catch (Exception exc)
      {
        lDelay = new Long(5000L);
      }

      // Matches task-entry elements at any depth, in document order.
      NodeList list = doc.getElementsByTagName(TASK_ENTRY);
      for (int i = 0; i < list.getLength(); i++)
      {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          vec.addElement(elementToTaskDescriptor((Element) list.item(i),
              lDelay));
        }
      }

      return vec;
    }

    private static TaskDescriptor elementToTaskDescriptor(Element element,
        Long defaultDelay)
    {
      TaskDescriptor tsd = new TaskDescriptor();
      // Default delay first, replaced below if the task sets its own delay property.
      tsd.setDelay(defaultDelay);
      tsd.setKey(element.getAttribute(KEY_ATTR));
      Element taskNode = XmlUtil.getFirstNamedElement(element, TASK);
      tsd.setClassName(taskNode.getAttribute(CLASSNAME_ATTR));

      Properties props = XmlUtil.getProperties(taskNode);
      tsd.setTaskProperties(props);
      String tmp = null;
      // Schedule values are read from the same properties the task later sees, so they stay
      // visible to it; a non-numeric delay or period throws NumberFormatException out of the
      // parse.
      tmp = props.getProperty(DELAY);
      if (tmp != null)
      {
        tsd.setDelay(Long.valueOf(tmp));
      }
      tmp = props.getProperty(PERIOD);
      if (tmp != null)
      {
        tsd.setPeriod(Long.valueOf(tmp));
      }
      tmp = props.getProperty(CALENDAR);
      if (tmp != null)
      {
        tsd.setCalendar(XmlUtil.parseDate(tmp, null));
      }
      tsd.setTaskProperties(props);

      return tsd;
    }
  }
}
