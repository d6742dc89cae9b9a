/*
 * Builds, once at class load, the single column mapping that the PortalBranding loader and
 * persister pass to every query, delete and save, pairing each PortalBranding property name with a
 * virtual_hosts column and a value type (id, calendar, string, boolean, integer or enum). The
 * property names given here are the ones PortalBrandingDbLoaderImpl passes to addWhere and
 * addOrderBy, such as DefaultInd, Name, VirtualHost, id, ThemeId and ColorPaletteId, so renaming
 * one here breaks those lookups. Course name usage is stored as a short code string rather than as
 * the enum itself.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.Theme;
import blackboard.portal.data.PortalBranding;

/**
 * Static mapping between a PortalBranding object and an virtual_hosts row.
 */
public class PortalBrandingDbMap
{
  /**
   * Assigned exactly once, in the static block below; Java class initialization runs that block
   * before another class can read the field, so users always see the full set of mappings.
   */
  public final static DbObjectMap MAP;

  static
  {
    // Every query built from MAP reads or writes this table. In the mappings that follow, only the
    // id mapping has Use.OUTPUT as its first Use value and true as its last boolean, which sets
    // pk1 apart from the data columns.
    MAP = new DbBbObjectMap(PortalBranding.class, "virtual_hosts");

    // 1: id (PK)
    MAP.addMapping(new DbIdMapping("id", PortalBranding.DATA_TYPE, "pk1", 
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // 2: modifiedDate
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", 
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // 3: virtualHost
    MAP.addMapping(new DbStringMapping("VirtualHost", "vhost", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // 4: bannerImage
    MAP.addMapping(new DbStringMapping("BannerImage", "portal_options_banner_src", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 5: bannerText
    MAP.addMapping(new DbStringMapping("BannerText", "portal_options_banner_name", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // 6: bannerUrl
    MAP.addMapping(new DbStringMapping("BannerUrl", "portal_options_banner_link", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 7: customTopFrameUrl
    MAP.addMapping(new DbStringMapping("CustomTopFrameUrl", "portal_src", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 8: displayHotLinks
    MAP.addMapping(new DbBooleanMapping("DisplayHotLinks", "display_hot_links", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 9: standardHelpUrlInd
    MAP.addMapping(new DbBooleanMapping("StandardHelpUrlInd", "standard_support_link_ind", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 10: helpUrl
    MAP.addMapping(new DbStringMapping("HelpUrl", "portal_options_support_link", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 11: home url
    MAP.addMapping(new DbStringMapping("HomeUrl", "homepage", 
    	DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 12: icon set
    MAP.addMapping(new DbIntegerMapping("IconSet", "portal_options_icon_set", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 13: PDEInstitutionRole
    MAP.addMapping(new DbIdMapping("PDEInstitutionRole", PortalRole.DATA_TYPE, 
        "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 14: pageTitle
    MAP.addMapping(new DbStringMapping("PageTitle", "page_title", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // 15: TabAlignment
    MAP.addMapping(new DbStringMapping("TabAlignment", "tab_alignment", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 16: TabDisplayStyle
    MAP.addMapping(new DbStringMapping("TabDisplayStyle", "tab_display_style", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 17: TopFrameHeight
    MAP.addMapping(new DbIntegerMapping("TopFrameHeight", "portal_row_height", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 18: DefaultInd
    MAP.addMapping(new DbBooleanMapping("DefaultInd", "default_ind", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 19: CourseFrameHeight
    MAP.addMapping(new DbIntegerMapping("CourseFrameHeight", "courses_row_height", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 20: name
    MAP.addMapping(new DbStringMapping("Name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // 21: GatewaySrc
    MAP.addMapping(new DbStringMapping("GatewaySrc", "gateway_src", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 22: ThemeId
    MAP.addMapping(new DbIdMapping("ThemeId", Theme.DATA_TYPE, "theme_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 23: ColorPaletteId
    MAP.addMapping(new DbIdMapping("ColorPaletteId", ColorPalette.DATA_TYPE, "color_palette_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // 24: CourseNameUsage
    DbBbEnumMapping courseNameUsageMapping = new DbBbEnumMapping("CourseNameUsage", "coursenameusage", 
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Pairs each CourseNameUsageType constant with its own code string for the coursenameusage
    // column. For example, COURSEIDANDNAME goes with "IN" and COURSENAMEANDID with "NI". Because
    // the codes are all distinct, each stored code matches exactly one constant.
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSEID, "I");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSEIDANDNAME, "IN");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSENAME, "N");
    courseNameUsageMapping.bind(PortalBranding.CourseNameUsageType.COURSENAMEANDID, "NI");
    // The enum mapping joins MAP only after all four bindings, so it is added complete; a constant
    // added to CourseNameUsageType has no code unless it gets its own bind call above this line.
    MAP.addMapping(courseNameUsageMapping);
  }
}
