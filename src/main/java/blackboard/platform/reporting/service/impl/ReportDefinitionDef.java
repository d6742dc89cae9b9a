package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of properties for the ReportDefinition data object.
 */
public interface ReportDefinitionDef extends IdentifiableDef
{
  /**
   * The unique name of the report.
   */
  public static final String NAME = "name";

  /**
   * The number that identifies the report version.
   */
  public static final String VERSION = "version";

  /**
   * Should the report be visible by default?
   */
  public static final String PUBLIC = "public";

  /**
   * Indicates if the report is a scheduleable
   */
  public static final String SCHEDULED = "scheduled";

  /**
   * Indicates if the report is a secured
   */
  public static final String SECURED = "secured";

  /**
   * A short description of the report.
   */
  public static final String DESCRIPTION = "description";

  /**
   * The name of the vendor who implemented the report.
   */
  public static final String PROVIDER = "provider";

  /**
   * The location on the file system of the report package.
   */
  public static final String DEFINITION_FILE = "definitionFile";

  /**
   * The location of the catalog file on the file system. This is only used if the report definition is part of a plug-in.
   */
  public static final String CATALOG_FILE = "catalogFile";

  /**
   * The default title of the report.
   */
  public static final String TITLE = "title";

  /**
   * The contextAvailability of the report.
   */
  public static final String CONTEXT_AVAILABILITY = "contextAvailability";

  /**
   * The systemAvailability of the report.
   */
  public static final String SYSTEM_AVAILABILITY = "systemAvailability";

  /**
   * The source of the report.
   */
  public static final String SOURCE = "source";

  /**
   * The customParameterHandler of the report.
   */
  public static final String CUSTOM_PARAMETER_HANDLER = "customParameterHandler";

  /**
   * The packageName of the report.
   */
  public static final String PACKAGE_NAME = "packageName";

  /**
   * The importedDate of the report.
   */
  public static final String IMPORTED_DATE = "importedDate";

  /**
   * The modifiedDate of the report.
   */
  public static final String MODIFIED_DATE = "modifiedDate";

  /**
   * The lastRunDate of the report.
   */
  public static final String LAST_RUN_DATE = "lastRunDate";

  /**
   * The lastRunDuration of the report.
   */
  public static final String LAST_RUN_DURATION = "lastRunDuration";

  /**
   * The Id of the plug-in the report belongs to.
   */
  public static final String PLUGIN_ID = "plugInId";
}
