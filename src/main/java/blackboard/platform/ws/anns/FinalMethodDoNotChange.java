package blackboard.platform.ws.anns;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose signature must not be changed.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FinalMethodDoNotChange 
{
  /**
   * Parameter types, in order.
   */
  String[] parameterTypes();

  /**
   * Return type of the method
   */
  String returnType();

  /**
   * Release version where this method was first marked as final.
   */
  String since();
}//End of interface.
