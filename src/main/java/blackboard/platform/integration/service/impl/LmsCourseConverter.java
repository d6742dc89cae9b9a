package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.service.CourseIntegrationManager;
import blackboard.platform.integration.service.CourseIntegrationManagerEx.CourseConversionOption;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The LmsCourseConverter executes the course conversion process.
 * 
 */
public class LmsCourseConverter  {
    /**
     * Set in init and read by the conversion steps; each execute call overwrites it, so one
     * instance runs only one conversion at a time.
     */
    protected Id _courseId;
    private Course _course;
    private Log _auditLog;
    private CourseLmsIntegration _courseLmsInt;
    private CourseIntegrationManager _ciMgr;
    private MigrationProvider _migrationProvider;
    private CourseCourseManager _ccMgr;
    private CourseConversionOption[] _options;            
    private boolean _handleEpack;
    private boolean _handleXlist;
    /**
     * Defaults to true, so the course is moved to the integrated data source unless KeepDataSource
     * is passed.
     */
    private boolean _changeDataSource = true;
    private boolean _skipContent;
    /**
     * When set by the AlreadyMarkedInConversion option, init skips the in-conversion check,
     * because the caller has already set the flag itself.
     */
    private boolean _alreadyMarkedInConversion = false;
    private List<CourseCourse> _childCourses;
    
    /*
     * Loads the integration state for the course and applies the options.
     * Returns false if the course has already been converted, in which case
     * there is nothing left to do.
     */
    private boolean init(Id courseId, Log auditLog, CourseConversionOption... options) throws PersistenceException {
        
        /*
         * A course that is already in conversion by another thread is rejected,
         * unless the caller states that it has already been marked as in conversion.
         */
        _courseId = courseId;
        _auditLog = auditLog;        
        _options = options;
        _ciMgr = CourseIntegrationManagerFactory.getInstance();
        _courseLmsInt = _ciMgr.getCourseIntegration(courseId);
        if (_courseLmsInt == null) {
            throw new KeyNotFoundException("Could not find CourseLmsIntegration for [" + _courseId.toExternalString() + "].");
        }

        // if this course has already been converted silently return from executing
        if (_courseLmsInt.isConverted()) {
            _auditLog.logAudit("Course [" + _courseId.toExternalString() + "] has already been converted.");
            return false;
        }
        
        // Apply the requested conversion options
        parseOptions();

        // If this course is under conversion by a different process, refuse to proceed
        if (!_alreadyMarkedInConversion && _courseLmsInt.isInConversion()) {
            // This must come after parseOptions, because the in-conversion check depends on the
            // AlreadyMarkedInConversion option.
            throw new KeyNotFoundException("Course [" + _courseId.toExternalString() + "] is being converted by another thread.");
        }
        _migrationProvider = LmsProviderFactory.getMigrationProvider(_courseLmsInt.getLmsIntegrationId());
        _ccMgr = CourseCourseManagerFactory.getInstance();
        // Loaded ignoring row status so that a disabled course still loads, and validateConversion
        // can then reject it with a logged reason.
        _course = CourseDbLoaderEx.Default_2.getInstance().loadByIdIgnoreRowStatus(_courseId);
        // The child list is loaded once here and reused by both flag updates, so sections linked
        // during the run are not marked.
        _childCourses = getChildCourseList();
        return true;
    }
/**
 * Normal entry point. 
 * @param courseId
 * @param auditLog
 * @param options
 * @throws Exception
 */
    public void execute(Id courseId, Log auditLog, CourseConversionOption... options)
                    throws Exception
    {
        // A false result means the course is already converted, so nothing was changed and the
        // flags are left as they are.
        if (!init(courseId,auditLog,options))
            return;
        // Mark the course as under conversion
        markCourseConversionInProgress();

        /* 
         * If anything goes wrong during the conversion process roll back
         * to the pre-conversion state and rethrow the exception
         */
        boolean conversionSucceeded = false;
        // The flag has been set before this point, so every exit path must clear it, including a
        // validation failure; the finally block does that.
        try {
            if (!validateConversion())
                throw new PersistenceException("Course conversion request failed.  Invalid options provided for operation.");
            
            performCourseImport();
            prepareIntegratedDataSource();
            // This is only reached when both import and data source binding complete, so a partial
            // run is recorded as not converted.
            conversionSucceeded = true;
        }
        catch(Exception e) {
            _auditLog.logError("Unexpected exception encountered, rolling back conversion", e);
            undoConversion();
            // The original exception is rethrown after rollback, and the finally block still
            // clears the in-conversion flag.
            throw e;
        }                
        
        finally {
            // This runs on success and on failure; with false it clears the in-conversion flag and
            // records converted as false.
            markCourseConversionFinished(conversionSucceeded);            
        }

    }
    
