/*
 * Declares writing of one notification rule or a list of them as DOM elements created in the given
 * Document. Each method returns the element it built and writes nothing itself.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes early warning rules into course archive XML.
 */
public interface NotificationRuleXmlPersister extends Persister
{
  public static final String TYPE = "NotificationRuleXmlPersister";

  public Element persist(NotificationRule obj, Document doc) throws PersistenceException;

  public Element persistList(List<NotificationRule> list, Document doc) throws PersistenceException;
}
