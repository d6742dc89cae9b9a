/*
 * Validates an object by scanning its public instance methods, including inherited ones, for
 * annotations whose type carries @Constraint. For each such annotation it reads the matching
 * property value, builds that constraint's handler and lets the handler decide. A
 * ConstraintViolationException from the handler becomes a ConstraintViolation that is both
 * collected and passed to the listener. Annotations on setters are checked against the value their
 * getter returns.
 */
package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationException;
import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.constraints.Constraint;
import blackboard.platform.validation.constraints.ConstraintHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the constraint annotations (those marked with @Constraint) on an object's public getters,
 * or on setters (checked against their getter's value), with each constraint's handler.
 */
public class Validator
{
  private final ConstraintViolationListener _listener;

  /**
   * Package-private so validators come from ValidatorFactory; the listener must be non-null, since
   * every violation is passed to it.
   */
  Validator(ConstraintViolationListener listener)
  {
    _listener = listener;
  }

  /**
   * @return the violations found; each is also handed to the listener
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public ConstraintViolation[] validate(Object target)
  {
    List<ConstraintViolation> violations = new ArrayList<ConstraintViolation>();
    // getMethods returns methods in no fixed order, so the order of the returned violations is not
    // fixed either.
    for (Method method : target.getClass().getMethods())
    {
      if (Modifier.isStatic(method.getModifiers()))
      {
        continue;
      }
      for (Annotation ann : method.getAnnotations())
      {
        Constraint constraint = ann.annotationType().getAnnotation(Constraint.class);
        if (constraint == null)
        {
          continue;
        }
        // Read once per constraint annotation, so a method with two constraints calls its getter
        // twice.
        String property = getPropertyName(method);
        Object value = getValue(target, method, property);
        try
        {
          // A fresh handler is made each time, so handlers need an accessible no-argument
          // constructor and keep no state between checks.
          ConstraintHandler handler = constraint.value().getDeclaredConstructor().newInstance();
          handler.validate(target, value, ann);
        }
        catch (ConstraintViolationException e)
        {
          ConstraintViolation violation = new ConstraintViolation(target, property, method, value, ann, e);
          violations.add(violation);
          _listener.onConstraintViolation(violation);
        }
        catch (ReflectiveOperationException e)
        {
          // A handler without a usable no-argument constructor stops the whole validation rather
          // than counting as a violation.
          throw new IllegalStateException("Constraint handler " + constraint.value().getName() + " cannot be made", e);
        }
      }
    }
    return violations.toArray(new ConstraintViolation[violations.size()]);
  }

  private static String getPropertyName(Method method)
  {
    String name = method.getName();
    // Strips the prefix: getName and setName give Name, and isActive gives Active; a bare get, set
    // or is is kept whole.
    if ((name.startsWith("get") || name.startsWith("set")) && name.length() > 3)
    {
      return name.substring(3);
    }
    if (name.startsWith("is") && name.length() > 2)
    {
      return name.substring(2);
    }
    return name;
  }

  private static Object getValue(Object target, Method method, String property)
  {
    try
    {
      Method getter = method;
      // A method with parameters, such as setAge(int), is read through getAge(), then isAge(); a
      // method without parameters is invoked itself.
      if (method.getParameterTypes().length > 0)
      {
        try
        {
          getter = target.getClass().getMethod("get" + property);
        }
        catch (NoSuchMethodException e)
        {
          getter = target.getClass().getMethod("is" + property);
        }
      }
      return getter.invoke(target);
    }
    catch (ReflectiveOperationException e)
    {
      // A property with neither getter also ends here, since NoSuchMethodException is a
      // ReflectiveOperationException.
      throw new IllegalStateException("Cannot read property " + property + " of " + target.getClass().getName(), e);
    }
  }
}
