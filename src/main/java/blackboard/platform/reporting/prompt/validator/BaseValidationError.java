/*
 * Pairs a report parameter name with its error message for validator results; both values are set
 * only in the constructor and never changed.
 */
package blackboard.platform.reporting.prompt.validator;

public class BaseValidationError implements ValidationError {

	private String _paramName = null;
	private String _errorMsg = null;
	
	public BaseValidationError(String paramName, String errorMsg) {
		this._paramName = paramName;
		this._errorMsg = errorMsg;
	}
	
	public String getParameterName() {
		return _paramName;
	}

	public String getErrorMessage() {
		return _errorMsg;
	}

}
