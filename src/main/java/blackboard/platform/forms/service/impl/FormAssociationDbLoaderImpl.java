/*
 * Reads rows that link entities to forms, either one by primary key or all links for a form, using
 * FormAssociationDbMap.MAP to turn rows into FormAssociation objects. Each overload without a
 * connection forwards null to the overload that takes one.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbLoader;

import java.sql.Connection;
import java.util.List;

public class FormAssociationDbLoaderImpl extends NewBaseDbLoader<FormAssociation> implements FormAssociationDbLoader {

    public FormAssociationDbLoaderImpl() {
    }

    /****************************** INSTANCE LOADERS ********************************************/
    public FormAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    public FormAssociation loadById(Id id, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(FormAssociationDbMap.MAP);
        // The "id" property is mapped to pk1, so this selects a single association row.
        query.addWhere("id", id);
        return loadObject(query, con);
    }

    public List<FormAssociation> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException {
        return loadByFormId(formId, null);
    }

    public List<FormAssociation> loadByFormId(Id formId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(FormAssociationDbMap.MAP);
        // The "formId" property maps to form_pk1, so the list holds every association that points
        // at the given form.
        query.addWhere("formId", formId);
        return loadList(query, con);
    }

}
