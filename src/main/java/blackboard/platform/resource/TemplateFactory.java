/*
 * Builds one Velocity engine when the class loads, reading templates from the class path; each
 * load returns a new Template with an empty context, decoded as UTF-8.
 */
package blackboard.platform.resource;

import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;

/**
 * Loads Velocity templates from the class path; {@link #getInstance()} gives the one factory.
 */
public class TemplateFactory
{
  /**
   * Created eagerly at class initialisation, so an engine start failure surfaces as an error the
   * first time the class is used.
   */
  private static final TemplateFactory INSTANCE = new TemplateFactory();

  private final VelocityEngine _engine;

  public static TemplateFactory getInstance()
  {
    return INSTANCE;
  }

  private TemplateFactory()
  {
    Properties props = new Properties();
    props.setProperty("resource.loader", "class");
    props.setProperty("class.resource.loader.class",
                      "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    // Velocity's own log output is discarded.
    props.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
    _engine = new VelocityEngine();
    try
    {
      _engine.init(props);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Could not start the template engine", e);
    }
  }

  /**
   * @param path the template's path on the class path, e.g. "reporting/radio_select.vm"
   */
  public Template loadTemplate(String path)
  {
    try
    {
      return new Template(_engine.getTemplate(path, "UTF-8"));
    }
    catch (Exception e)
    {
      // Any load failure, such as a path not found or a parse error, is rethrown unchecked with
      // the path in the message.
      throw new IllegalArgumentException("Could not load template " + path, e);
    }
  }
}
