/*
 * Declares writing an AvailabilityRule as a DOM element, the counterpart of
 * AvailabilityRuleXmlLoader, keyed by TYPE.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AvailabilityRuleXmlPersister extends Persister
{
  public static final String TYPE = "AvailabilityRuleXmlPersister";

  Element persist( AvailabilityRule obj, Document doc ) throws PersistenceException;

}
