/*
 * Exposes group loading through the checked-exception GroupDbLoader interface by delegating each
 * load to a new GroupDAO instance and catching PersistenceRuntimeException, which is passed to
 * convertToCheckedPE. Each overload without a connection calls its connection-taking twin with
 * null, so all work runs in the connection-taking methods.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

public class GroupDbLoaderImpl extends NewBaseDbLoader<Group> implements GroupDbLoader
{
    @Override
    public final Group loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    @Override
    public final Group loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        Group group = null;
        try {
            group = GroupDAO.get().loadById(id);
        } catch(PersistenceRuntimeException pre) {
            pre.convertToCheckedPE();
        }
        
        return group;
    }
    
    @Override
    public final BbList<Group> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, null);
    }

    @Override
    public final BbList<Group> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
        // Stays null when GroupDAO returns null or the exception path is taken; otherwise the
        // DAO's list, which excludes group sets and is ordered by title, is wrapped in a BbList.
        BbList<Group> result = null;
        try {
            List<Group> groups = GroupDAO.get().loadByCourseId(courseId);
            if (null != groups) {
                result = new BbList<Group>(groups);
            }
        } catch(PersistenceRuntimeException pre) {
            pre.convertToCheckedPE();
        }
        
        return result;
    }


    @Override
    public final List<Group> loadAvailableByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        return loadAvailableByCourseId(courseId, null);
    }

    @Override
    public final List<Group> loadAvailableByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
        List<Group> groups = null;
        try {
            // Returns only available groups of the course, leaving out group sets, ordered by
            // title.
            groups = GroupDAO.get().loadAvailableByCourseId(courseId);
        } catch(PersistenceRuntimeException pre) {
            pre.convertToCheckedPE();
        }
        
        return groups;
    }

}
