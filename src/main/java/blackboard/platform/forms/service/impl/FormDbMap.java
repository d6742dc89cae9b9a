/*
 * Declares how Form objects map to rows of the form table, building the single shared map once in
 * a static block. Each mapping pairs a Form property name with a column; FormDbLoaderImpl's
 * addWhere and addOrderBy calls use these property names, while its count queries name columns
 * such as pk1 and entity_key directly, so a renamed column must change in both places.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;

/**
 * Maps a Form object to a form db record.  Used by db persister.
 */

public class FormDbMap
  {
  public static final DbBbObjectMap MAP = new DbBbObjectMap(Form.class, "form");
  static
    {
    // The id property maps to pk1, and its two Use arguments differ from every other mapping,
    // which all pass INPUT twice.
    MAP.addMapping(new DbIdMapping("id", Form.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbStringMapping("integrationKey", "integration_key", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("isDefault", "default_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isSystemAvailable", "system_available_ind", Use.INPUT, Use.INPUT, false));
    // Instructions span two columns: the text goes in instructions and its format in
    // text_format_type.
    MAP.addMapping(new DbFormattedTextMapping("instructions", "instructions", "text_format_type", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("isHidden", "hidden_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("pageHeader", "page_header", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("entityKey", "entity_key", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("unitRestricted", "unit_restricted_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("includeChildUnits", "unit_children_ind", Use.INPUT, Use.INPUT, false));
    }
  }