    private void parseOptions() {
        // Null entries in the options array are ignored. Repeated options are harmless because
        // each one only sets a flag.
        _handleEpack = false;
        _handleXlist = false;
        _changeDataSource = true;
        _skipContent = false;
        _alreadyMarkedInConversion = false;
        for(CourseConversionOption option : _options)
            if (null == option)
                continue;
            else
                switch(option) {
                case ConvertEpack:
                    _handleEpack = true;
                    break;
                case ConvertXlist:
                    _handleXlist = true;
                    break;
                case KeepDataSource:
                    _changeDataSource = false;
                    break;
                case SkipContent:
                    _skipContent = true;
                    break;
                case AlreadyMarkedInConversion:
                    _alreadyMarkedInConversion = true;
                    break;
                default:
                    break;
                }
    }
    
    /*
     * Does a bunch of checks and returns a boolean saying whether
     * or not this course can be converted for this type of course offering.  Caller
     * is responsible for doing whatever is necessary on failure.
     */
    private boolean validateConversion() throws PersistenceException {
        
        // Skip disabled courses
        if (_course.getBbAttributes().getInteger("RowStatus") != 0) {
            _auditLog.logError("Conversion request for course with sourcedid "
                            + _courseLmsInt.getSourcedidId()
                            + " ignored because course is disabled.");
            return false;
        }
        
        // Filter ePacks if not desired.
        if (!_handleEpack && getMigrationProvider().isPublisherCourse(_courseLmsInt)) {
            _auditLog.logError("Conversion request for course with sourcedid "
                            + _courseLmsInt.getSourcedidId()
                            + " ignored because ePack conversion has not been enabled.");
            return false;
        }
        
        // Filter cross listed courses if not desired.
        if (!_handleXlist && getCourseCourseManager().isCourseCrossListed(_courseId)) {
            _auditLog.logError("Conversion request for course with sourcedid "
                            + _courseLmsInt.getSourcedidId()
                            + " ignored because cross-listed conversion has not been enabled.");
            return false;
        }
        return true;
    }
/**
 * Simply imports a content pack and does nothing more. 
 * @throws Exception
 */
    protected void performCourseImport()
        throws Exception
    {
        // With SkipContent no content is fetched from the source LMS, but the flags and data
        // source are still updated.
        if (_skipContent)
            return;
        // Get the content from the source LMS.
        CourseContentPackageXO conversionStream = getMigrationProvider().convertCourse(_courseLmsInt);
        CourseConversionWrapper cWrapper = new CourseConversionWrapper();
        cWrapper.execute(_courseId,conversionStream,_auditLog);        
    }
    
/**
 * Mark the course as being under conversion 
 */
    private void markCourseConversionInProgress() {
        setConversionFlagsForCourse(true,false);
    }
/**
 * Clear the in-conversion flag and, on success, record the sourcedid source
 * on the course and its child sections
 * @param conversionSucceeded
 * @throws PersistenceException
 * @throws ValidationException
 */
    private void markCourseConversionFinished(boolean conversionSucceeded) throws PersistenceException, ValidationException {               
        // Flags are saved first so the in-conversion state is cleared even if the attribute
        // updates below throw.
        setConversionFlagsForCourse(false,conversionSucceeded);
        if (!conversionSucceeded)
            return;

        CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
        CourseDbLoaderImpl courseLoader = (CourseDbLoaderImpl)CourseDbLoader.Default.getInstance();
        // The course is reloaded here instead of reusing _course, so the persist writes the latest
        // row state.
        Course crs = courseLoader.loadByIdIgnoreRowStatus(_courseLmsInt.getCourseId());
        crs.getBbAttributes().setString("SourcedidSource", _courseLmsInt.getSourcedidSource());
        coursePersister.persist(crs);
        // Now do the same to all its child sections, if any
        for (CourseCourse cc : _childCourses) {
            CourseLmsIntegration courseLmsInt = _ciMgr.getCourseIntegration(cc.getChildCourseId());
            if (courseLmsInt == null) {
                _auditLog.logError("Could not locate CourseLmsIntegration record for " + cc.getChildCourseId());
                // A missing child record is logged and skipped so the parent and the other
                // sections are still updated.
                continue;
            }
            Course child = courseLoader.loadByIdIgnoreRowStatus(courseLmsInt.getCourseId());
            child.getBbAttributes().setString("SourcedidSource",courseLmsInt.getSourcedidSource());
            // Child sections get RowStatus 2, which fails the RowStatus 0 check in
            // validateConversion if they are later requested.
            child.getBbAttributes().setInteger("RowStatus", 2);
            coursePersister.persist(child);
        }
    }
/**
 * Mark the course conversion flags as specified. 
 * @param inConversion
 * @param converted
 */
    private void setConversionFlagsForCourse(boolean inConversion, boolean converted) {
        _courseLmsInt.setInConversion(inConversion);
        _courseLmsInt.setConverted(converted);
        _ciMgr.saveCourseIntegration(_courseLmsInt);
        // Mark the integration objects for all its child sections
        for (CourseCourse cc : _childCourses) {
            CourseLmsIntegration courseLmsInt = _ciMgr.getCourseIntegration(cc.getChildCourseId());
            if (courseLmsInt == null) {
                _auditLog.logError("Could not locate CourseLmsIntegration record for " + cc.getChildCourseId());
                continue;
            }
            // Children follow the parent's in-conversion and converted flags.
            courseLmsInt.setInConversion(inConversion);
            courseLmsInt.setConverted(converted);
            _ciMgr.saveCourseIntegration(courseLmsInt);
        }
    }
/**
 * Get all the child courses for this course offering
 * @return
 * @throws PersistenceException
 */
    private List<CourseCourse> getChildCourseList() throws PersistenceException {
        try {
            return CourseCourseDbLoader.Default.getInstance().loadByParentId(_courseLmsInt.getCourseId());
        } catch (KeyNotFoundException knf) {
            // A parent with no child sections is treated as an empty list rather than an error.
            return new ArrayList<CourseCourse>();
        }
    }        
/**
 * Bind the course to an integrated data source and domain in Blackboard
 * @throws PersistenceException
 */
    private void prepareIntegratedDataSource() throws PersistenceException {
        if (!_changeDataSource)
            return;
        
        try {
            Course course = CourseDbLoader.Default.getInstance().loadById(_courseId);
            String dataSrcKey = _courseLmsInt.getSourcedidSource();
            // The course's sourcedid source is used as the batch uid, so every course from one
            // source shares a single data source.
            Id dataSrcId = DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(dataSrcKey);
            course.setDataSourceId(dataSrcId);
            CourseDbPersister.Default.getInstance().persist(course);
            
            LmsIntegration lmsInt = LmsIntegrationManagerFactory.getInstance().getIntegrationById(_courseLmsInt.getLmsIntegrationId());
            DomainManager domainMgr = DomainManagerFactory.getInstance();
            Domain domain = domainMgr.getDomainByBatchUid(lmsInt.getInstitutionGlcid());
            if (null != domain) {
                domain.getCourseCollection().addCourse(course.getCourseId());
                domain.getCourseCollection().setCheckList(true);
                domainMgr.saveDomain(domain);
            } else {
                // A missing domain only produces a warning; the data source change above stays and
                // the conversion still succeeds.
                _auditLog.logWarning("Could not find domain with batch_uid" + lmsInt.getInstitutionGlcid());
            }
            
        } catch (ValidationException ve) {
            // The exception is wrapped so the method only declares PersistenceException, which
            // execute's rollback handler catches.
            throw new PersistenceException(ve);
        }
        
    }
/**
 * If anything goes wrong during conversion, roll back
 */
    private void undoConversion() {
        /*
         * This function is called during an exception handler. Don't propagate
         * exceptions from here rather catch them and output them to the default log.
         */
        try {
            // Throwable is caught so that a rollback failure cannot hide the exception that
            // execute rethrows.
            getMigrationProvider().undoCourseConversion(_courseLmsInt);
         } catch(Throwable t) {
            LogServiceFactory.getInstance().getDefaultLog().logError("undoconversion failed",t);
        }
    }


    protected MigrationProvider getMigrationProvider() {
        return _migrationProvider;
    }

    protected CourseCourseManager getCourseCourseManager() {
        return _ccMgr;
    }
}
