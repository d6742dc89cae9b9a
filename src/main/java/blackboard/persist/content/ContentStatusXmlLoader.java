/*
 * Declares reading a list of content status entries from an XML input stream, under the loader
 * name TYPE.
 */
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

public interface ContentStatusXmlLoader
  extends Loader
{

  /**
   * The type identifier for this loader.
   */
  String TYPE = "ContentStatusXmlLoader";

  List<ContentStatus> loadList(InputStream stream)
    throws PersistenceException;
}
