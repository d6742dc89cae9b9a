package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this on a type to enforce back compat for SOAP JavaBeans.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FinalObjectDoNotChange 
{
  /**
   * Field names.
   */
  String[] fields();

  /**
   * Field types.
   */
  String[] fieldTypes();

  /**
   * Release date version for when this class was first marked as final.
   */
  String releaseVersionDate();
}//End of interface.
