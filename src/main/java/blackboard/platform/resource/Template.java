/*
 * Wraps one Velocity template with a context of its own: setParameter fills the context and
 * evaluate merges it into the writer. Parameters stay set across evaluations.
 */
package blackboard.platform.resource;

import java.io.IOException;
import java.io.Writer;

import org.apache.velocity.VelocityContext;

/**
 * A loaded template with its parameters; {@link #evaluate(Writer)} writes the filled-in text.
 */
public class Template
{
  private final org.apache.velocity.Template _template;
  private final VelocityContext _context = new VelocityContext();

  Template(org.apache.velocity.Template template)
  {
    _template = template;
  }

  public void setParameter(String name, Object value)
  {
    _context.put(name, value);
  }

  public void evaluate(Writer writer) throws IOException
  {
    _template.merge(_context, writer);
    // Flushed so the merged text has reached the writer's target when evaluate returns.
    writer.flush();
  }
}
