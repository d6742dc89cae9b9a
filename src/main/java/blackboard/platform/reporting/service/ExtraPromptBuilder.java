package blackboard.platform.reporting.service;

import blackboard.platform.reporting.prompt.Prompt;

import java.util.List;

/**
 * Allows for the addition of additional prompts relevant to a given implementation of the 
 * PromptBuilder. This is useful in the case where the builder wants to control or is relying
 * on other prompts that could be present. Ordering to this is not guaranteed and it is recommended that 
 * prompts be written to explicitly test for the presence of necessary values and not relied on
 * for ordering.
 *
 */
public interface ExtraPromptBuilder extends PromptBuilder {
  
  /** The order for this prompt, before or after the inserted object. */
  public enum Order { 
    /**
     * Relative to the parameter named in getRenderOrder, not to the other extra prompts.
     */
    Before, 
    After };
  
  /**
   * The list of extra prompts the builder requires.
   * 
   * @return
   */
  public List<Prompt> getExtraPrompts();
  
  /**
   * Returns the order this prompt should be inserted, before or after the ReportParameters object.
   * 
   * @param parameterName
   * @return
   */
  public Order getRenderOrder(String parameterName);
}
