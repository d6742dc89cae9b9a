/*
 * Declares reading one AvailabilityRule from XML, given either an already-parsed element or a raw
 * stream.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import org.w3c.dom.Element;

public interface AvailabilityRuleXmlLoader extends Loader
{
  public static final String TYPE = "AvailabilityRuleXmlLoader";

  /**
   * Both forms declare IllegalArgumentException in addition to PersistenceException, so bad input
   * may surface as either one.
   */
  AvailabilityRule load( Element rootElement ) throws IllegalArgumentException, PersistenceException;

  AvailabilityRule load( InputStream is ) throws IllegalArgumentException, PersistenceException;

}
