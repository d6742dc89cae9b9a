/*
 * Declares reading of one staff information item from XML, given a DOM element or an input stream.
 * Both methods may throw IllegalArgumentException.
 */
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.io.InputStream;
import org.w3c.dom.Element;

public interface StaffInfoXmlLoader extends Loader
{
  public static final String TYPE = "StaffInfoXmlLoader";

  StaffInfo load(Element rootElement) throws IllegalArgumentException, PersistenceException;

  StaffInfo load(InputStream is) throws IllegalArgumentException, PersistenceException;

}
