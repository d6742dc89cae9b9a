package blackboard.platform.reporting;

/**
 * The interface a class needs to implement in order to filter report definitions out of list.
 * This is provided to give you an extension point (blackboard.platform.reportDefinitionDisplayFilter).
 *
 * You can return true so the Report Definition is shown in the list or false to filter it out.
 */
public interface ReportDefinitionDisplayFilter {

  /**
   * Implementations are registered under this extension point id.
   */
  static final String REPORT_DEFINITION_DISPLAY_FILTER_EXTENSION_POINT = "blackboard.platform.reportDefinitionDisplayFilter";

  /**
   * Returning false hides the definition from the list.
   */
  public boolean isDisplayable(ReportDefinition reportDefinition);
}
