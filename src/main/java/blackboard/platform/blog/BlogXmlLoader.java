package blackboard.platform.blog;

import java.io.InputStream;

import org.w3c.dom.Element;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

/**
 * Reads a blog with its entries, comments and attachments from an export's BLOG element.
 */
public interface BlogXmlLoader extends Loader
{
  public static final String TYPE = "BlogXmlLoader";

  /**
   * Reads from an already parsed element; the overload below parses a stream.
   */
  public CXBlog load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  public CXBlog load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
