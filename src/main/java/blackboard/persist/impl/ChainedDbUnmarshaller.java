/*
 * Combines several unmarshallers so that one result row yields a list of their outputs, in the
 * order they were added. init hands the same container and ResultSet to each one, and unmarshall
 * returns that list with one entry per unmarshaller.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ChainedDbUnmarshaller implements DbUnmarshaller {
    /**
     * LinkedList keeps insertion order, which fixes where each result sits in the returned list.
     */
    private final List<DbUnmarshaller> _unmarshallers = new LinkedList<>();

    public ChainedDbUnmarshaller(DbUnmarshaller... unmarshallers) {
        _unmarshallers.addAll(Arrays.asList(unmarshallers));
    }

    public void add(DbUnmarshaller nested) {
        _unmarshallers.add(nested);
    }

    @Override
    public void init(Container container, ResultSet rst) {
        for(DbUnmarshaller um : _unmarshallers) {
            um.init(container, rst) ;
        }
    }

    @Override
    public Object unmarshall() throws SQLException, PersistenceException {
        return unmarshallList();
    }

    public List<Object> unmarshallList() throws SQLException, PersistenceException {
        List<Object> list = new ArrayList<>(_unmarshallers.size()) ;
        for(DbUnmarshaller um : _unmarshallers) {
            list.add(um.unmarshall()) ;
        }
        return list ;
    }
}
