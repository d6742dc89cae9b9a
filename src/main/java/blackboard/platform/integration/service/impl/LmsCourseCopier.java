package blackboard.platform.integration.service.impl;

import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.Log;

/**
 * Provides a course copy capability for integrated courses. It basically carries out this logic
 * 
 * 1) Checks that the source course has an integration record and is neither
 *    converted nor in conversion.
 * 2) Finds the parent course of the source course (if any) and exports it.
 * 3) If there is no parent course it exports the source course itself.
 * 4) It then imports the exported content into the target course.
 *
 */
public class LmsCourseCopier   {
    
    /**
     * Passed unchanged to CourseConversionWrapper for the import into the target course.
     */
    private final Object _cloneConfig;
    private final Id _srcCourseId;
    private final Id _tgtCourseId;
    private final Log _auditLog;
    private final CourseLmsIntegration _srcCourseLmsInt;
    private final CourseIntegrationManager _ciMgr;
    private final MigrationProvider _migrationProvider;

        
    public LmsCourseCopier(Id srcCourseId, Id tgtCourseId, Log auditLog, Object cloneConfig)
                throws PersistenceException {
        
        _cloneConfig = cloneConfig;
        _srcCourseId = srcCourseId;
        _tgtCourseId = tgtCourseId;
        _auditLog = auditLog;
        _ciMgr = CourseIntegrationManagerFactory.getInstance();

        // Look up the integration record of the source course for the copy.
        _srcCourseLmsInt = _ciMgr.getCourseIntegration(srcCourseId);
        
        if (_srcCourseLmsInt == null) {
            throw new KeyNotFoundException("Could not find CourseLmsIntegration for [" + _srcCourseId.toExternalString() + "].");
        }

        // A converted course is refused with a KeyNotFoundException, unlike the converter, which
        // returns silently in that case.
        if (_srcCourseLmsInt.isConverted()) {
            throw new KeyNotFoundException("Course [" + _srcCourseId.toExternalString() + "] has already been converted.");
        }
        
        // If this course is under conversion by a different process, refuse to proceed
        if (_srcCourseLmsInt.isInConversion()) {
            throw new KeyNotFoundException("Course [" + _srcCourseId.toExternalString() + "] is being converted by another thread.");
        }
        _migrationProvider = LmsProviderFactory.getMigrationProvider(_srcCourseLmsInt.getLmsIntegrationId());
    }

    public void execute()
        throws Exception
    {
        /*
         * If the source course is a child section of a parent course,
         * the parent course is exported instead.
         */
        CourseLmsIntegration courseToCopy = getParentCourseIntegration(_srcCourseLmsInt);
        
        // If there's no parent the source course itself is exported.
        if (null == courseToCopy)
            courseToCopy = _srcCourseLmsInt;

        // Get the content from the source LMS.
        CourseContentPackageXO conversionStream = _migrationProvider.exportCourse(courseToCopy);
        
        CourseConversionWrapper cWrapper = new CourseConversionWrapper();
        cWrapper.setCloneConfig(_cloneConfig);
        // Content goes into the target course id, not the source.
        cWrapper.execute(_tgtCourseId, conversionStream, _auditLog);
    }   

    private CourseLmsIntegration getParentCourseIntegration(CourseLmsIntegration courseIntegration)
            throws PersistenceException {
        
        CourseCourseManager ccMgr = CourseCourseManagerFactory.getInstance();
        CourseCourse parent = ccMgr.loadParent(courseIntegration.getCourseId());
        if (null != parent) {
            CourseIntegrationManager courseIntMgr = CourseIntegrationManagerFactory.getInstance();
            return courseIntMgr.getCourseIntegration(parent.getParentCourseId());
        } else
            return null;
    }

}
