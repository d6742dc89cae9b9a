/*
 * Annotation kept at runtime on classes and methods, carrying an array of strings and an any flag
 * that defaults to false.
 */
package blackboard.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.METHOD } )
public @interface LicenseKey
{

  public String[] value();

  public boolean any() default false;
}
