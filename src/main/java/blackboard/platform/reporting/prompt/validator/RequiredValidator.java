/*
 * Returns one error for each parameter whose info marks it required but which has no value,
 * checking every name the ReportParameters iterator yields. Each error carries the localized
 * message from the reporting bundle.
 */
package blackboard.platform.reporting.prompt.validator;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.service.ParameterValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Validator that validates if all the required parameters have values.
 * 
 */
public class RequiredValidator implements ParameterValidator {

	public static final RequiredValidator getInstance() {
		return new RequiredValidator();
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ValidationError> validateParameters(ReportParameters parameters) {
		List<ValidationError> list = new ArrayList<ValidationError>();

		Iterator<String> i = parameters.iterator();
		while (i.hasNext()) {
			String paramName = i.next();
			ParameterInfo info = parameters.getInfo(paramName);

			// The bundle is looked up once per failing parameter, so a fully populated parameter
			// set never touches it.
			if (info.isRequired() && !parameters.hasValue(paramName)) {
				// Get the bundle
				BbResourceBundle bundle = BundleManagerFactory.getInstance()
						.getBundle("reporting");

				// Create the validation error
				ValidationError error = new BaseValidationError(paramName,
						bundle.getString("validator.parameter.is.required"));
				list.add(error);
			}
		}

		return list;
	}

}
