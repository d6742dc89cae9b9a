package blackboard.data.course;

import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.KeyNotFoundException;

/**
 * A simple JavaBean to package the key Course Quota attributes <br>
 * <br>
 *
 * System limits are read from the system registry, using the community settings for
 * community courses and the course settings otherwise. The course size is read from the
 * course registry and defaults to 1024. A course-level limit is used only when its override
 * is set in the course registry and the course value is greater than 0.
 */
public class CourseQuota
{
    Course _course;
    
    protected CourseQuota(Course course)throws KeyNotFoundException
    {
        this._course = course;
        if (_course == null)
        {
            // A null course is reported as KeyNotFoundException rather than NullPointerException.
            throw new KeyNotFoundException(" Course cannot be found");
        }
        if (_course  != null)
        {
            // Community courses read the "C" registry keys and all other courses read the "F"
            // keys.
            _bIsOrg = ((_course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) ? true : false) ;
        }
        
        // Absolute limit is a stopper value
        _lSystemAbsoluteLimit = (_bIsOrg) ? Long.valueOf(SystemRegistryUtil.getString("Cquota_abs_limit", "-1")).longValue() : Long.valueOf(SystemRegistryUtil.getString("Fquota_abs_limit", "-1")).longValue();
        
        // Upload Limit is for the file upload instead of Course Size
        _lSystemUploadLimit = (_bIsOrg) ? Long.valueOf(SystemRegistryUtil.getString("Cquota_upload_limit", "-1")).longValue() : Long.valueOf(SystemRegistryUtil.getString("Fquota_upload_limit", "-1")).longValue();
          
        // Read once at construction, so later disk usage changes need a new instance.
        _lCurrentCourseSize = Long.valueOf(CourseRegistryUtil.getString(_course.getId(), "disk_usage", "1024")).longValue();
    }   
    
    /**
     * Static factory method to create the CourseQuota object
     * @param course The course whose Quota information is going to be encapsulated
     * @return CourseQuota
     * @throws KeyNotFoundException The course is null
     */
    public static CourseQuota createInstance(Course course)throws KeyNotFoundException
    {
        CourseQuota cq = new CourseQuota(course);
        return cq;        
    }
    
    /**
     * @return Course
     */
    public Course getCourse()
    {
        return this._course;
    }
    
    /**
     * Whether the system quota is to be enforced.
     * 
     * @return boolean 
     */
    public boolean getEnforceQuota()
    {
        // Only "Y", in any case, turns enforcement on; any other value or a missing key means off.
        String strUseSystemLimit = (_bIsOrg) ? SystemRegistryUtil.getString("Cquota_ind","N") : SystemRegistryUtil.getString("Fquota_ind","N");
        if("Y".equalsIgnoreCase(strUseSystemLimit))
            return true;
        return false;
    }
    
    /**
     * @return boolean 
     */
    public boolean getEnforceUploadLimit()
    {
        String strUseSystemLimit = (_bIsOrg) ? SystemRegistryUtil.getString("Cquota_upload_limit_ind","N") : SystemRegistryUtil.getString("Fquota_upload_limit_ind","N");
        if("Y".equalsIgnoreCase(strUseSystemLimit))
            return true;
        return false;
    }
    
    /**
     * @return the size of course determined by the registry record disk usage.
     */
    public long getCourseSize()
    {
         return _lCurrentCourseSize;   
    }
  
    /**
     * @return  the system level absolute limit
     */
    public long getSystemAbsoluteLimit()
    {
        return _lSystemAbsoluteLimit;
    }
    
   /**
    * @return The soft limit is a warning that a system-enforced quota has been breached. 
    *         The system can determine the size of the course and compare that to the quota's soft 
    *         limit to decide whether to provide a warning message to users.  
    */
    public long getSystemSoftLimit()
    {
        // Unlike the other system limits, this one is read from the registry again on each call.
        _lSystemSoftLimit = (_bIsOrg) ? Long.valueOf(SystemRegistryUtil.getString("Cquota_soft_limit", "-1")).longValue() : Long.valueOf(SystemRegistryUtil.getString("Fquota_soft_limit", "-1")).longValue();
        return _lSystemSoftLimit;    
    }
    
    /**
     * @return  the system absolute file upload limit
     */
    public long getSystemUploadLimit()
    {
        return _lSystemUploadLimit;
    }
    
    /**
     * Absolute Course Limit - convenience method
     * @return long
     */
    public long getCourseAbsoluteLimitRemainingSize()
    {
        long lValue = this.getCourseAbsoluteLimit() - this.getCourseSize();
        // Clamped at zero. With the -1 system default and size 1024, -1 - 1024 gives 0.
        return (lValue > 0) ? lValue : 0 ; 
                
    }
    
    /**
    * @return  the course level absolute limit. If it is not actually set, it reverts to
    *          the system's absolute limit.
    */
    public long getCourseAbsoluteLimit()
    {
        // If the override is set, use the course level
        boolean overrideTest = ("Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_override", "N")) && (getCourseAbsoluteLimitFromCourse() > 0)) ? true : false;  
        long courseLimit = getCourseAbsoluteLimitFromCourse();
        long systemLimit = getSystemAbsoluteLimit();
        return (overrideTest == true) ? courseLimit : systemLimit; 
    }
    
    /**
    * @return  the course level soft limit. If it is not actually set, it reverts to 
    * the system's softlimit. 
    */
    public long getCourseSoftLimit()
    {
        // Same rule as the absolute limit, using the quota_override flag and a positive course
        // soft limit.
        return ("Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_override", "N")) && (getCourseSoftLimitFromCourse() > 0)) ? getCourseSoftLimitFromCourse() : getSystemSoftLimit(); 
    }
    
    /**
    * @return courseLimit the course level limit for file upload size. 
    */
    public long getCourseUploadLimit()
    {
        // Upload limits have their own override flag, quota_upload_override.
        return ("Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_upload_override", "N")) && (getCourseUploadLimitFromCourse() > 0)) ? getCourseUploadLimitFromCourse() : getSystemUploadLimit(); 
    }
    // attributes
    boolean _bIsOrg = false;
    long _lSystemAbsoluteLimit = 0;
    long _lSystemSoftLimit = 0;
    long _lSystemUploadLimit = 0;
    /**
     * Overwritten in the constructor from disk_usage, which itself defaults to 1024.
     */
    long _lCurrentCourseSize = 1024;
    
    // private methods
    private long getCourseAbsoluteLimitFromCourse()
    {
        return  getCourse().getAbsoluteLimit();          
    }
    
    private long getCourseSoftLimitFromCourse()
    {
        return  getCourse().getSoftLimit();          
    }
    
    private long getCourseUploadLimitFromCourse()
    {
        return  getCourse().getUploadLimit();          
    }
}
