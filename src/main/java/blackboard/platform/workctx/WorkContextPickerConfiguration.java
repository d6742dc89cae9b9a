/*
 * Extends the membership configuration with the search filters a picker offers, given as a list or
 * fetched by a key string.
 */
package blackboard.platform.workctx;

import blackboard.platform.workctx.service.WorkContextInfoSearchFilter;

import java.util.List;

public interface WorkContextPickerConfiguration extends WorkContextMembershipConfiguration
{
  public static final String EXTENSION_POINT = "blackboard.platform.workContextPickerConfig";

  public List<WorkContextInfoSearchFilter> getFilters();

  public WorkContextInfoSearchFilter getFilterByKey(String key);
}
