package blackboard.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method to be run inside a database transaction.
 * 
 * @see TransactionInterfaceFactory
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transaction
{

  /**
   * Required is the only available attribute and is applied when none is given.
   */
  TransactionAttribute value() default TransactionAttribute.Required;

}
