/*
 * Checks that a report's end date parameter falls strictly after its start date parameter, and
 * returns at most one error, keyed to the end parameter. getInstance binds a validator to the two
 * parameter names. validateParameters reads both values, parses them with
 * DatePickerPrompt.stringToCalendar and compares them. A missing or empty value on either side
 * produces no error.
 */
package blackboard.platform.reporting.prompt.validator;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.service.ParameterValidator;
import blackboard.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Validate that the end date is after the start date.
 * 
 */
public final class DateRangeValidator implements ParameterValidator {

	private String _startDateParam = null;
	private String _endDateParam = null;

	/**
	 * Private, so instances come only from getInstance; the two names are the keys looked up in
	 * ReportParameters.
	 */
	private DateRangeValidator(String startDateParam, String endDateParam) {
		this._startDateParam = startDateParam;
		this._endDateParam = endDateParam;
	}

	/**
	 * Factory method.
	 * 
	 * @param startDateParam
	 * @param endDateParam
	 * @return
	 */
	public static final DateRangeValidator getInstance(String startDateParam,
			String endDateParam) {
		return new DateRangeValidator(startDateParam, endDateParam);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ValidationError> validateParameters(ReportParameters parameters) {
		List<ValidationError> list = new ArrayList<ValidationError>();

		Object startDateVal = parameters.getValue(_startDateParam);
		Object endDateVal = parameters.getValue(_endDateParam);

		// If either value is null, the comparison is skipped and an empty list is returned.
		if ((startDateVal != null) && (endDateVal != null)) {

			// For a non-null value, String.valueOf calls toString, so a value whose text is empty
			// still reaches the notEmpty guard below and is skipped.
			String startDateStr = String.valueOf(parameters
					.getValue(_startDateParam));
			String endDateStr = String.valueOf(parameters
					.getValue(_endDateParam));

			if (StringUtil.notEmpty(startDateStr)
					&& StringUtil.notEmpty(endDateStr)) {
				try {
					Calendar startDate = DatePickerPrompt
							.stringToCalendar(startDateStr);
					Calendar endDate = DatePickerPrompt
							.stringToCalendar(endDateStr);

					// Because after is strict, equal dates also fail; a start and end on the same
					// instant give an error.
					if (endDate.after(startDate) == false) {
						BbResourceBundle bundle = BundleManagerFactory
								.getInstance().getBundle("reporting");

						// Create and add the validation error
						list.add(new BaseValidationError(_endDateParam, bundle
								.getString("validator.date.range.invalid")));
					}

				} catch (ParseException pe) {
					// An unparseable date is not returned as a validation error; it is rethrown
					// wrapped in ReportingException, so the caller receives no list.
					throw new ReportingException(pe);
				}
			}
		}

		return list;
	}

}
