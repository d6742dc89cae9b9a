package blackboard.data;

import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.ConstraintViolationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This listener allows us to listen for any constraint violations
 * from the platform and convert those into ValidationExceptions
 * to ensure the constraints work with blackboard code that catches
 * ValidationExceptions.
 */
public class ValidationExceptionViolationListener
    implements ConstraintViolationListener
{
  /**
   * Violations collect across calls and are never cleared, so one listener should serve one
   * validation pass; reusing it would rethrow earlier violations.
   */
  private final List<ConstraintViolation> _violations;

  public ValidationExceptionViolationListener()
  {
    _violations = new ArrayList<ConstraintViolation>();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onConstraintViolation(ConstraintViolation violation) throws PersistenceRuntimeException {
    // Only records the violation; nothing is thrown here, so every violation of a pass is gathered
    // before handleViolations reports them together.
    _violations.add(violation);
  }

  /**
   * Should be called to trigger any ValidationExceptions related to any constraint violations.
   */
  public void handleViolations() throws PersistenceRuntimeException
  {
    // All collected violations go into one ValidationException, each becoming a warning whose
    // constraint text is the violation's localized message.
    ValidationException ve = new ValidationException();
    for(ConstraintViolation violation : _violations)
    {
      ve.addWarning(new ValidationWarning("Constraint Violation Error", violation.getLocalizedMessage()));
    }
    // With no recorded violations this returns normally, so it is harmless to call after a clean
    // pass.
    if(ve.getWarnings().size() > 0)
    {
      // The checked ValidationException is wrapped in the runtime exception so it can leave
      // methods that do not declare it.
      throw new PersistenceRuntimeException(ve);
    }
  }
}
