package blackboard.platform.extension;

/**
 * A module contribution is a unit of extension to the system. Examples of
 * module contributions include extension points and extensions. This interface
 * returns metadata common to all module contributions.
 */
public interface ModuleContribution
{
  /**
   * Gets the module to which this contribution is registered.
   * 
   * @return The module.
   */
  public Module getModule();

  /**
   * Gets the module-specific identifier for this contribution. This is the
   * identifier used when defining the contribution.
   * 
   * @return The module-specific identifier.
   */
  public String getModuleIdentifier();

  /**
   * Gets the unique identifier for this contribution.
   * 
   * @return The unique identifier in the form: [namespace].[module specific
   *         identifier].
   */
  public String getUniqueIdentifier();
}
