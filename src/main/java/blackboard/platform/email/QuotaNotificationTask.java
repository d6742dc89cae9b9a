package blackboard.platform.email;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Quota notification background task that sends the
 * instructors of courses e-mails related to quota statistics.
 * 
 */
public class QuotaNotificationTask extends VISpecificTimerTask implements
        SingletonOperation
{

    /**
     * SingletonManager serializes execution on this key across JVMs.
     */
    public static final String LOCK_ID = "bb.quota.notification";

    int _delayInterval;

    @Override
    public String getLockId()
    {
        return LOCK_ID;
    }

    @Override
    public void init(TaskDescriptor td)
    {
        super.init(td);

        // The task period from the descriptor, truncated to int, becomes the reported interval.
        _delayInterval = td.getPeriod().intValue();
    }

    @Override
    public int getInterval()
    {
        return _delayInterval;
    }

    @Override
    public void runTask()
    {
        // Make sure there is only one task from one JVM that running
        SingletonManager.execute(this);
    }

    /**
     * Every failure, including Errors, is logged and swallowed so the timer keeps running. A failure
     * on one course is logged and the remaining courses are still checked.
     */
    @Override
    public void execute() throws Exception
    {
        try
        {
            LogServiceFactory.getInstance().logInfo(
                    "Execution application task: { Notifying instructors of quota usage }");
            CourseDbLoader courseDbLoader = CourseDbLoader.Default
                    .getInstance();
            List<Course> courses = courseDbLoader.loadAllCourses();
            checkCourses(courses);
        }
        catch (Throwable t)
        {
            LogServiceFactory.getInstance().logError(
                    "Error in attempting to notify instructors of quota usage. ", t);
        }
    }

    /**
     * Compare all courses' disk usage information, send e-mails accordingly.
     * 
     * @param courses
     * @throws PersistenceException
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     * @throws ValidationException
     */
    protected static void checkCourses(List<Course> courses)
            throws PersistenceException, UnsupportedEncodingException,
            MessagingException, ValidationException
    {

        // Check if there are any system quota parameters set
        SystemRegistryEntryDbLoader sre = SystemRegistryEntryDbLoader.Default
                .getInstance();
        SystemRegistryEntry isSysQuotaRE = null;
        SystemRegistryEntry softRE = null;
        SystemRegistryEntry absRE = null;
        // -1 means "no limit". Both limits stay -1 unless system quota is enabled.
        long soft = -1;
        long abs = -1;
        try
        {
            isSysQuotaRE = sre.loadByKey("Fquota_ind");
            softRE = sre.loadByKey("Fquota_soft_limit");
            absRE = sre.loadByKey("Fquota_abs_limit");
            if ("Y".equalsIgnoreCase(isSysQuotaRE.getValue()))
            {
                // A value that is not a number throws NumberFormatException. The catch below does
                // not handle it, so the exception escapes to execute.
                soft = Long.valueOf(softRE.getValue());
                abs = Long.valueOf(absRE.getValue());
            }

        }
        catch (KeyNotFoundException kne)
        {
            // If any one of the three keys is missing, both limits are disabled, even when the
            // others were loaded.
            soft = -1;
            abs = -1;
        }

        String softwareTitle = LicenseManagerFactory.getInstance()
                .getProductName();

        CourseRegistryEntryDbLoader cre = CourseRegistryEntryDbLoader.Default
                .getInstance();

        for (Course c : courses)
        {
            try
            {
                checkCourse(softwareTitle, c, cre, soft, abs);
            }
            catch (Exception e)
            {
                LogServiceFactory.getInstance().logError(
                        "Error in attempting to notify instructors of quota usage for course "
                                + c.getCourseId(), e);
            }
        }
    }

    /**
     * Checks to see the disk usage information of a course, and send out e-mail
     * notifications if neccessary
     * 
     * @param softwareTitle
     * @param c
     * @param cre
     * @param soft
     * @param abs
     * @throws KeyNotFoundException
     * @throws PersistenceException
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     * @throws ValidationException
     */
    protected static void checkCourse(String softwareTitle, Course c,
            CourseRegistryEntryDbLoader cre, long soft, long abs)
            throws KeyNotFoundException, PersistenceException,
            UnsupportedEncodingException, MessagingException,
            ValidationException
    {
        // Course-level override flag. A missing key means the system limits apply.
        boolean isQuotaOverride = false;
        try
        {
            CourseRegistryEntry isQuotaOverrideRE = cre.loadByKeyAndCourseId(
                    "quota_override", c.getId());
            if ("Y".equalsIgnoreCase(isQuotaOverrideRE.getValue()))
            {
                isQuotaOverride = true;
            }
        }
        catch (KeyNotFoundException k)
        {
            // this is fine, no quota override parameters
        }
        // Get the usage information
        long diskUsage = 0;
        try
        {
            // A missing key leaves usage at 0, which skips the course.
            CourseRegistryEntry diskUsageRE = cre.loadByKeyAndCourseId(
                    "disk_usage", c.getId());
            diskUsage = Long.valueOf(diskUsageRE.getValue());
        }
        catch (KeyNotFoundException k)
        {
            // no disk usage recorded, usage stays 0
        }

        /*
         * Just do an extra check to make sure everything's in place before
         * creating an email message.
         */
        if (diskUsage > 0)
        {
            if (isQuotaOverride)
            {
                // Overrides the default set at system level.
                soft = c.getSoftLimit();
                abs = c.getAbsoluteLimit();
            }

            // Instructors are loaded only when at least one limit is active.
            if (soft > -1 || abs > -1)
            {
                List<UserEmailView> users = EmailUserLoaderUtil
                        .loadInstructorsByCourseId(c.getId());
                // Each notice is sent only when its own limit is active.
                if (soft > -1 || abs > -1)
                {
                    boolean isEmailSent = false;
                    // At most one email per course per run: the absolute notice wins, and the soft
                    // notice goes only if the absolute one was not sent. For example, with
                    // soft=100, abs=200 and usage=250, only "abs" is sent.
                    if (abs > -1 && diskUsage > abs)
                    {
                        sendEmail(softwareTitle, c, users, diskUsage, abs,
                                "abs");
                        isEmailSent = true;
                    }
                    if (soft > -1 && diskUsage > soft && !isEmailSent)
                    {
                        sendEmail(softwareTitle, c, users, diskUsage, soft,
                                "soft");
                    }
                }
            }
        }
    }

    /**
     * Generates e-mail subject and message for quota notification mails
     * 
     * @param softwareTitle
     * @param course
     * @param users
     * @param diskUsage
     * @param quota
     * @param quotaType
     * @throws PersistenceException
     * @throws UnsupportedEncodingException
     * @throws MessagingException
     * @throws ValidationException
     */
    protected static void sendEmail(String softwareTitle, Course course,
            List<UserEmailView> users, long diskUsage, long quota,
            String quotaType) throws PersistenceException,
            UnsupportedEncodingException, MessagingException,
            ValidationException
    {

        // Message keys vary by service level (course or org) and, for the body, by quota type (abs
        // or soft).
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
                "ccwizard");

        String serviceLevel = "course";
        if (course.getServiceLevelType().equals(
                Course.ServiceLevel.COMMUNITY))
        {
            serviceLevel = "org";
        }

        String subKey = "quota.email.subject." + serviceLevel;
        String msgKey = "quota.email.message." + serviceLevel + "." + quotaType;

        // Get these in KB
        diskUsage = diskUsage / 1024;
        quota = quota / 1024;

        // create the subject
        String subject = bundle.getString(subKey, course.getCourseId()
                );

        // create the message
        String message = bundle.getString(msgKey, softwareTitle, course
                .getCourseId(), String.valueOf(diskUsage), String
                .valueOf(quota));

        // send the message
        BbMail b = BbMailManagerFactory.getInstance().createMessage();

        // sender is the designated System Administrator address
        InternetAddress admin = EmailUserLoaderUtil
                .loadSystemAdminDesignateInternetAddress();
        // If the designated admin address fails to load, the exception stops the whole run.
        b.setFrom(admin);
        b.addToUsers(users);
        b.setSubject(subject);
        b.setBody(message);
        b.send();
    }
}
