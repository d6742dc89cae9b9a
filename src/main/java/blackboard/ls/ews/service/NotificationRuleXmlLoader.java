/*
 * Declares reading of notification rules from XML, given either a parsed DOM element or a raw
 * input stream, as one rule or as a list. Each method may throw IllegalArgumentException as well
 * as PersistenceException.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads early warning rules from course archive XML.
 */
public interface NotificationRuleXmlLoader extends Loader
{
  public static final String TYPE = "NotificationRuleXmlLoader";

  public NotificationRule load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  public NotificationRule load(InputStream is) throws IllegalArgumentException, PersistenceException;

  public List<NotificationRule> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;

  public List<NotificationRule> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
