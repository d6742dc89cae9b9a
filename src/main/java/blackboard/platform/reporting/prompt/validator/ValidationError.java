package blackboard.platform.reporting.prompt.validator;

/**
 * Holds validation errors.
 */
public interface ValidationError {

    /**
     * Get the parameter name corresponding to the error
     * 
     * @return
     */
    public String getParameterName();

    /**
     * Get the message associated with the error
     * 
     * @return
     */
    public String getErrorMessage();
}
