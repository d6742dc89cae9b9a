/*
 * Bundles one failed constraint check: the object being checked, the property name, the annotated
 * element, the offending value, the constraint annotation and the exception a handler threw. The
 * message text, its parameters and the bundle name are all read through that exception, and
 * getLocalizedMessage turns them into display text.
 */
package blackboard.platform.validation;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * Models a constraint violation from a source {@link Constraint} and a
 * source {@link AnnotatedElement}.
 *
 */
public class ConstraintViolation {

	private final Object 						_target;

	private final String 						_propertyName;

	private final AnnotatedElement 				_element;

	private final Object 						_value;

	private final Annotation 					_constraint;

	/**
	 * Backs getMessage, getMessageParams, getBundle and getLocalizedMessage, so it must be
	 * non-null for those accessors to work.
	 */
	private final ConstraintViolationException	_exception;

	public ConstraintViolation(
			final Object target,
			final String propertyName,
			final AnnotatedElement element,
			final Object value,
			final Annotation constraint,
			final ConstraintViolationException exception) {
		_target = target;
		_propertyName = propertyName;
		_element = element;
		_value = value;
		_constraint = constraint;
		_exception = exception;
	}

	public AnnotatedElement getElement() {
		return _element;
	}

	public ConstraintViolationException getException() {
		return _exception;
	}

	public String getMessage() {
		return getException().getMessage();
	}

	public Object[] getMessageParams() {
		return getException().getMessageParams();
	}

	/**
	 * Uses the message as a key into the named bundle and fills it with the message parameters.
	 * When the bundle name fails StringUtil.notEmpty, or the factory returns no bundle, the raw
	 * message key comes back unchanged. For example, bundle "content" with message "fieldRequired"
	 * yields that bundle's text for the key fieldRequired.
	 */
	public String getLocalizedMessage() {
		final String bundleString = getException().getBundle();
		BbResourceBundle bundle = null;
		if (StringUtil.notEmpty(bundleString)) {
			bundle = BundleManagerFactory.getInstance().getBundle(bundleString);
		}
		if (null == bundle) {
			return getMessage();
		}
		return bundle.getString(getMessage(), getMessageParams());
	}

	public String getBundle() {
		return getException().getBundle();
	}

	public Object getTarget() {
		return _target;
	}

	public Object getValue() {
		return _value;
	}

	public Annotation getConstraint() {
		return _constraint;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	/**
	 * Lists only the constraint, the property name and the value; the target, element and
	 * exception are left out.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ConstraintViolation: ["); //$NON-NLS-1$
		sb.append("constraint=").append(_constraint); //$NON-NLS-1$
		sb.append("; propertyName=").append(_propertyName); //$NON-NLS-1$
		sb.append("; value=").append(_value); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
