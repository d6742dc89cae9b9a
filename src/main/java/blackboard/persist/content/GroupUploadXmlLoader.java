/*
 * Declares reading of a list of group uploads from an XML input stream. Unlike the database
 * loader, it has no Default holder.
 */
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import java.util.List;

public interface GroupUploadXmlLoader extends Loader
{
  public static final String TYPE = "GroupUploadXmlLoader";

  List<GroupUpload> loadList(InputStream inStream) throws PersistenceException;

}
