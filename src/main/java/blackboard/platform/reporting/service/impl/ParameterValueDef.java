package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Defines the virtual mapping of a Parameter Value.
 */
public interface ParameterValueDef extends IdentifiableDef
{
  /**
   * Property names shared by every parameter value mapping.
   */
  public static final String NAME = "name";
  public static final String VALUE_AS_STRING = "valueAsString";
}
