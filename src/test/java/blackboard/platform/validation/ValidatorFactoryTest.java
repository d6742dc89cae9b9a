/*
 * Validates a course whose batch uid is 300 characters long and expects exactly one Length
 * violation on BatchUid. That violation should be both returned from validate and passed to the
 * listener given to the factory.
 */
package blackboard.platform.validation;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Constraint annotations on getters.
 */
public class ValidatorFactoryTest
{
  @Test
  public void tooLongValueIsReportedToTheListener()
  {
    Course course = new Course();
    course.setCourseId("C1");
    StringBuilder uid = new StringBuilder();
    // The test relies on 300 characters exceeding the Length limit on the batch uid; a value
    // within the limit would produce no violation.
    for (int i = 0; i < 300; i++)
    {
      uid.append('u');
    }
    course.setBatchUid(uid.toString());
    final List<ConstraintViolation> heard = new ArrayList<ConstraintViolation>();

    ConstraintViolation[] violations = ValidatorFactory.getInstance(new ConstraintViolationListener()
    {
      public void onConstraintViolation(ConstraintViolation v)
      {
        heard.add(v);
      }
    }).validate(course);

    // Exactly one, so the course id "C1" and every other default value must pass all of their
    // constraints.
    assertEquals(1, violations.length);
    assertEquals("BatchUid", violations[0].getPropertyName());
    assertEquals(Length.class, violations[0].getConstraint().annotationType());
    assertEquals(1, heard.size());
  }
}
