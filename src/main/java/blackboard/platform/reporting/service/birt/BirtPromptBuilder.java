/*
 * Builds the input prompt for one report parameter. Registered custom prompt builders are asked
 * first, and the first non-null prompt they return is used. Otherwise the report's provider, cast
 * to the BIRT provider, opens the report design and a parameter-definition task. The scalar
 * parameter's control type then picks a text, date, select, radio or checkbox prompt. Non-scalar
 * parameters and unhandled control types give null, and engine failures are rethrown as
 * ReportingException.
 */
package blackboard.platform.reporting.service.birt;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.impl.CheckboxPrompt;
import blackboard.platform.reporting.prompt.impl.DatePickerPrompt;
import blackboard.platform.reporting.prompt.impl.SimpleRadioPrompt;
import blackboard.platform.reporting.prompt.impl.SimpleSelectPrompt;
import blackboard.platform.reporting.prompt.impl.TextInputPrompt;
import blackboard.platform.reporting.service.PromptBuilder;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;
import blackboard.platform.reporting.service.impl.ChoiceMap;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;

/**
 * BirtPromptBuilder creates Prompt instances from a single BIRT ParameterDefinition.
 */
public class BirtPromptBuilder implements PromptBuilder {
  /**
   * Extension point whose PromptBuilder registrations are tried before the built-in BIRT prompts.
   */
  private static final String CUSTOM_PROMPT_EXTENSION_POINT = "blackboard.platform.customReportPrompt";

	@Override
	/**
	 * Returns a Prompt instance for the ParameterDefinition.
	 */
	public Prompt getPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def) {
		return createBirtPrompt(info, parameters, def);
	}

	public static final Prompt createBirtPrompt(ParameterInfo info, ReportParameters parameters, ReportDefinition def) {
		try {
	    Collection<PromptBuilder> builders = ExtensionRegistryFactory.getInstance().getExtensions(CUSTOM_PROMPT_EXTENSION_POINT);
	    // A builder returning null passes the parameter to the next builder, and after the last
	    // one to the BIRT lookup.
	    for (PromptBuilder builder : builders) {
				Prompt prompt = builder.getPrompt(info, parameters, def);
				if (prompt != null) {
					return prompt;
				}
			}
			
			ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(def.getProvider());
			// The cast throws ClassCastException when the definition's provider is not a
			// BirtReportProvider; that exception is not caught here.
			BirtReportProvider birt = (BirtReportProvider)provider;
			IReportEngine engine = birt.getEngine();
			IReportRunnable design = engine.openReportDesign(birt.getReportFile(def).getAbsolutePath());
			IGetParameterDefinitionTask task = engine.createGetParameterDefinitionTask(design);
			// The finally block closes the task on every return path from the switch, including
			// the null returns.
			try {
				// get the parameter definition
				IParameterDefnBase paramDef = task.getParameterDefn(info.getName());

				// just deal with scalar parameters.
				if (!(paramDef instanceof IScalarParameterDefn)) {
					return null;
				}

				IScalarParameterDefn scalar = (IScalarParameterDefn)paramDef;
				// Control types other than these four fall out of the switch to the final return
				// null.
				switch (scalar.getControlType()) {
				case IScalarParameterDefn.TEXT_BOX:
					// data type 7 is a date parameter
					if (scalar.getDataType() == 7) {
						// call getDefaultValue() to refresh the default value of
						// text-box parameters
						return new DatePickerPrompt(info, (Date)task.getDefaultValue(scalar));
					}
					return new TextInputPrompt(info, task.getDefaultValue(scalar));
				case IScalarParameterDefn.LIST_BOX:
					// if there are some values changed by other parameters, set them
					// into the task
					birt.setParameterValues(task, parameters, null);
					// The selection list is read by parameter name after the values are set, and
					// wrapped in a ChoiceMap.
					return new SimpleSelectPrompt(info, new ChoiceMap(task.getSelectionList(info.getName())));
				case IScalarParameterDefn.RADIO_BUTTON:
					// As with the list box, current parameter values are set first so the radio
					// choices are read with them in place.
					birt.setParameterValues(task, parameters, null);
					return new SimpleRadioPrompt(info, new ChoiceMap(task.getSelectionList(info.getName())));
				case IScalarParameterDefn.CHECK_BOX:
					Object defaultValue = task.getDefaultValue(scalar);
					// A null default means unchecked; a non-null default must be a Boolean or the
					// cast throws.
					boolean checked = (defaultValue != null && ((Boolean)defaultValue).booleanValue());
					return new CheckboxPrompt(info, checked);
				}
			}
			finally {
				task.close();
			}
		}
		catch (ReportingException e) {
			// ReportingException is rethrown unchanged so that it is not wrapped a second time.
			throw e;
		}
		catch (EngineException err) {
			// Engine failures from opening the design or reading definitions become
			// ReportingException, which is unchecked because this method declares no throws
			// clause.
			throw new ReportingException(err);
		}
		return null;
	}
	
	/**
	 * No-op: this builder only creates prompts and stores no parameter values.
	 */
	@Override
	public void setParameters(ReportParameters parameters, Map<String, Object> values) {
	}
}
