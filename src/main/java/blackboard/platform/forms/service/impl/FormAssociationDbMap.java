/*
 * Holds the column mapping for FormAssociation rows in the entity_form table, used by both the
 * association loader and persister; the static block fills MAP once at class initialization.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.FormAssociation;

public class FormAssociationDbMap {

    public FormAssociationDbMap() { }

    public static final DbBbObjectMap MAP = new DbBbObjectMap(FormAssociation.class, "entity_form");

    static {
        MAP.addMapping(new DbIdMapping("id", FormAssociation.DATA_TYPE, "pk1",
        		DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // entity_id is mapped as a plain string rather than as an Id, so the linked entity is
        // referenced by text instead of a typed key.
        MAP.addMapping(new DbStringMapping("entityId", "entity_id", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("formId", Form.DATA_TYPE, "form_pk1", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
    }

}
