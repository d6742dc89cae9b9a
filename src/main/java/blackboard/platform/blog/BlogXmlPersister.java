package blackboard.platform.blog;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

/**
 * Writes a blog, and its entries when given, as a BLOG element.
 */
public interface BlogXmlPersister extends Persister
{
  public static final String TYPE = "BlogXmlPersister";

  /**
   * Entries may be left out, in which case only the blog is written.
   */
  public Element persist(Blog blog, Document doc, List<BlogEntry> entries) throws PersistenceException;
}
