/*
 * Runtime-retained type annotation that carries three strings for a class: an LTI version, a name
 * and a namespace.
 */
package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LtiVersionInfo 
{

  String ltiVersion();
  
  String ltiName();
  
  String ltiNamespace();
}
