package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.validator.ValidationError;

import java.util.List;

/**
 * Validates report parameter values.
 *
 */
public interface ParameterValidator {
    /**
     * Validate the parameters of the specified report parameters.
     * @param parameters The report parameters to validate.
     * @return List of validation errors, empty if no errors.
     */
    public List<ValidationError> validateParameters(ReportParameters parameters);
}
