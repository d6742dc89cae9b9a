/*
 * Names of the binding element and of the attributes ConfigFileParser reads: kind, types, versions
 * and impl on each binding, and app-name on the root.
 */
package blackboard.persist.impl.config;

/**
 * XML definitions for the Persistence Service
 */
public interface ConfigXmlDefs
{
  public static final String KIND_XML = "kind";
  public static final String APP_NAME_XML = "app-name";
  public static final String TYPES_XML = "types";
  public static final String VERSIONS_XML = "versions";
  public static final String IMPL_XML = "impl";

  public static final String BINDING_XML = "binding";
}
