/*
 * Carries the exported parts of one course module page in a holder whose fields are fixed at
 * construction: the constructor takes every part at once, and each getter returns what was passed
 * in.
 */
package blackboard.platform.modulepage.integration;

import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.ModuleLayout;

import java.util.List;
import java.util.Map;

/**
 * Everything exported for one course module page: its tab, layout family, layouts, module layouts,
 * required modules, and the modules it refers to by external reference.
 */
public class CourseModulePage
{
  private final Tab _tab;
  private final LayoutFamily _layoutFamily;
  private final List<Layout> _layouts;
  private final List<ModuleLayout> _modLayouts;
  private final List<LayoutFamilyRequiredModule> _reqMods;
  /**
   * Keyed by the modules' external reference strings, each mapped to its Id.
   */
  private final Map<String, Id> _modRefs;

  /**
   * Stores the lists and the map as given, without copying or null checks, so a caller that
   * changes them afterwards changes what the getters return.
   */
  public CourseModulePage(Tab tab, LayoutFamily layoutFamily, List<Layout> layouts, List<ModuleLayout> modLayouts,
                          List<LayoutFamilyRequiredModule> reqMods, Map<String, Id> modRefs)
  {
    _tab = tab;
    _layoutFamily = layoutFamily;
    _layouts = layouts;
    _modLayouts = modLayouts;
    _reqMods = reqMods;
    _modRefs = modRefs;
  }

  public Tab getTab()
  {
    return _tab;
  }

  public LayoutFamily getLayoutFamily()
  {
    return _layoutFamily;
  }

  public List<Layout> getLayouts()
  {
    return _layouts;
  }

  public List<ModuleLayout> getModLayouts()
  {
    return _modLayouts;
  }

  public List<LayoutFamilyRequiredModule> getReqMods()
  {
    return _reqMods;
  }

  public Map<String, Id> getModRefs()
  {
    return _modRefs;
  }
}
