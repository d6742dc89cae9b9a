/*
 * Runtime-retained type annotation that lists method names together with an array of release dates
 * for a web service class.
 */
package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FinalWebServiceMethodsDoNotChange
{
  String[] methods();

  String[] releaseDates();
}
