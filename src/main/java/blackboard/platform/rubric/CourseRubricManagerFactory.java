/*
 * Each call builds a new CourseRubricManagerImpl and returns it wrapped by
 * TransactionInterfaceFactory behind the CourseRubricManager interface.
 */
package blackboard.platform.rubric;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.rubric.impl.CourseRubricManagerImpl;

public class CourseRubricManagerFactory {

    public static final CourseRubricManager getInstance(){
        return TransactionInterfaceFactory.getInstance(CourseRubricManager.class,new CourseRubricManagerImpl());
    }
}
