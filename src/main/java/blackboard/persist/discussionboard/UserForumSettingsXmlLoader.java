/*
 * Declares reading per-user forum settings from XML, as one object or as a BbList, with each
 * taking either a parsed DOM Element or an InputStream. IllegalArgumentException is unchecked, so
 * listing it does not force callers to catch it.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public abstract interface UserForumSettingsXmlLoader extends Loader
{
  public static final String TYPE = "UserForumSettingsXmlLoader";

  public abstract UserForumSettings load(Element element)
    throws IllegalArgumentException, PersistenceException;

  public abstract UserForumSettings load(InputStream input)
    throws IllegalArgumentException, PersistenceException;

  public abstract BbList<UserForumSettings> loadList(Element element)
    throws IllegalArgumentException, PersistenceException;

  public abstract BbList<UserForumSettings> loadList(InputStream input)
    throws IllegalArgumentException, PersistenceException;
}
