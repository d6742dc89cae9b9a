/*
 * Attribute-name constants for report sets, extending the identifiable schema.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Schema for report sets
 */
public interface ReportSetDef extends IdentifiableDef
{
  public static final String NAME = "name";
  public static final String OWNER = "owner";
}
