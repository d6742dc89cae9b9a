/*
 * Declares writing forum settings to DOM. persist turns one object into an Element, and
 * persistList turns a whole list into a single returned Element, with both creating nodes through
 * the Document the caller passes.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface UserForumSettingsXmlPersister extends Persister
{
  public static final String TYPE = "UserForumSettingsXmlPersister";

  public abstract Element persist(UserForumSettings settings, Document document)
    throws ValidationException, PersistenceException;

  public abstract Element persistList(List<UserForumSettings> settingsList, Document document)
    throws ValidationException, PersistenceException;
}
