/*
 * Declares how a PortfolioStyle object is stored in the prtfl_style table. MAP is created with the
 * target class and the table name, and the static block then registers one mapping per persisted
 * property. Each mapping pairs a property name with its column, plus how that column is used on
 * insert and on update. The loader, the persister and their queries all go through MAP and refer
 * to properties by these names, such as "id" and "backgroundImageId", so renaming a property here
 * breaks those references.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

/**
 * Mapping information for blackboard.platform.portfolio.PortfolioStyle
 *
 */
public class PortfolioStyleDbMap
{
  /**
   * The mapping object.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioStyle.class, "prtfl_style");
  /**
   * Runs once when the class is first loaded, right after MAP is created, so MAP is complete
   * before any query built from PortfolioStyleDbMap.MAP can use it.
   */
  static
  {
    // Unlike the other column mappings listed here, the key is OUTPUT on insert and NONE on update
    // and has its last flag set to true, so it is not supplied as an input and an update never
    // writes it.
    MAP.addMapping(new DbIdMapping("id", PortfolioStyle.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    // The foreign keys to the layout, the background image attachment and the button styles are
    // written on both insert and update, and each names the data type of the object it points to.
    MAP.addMapping(new DbIdMapping("portfolioLayoutId", PortfolioLayout.DATA_TYPE, "prtfl_layout_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("backgroundImageId", Attachment.DATA_TYPE, "background_image_pk1",  Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("buttonStylesId", ButtonStyle.DATA_TYPE, "buttonstyles_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("headerHeight", "header_height", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("footerHeight", "footer_height", Use.INPUT, Use.INPUT, false));

    // Each formatted text uses two columns, the text in header or footer and its format type in
    // header_type or footer_type, so a text and its type are always saved together.
    MAP.addMapping(new DbFormattedTextClobMapping("header", "header", "header_type", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbFormattedTextClobMapping("footer", "footer", "footer_type",Use.INPUT, Use.INPUT, false, true));

    // The font, color and size strings come in four groups with the same shape: a general group,
    // then page, section and navigation groups, each with its own columns.
    MAP.addMapping(new DbStringMapping("font", "font", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("fontColor", "font_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("fontSize", "font_size", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("pageFont", "page_font", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("pageFontColor", "page_font_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("pageFontSize", "page_font_size", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("secFont", "sec_font", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("secFontColor", "sec_font_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("secFontSize", "sec_font_size", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("navFont", "nav_font", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("navFontColor", "nav_font_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("navFontSize", "nav_font_size", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("backgroundColor", "background_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("navBackgroundColor", "nav_background_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("navigationStyle", "navigation_style", Use.INPUT, Use.INPUT, false));

    // Flags are stored in columns ending in _ind, and the editable and default flags that follow
    // use the same pattern.
    MAP.addMapping(new DbBooleanMapping("headerAvailable", "header_available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("footerAvailable", "footer_available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("pageTitleHidden", "page_title_hidden_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("secTitleHidden", "sec_title_hidden_ind", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("headerEditable", "header_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("footerEditable", "footer_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("fontEditable", "font_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("pageFontEditable", "page_font_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("secFontEditable", "sec_font_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("navFontEditable", "nav_font_editable_ind", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("pageFontDefault", "page_font_default_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("secFontDefault", "sec_font_default_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("navFontDefault", "nav_font_default_ind", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("backgroundEditable", "bg_editable_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("layoutEditable", "layout_editable_ind", Use.INPUT, Use.INPUT, false));

    // The creation and modification dates use the library's standard mappings, added with no
    // arguments.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
