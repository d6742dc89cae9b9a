/*
 * Runs persisted queue tasks on a pool of background worker threads, one per configured concurrent
 * task. serviceInit reads the thread count, sleep timing and machine name. serviceStartup must run
 * after it: it takes a snapshot of the virtual installations, resets this node's orphaned RUNNING
 * and ASSIGNED tasks, and then starts the workers. Each worker asks every installation, through
 * the get_next_task stored procedure, for a task for this node. It loads the operation class the
 * task names, executes it, stores the status and results or deletes the task, and e-mails the
 * initiator, sleeping a randomized interval whenever no task is found.
 */
package blackboard.platform.queue;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Implements a CorePlatformService for managing a queue of processing tasks.
 * Implementers of queue tasks provide the implementation classes of the
 * blackboard.platform.queue.QueuedOperation interface which is handed to the
 * QueuedTaskManager to be set to work as a queue task.
 * @see blackboard.platform.queue.QueuedOperation
 */
public class QueuedTaskManager implements CorePlatformService, SingletonService
{
	/**
	 * Worker thread count; Math.abs turns a negative setting positive, and zero starts no workers.
	 */
	private int    _nTasks = 1;
	/**
	 * Base pause in milliseconds after a poll finds no task; getSleepInterval adds a random extra
	 * below _nSleepVariation.
	 */
	private int    _nSleepInterval = 30000;
	/**
	 * Exclusive upper bound for the random extra pause; serviceInit keeps it at least 1 because
	 * Random.nextInt rejects a zero bound.
	 */
	private int    _nSleepVariation = 60000;
	/**
	 * This node's name, stamped on new tasks by addTask and passed to get_next_task and to startup
	 * recovery; null when the property is absent.
	 */
	private String _strMachineName = null;

	/**
	 * Workers created in serviceStartup; serviceShutdown interrupts each one.
	 */
	private ArrayList<WorkerThread> _listThreads = null;
	/**
	 * Installations captured once at startup and polled in this order by every worker.
	 */
	private List<VirtualInstallation> _listVIs = null;
	private ContextManager _ctxMgr = null;
	private LogService _logService = null;

/*
 * Configuration Parameter Constants
 */
	private static final String NUM_CONCURRENT_TASKS =
		"blackboard.service.queuedtaskmanager.param.num-concurrent-tasks";

	private static final int DEFAULT_NUM_CONCURRENT_TASKS = 1;

	private static final String THREAD_SLEEP_INTERVAL
		= "blackboard.service.queuedtaskmanager.param.thread-sleep-interval";

	private static final int DEFAULT_THREAD_SLEEP_INTERVAL = 30000;

	private static final String THREAD_SLEEP_VARIATION
		= "blackboard.service.queuedtaskmanager.param.thread-sleep-variation";

	private static final int DEFAULT_THREAD_SLEEP_VARIATION = 60000;

	@Override
    public void serviceInit(ConfigurationService config)
	{
		// A value that fails to parse leaves the field at its initial default.
		try {
			_nTasks =
				Math.abs(Integer.parseInt(
					config.getBbProperty
						(NUM_CONCURRENT_TASKS
						,Integer.toString(DEFAULT_NUM_CONCURRENT_TASKS)
						).trim()));
		} catch (NumberFormatException ne) {}

		try {
			_nSleepInterval =
				Math.abs(Integer.parseInt(
					config.getBbProperty
						(THREAD_SLEEP_INTERVAL
						,Integer.toString(DEFAULT_THREAD_SLEEP_INTERVAL)
						).trim()));
		} catch (NumberFormatException ne) {}

		try {
			// Example: a setting of 0 becomes max(1, 0) = 1, so each pause equals the base
			// interval exactly.
			_nSleepVariation =
				Math.max(1, Math.abs(Integer.parseInt(
					config.getBbProperty
						(THREAD_SLEEP_VARIATION
						,Integer.toString(DEFAULT_THREAD_SLEEP_VARIATION)
						).trim())));
		} catch (NumberFormatException ne) {}

		_strMachineName = config.getBbProperty("bbconfig.appserver.machinename", null);
	}//serviceInit(ConfigurationService)

	@Override
    public Class<?> getServiceInterface()
	{
		return (QueuedTaskManager.class);
	}//getServiceInterface()

	@Override
    public void serviceShutdown()
	{
		// Interruption only sets a flag or wakes a sleep; a worker busy in processTask ends only
		// after it returns to the loop check.
		if (_listThreads != null) for (int i=0; i<_listThreads.size(); ++i)
			_listThreads.get(i).interrupt();
	}//serviceShutdown()


	@Override
    public void serviceStartup() throws BbServiceException
	{
		// These must be set before recovery and the workers run, since both use them.
		_ctxMgr = ContextManagerFactory.getInstance();
		_logService = LogServiceFactory.getInstance();

		VirtualInstallationManager viMgr =
			VirtualInstallationManagerFactory.getInstance();
		_listVIs = viMgr.getAllVirtualInstallations();

		// Reinitialize orphaned tasks, if any.
		markXAsY(QueueTask.Status.RUNNING, QueueTask.Status.INCOMPLETE);
		// ASSIGNED is not a final status, so these tasks get no end date or notification and
		// simply become eligible again; RUNNING tasks above become INCOMPLETE and their users are
		// notified.
		markXAsY(QueueTask.Status.ASSIGNED, QueueTask.Status.WAITING);

		// Start up the worker threads.
		_listThreads = new ArrayList<WorkerThread>(_nTasks);
		for (int i=0; i<_nTasks; ++i)
		{
			// Numbers are 1-based and feed both the thread name and its random seed.
			WorkerThread worker = new WorkerThread(i + 1);

			_listThreads.add(worker);
			worker.start();
		}//for
	}//serviceStartup()

	/**
	 * Marks the task WAITING and tags it with this node's name before persisting; persistence and
	 * validation failures go to the caller.
	 */
	public void addTask(QueueTask task)
		throws PersistenceException, ValidationException
	{
		task.setStatus(QueueTask.Status.WAITING);
		task.setEntryNode(_strMachineName);

		QueueTaskDbPersister persister = QueueTaskDbPersister.Default.getInstance();
		persister.persist(task);
	}//addTask(QueueTask task)

	/**
	 * Returns the first task found, checking installations in list order, so earlier ones are
	 * served first on each poll; a failing installation is logged and skipped, and null means none
	 * had work.
	 */
	private InternalQueueTask getNextTask()
	{
		BbPersistenceManager bbPm = null;

		for (VirtualInstallation vInst : _listVIs)
		{
			try
			{
			    bbPm = BbPersistenceManager.getInstance(vInst);
			    GetNextTaskQuery query = new GetNextTaskQuery();
				bbPm.runDbQuery(query);
				// An unset id means the procedure found no task in this installation.
				if ((query.getTaskId() != null) && query.getTaskId().isSet())
				{
					QueueTaskDbLoader loader = (QueueTaskDbLoader)
						bbPm.getLoader("QueueTaskDbLoader");

					return (new InternalQueueTask(vInst, loader.loadById(query.getTaskId())));
				}//if
			}
			catch (Exception ex)
			{
				_logService.logError("Failure occurred trying to retrieve next queued task.", ex);
			}//try/catch
		}//for

		return (null);
	}//getNextTask()

	private void processTask(InternalQueueTask intTask)
	{
		QueueTaskDbPersister persister = null;
		try
		{
			// Runs the operation under the task's installation and initiator; if this setup fails
			// the task is left untouched.
			ContextImpl ctx = (ContextImpl)_ctxMgr.setContext(intTask._vInst);
			ctx.setUserId(intTask._task.getInitiatorUserId());

			persister = QueueTaskDbPersister.Default.getInstance();
		}
		catch (Exception ex)
		{
			_logService.logError("Failure occurred trying to process a queued task.", ex);
			return;
		}//try/catch

		QueueTask task  = intTask._task;
		QueuedOperation op = null;
		try
		{
			// RUNNING is persisted before the operation is built, so a task cut off by a server
			// stop is found by startup recovery.
			task.setStatus( QueueTask.Status.RUNNING );
			task.setStartDate(Calendar.getInstance());
			persister.persist(task);

			op = getQueuedOperation(task);
			String strResults = op.execute();

			// A deleted task keeps no status or results and its user gets no e-mail.
			if (op.isDeleteTaskImmediately())
				persister.deleteById(task.getId());
			else
			{
				// The final status is whatever the operation reports; BaseQueuedOperation reports
				// DEFAULT unless setStatus was called.
				task.setStatus( op.getStatus() );
				task.setEndDate(Calendar.getInstance());
				task.setResults(strResults);
				persister.persist(task);

				notifyUser(intTask, op);
			}//if/else
		}
		catch (Exception ex)
		{
			// Any failure in loading, executing or persisting becomes COMPLETE_ERRORS, with the
			// stack trace stored as the results.
			StringWriter sw = new StringWriter();
			PrintWriter  pw = new PrintWriter(sw);

			pw.println("An error occurred during process execution.");
			ex.printStackTrace(pw);

			task.setStatus( QueueTask.Status.COMPLETE_ERRORS );
			task.setEndDate(Calendar.getInstance());
			task.setResults(sw.toString());

			try
			{
				persister.persist(task);
			}
			catch (Exception pe)
			{
				// Without a stored failure status no e-mail is sent.
				_logService.logWarning("Unable to update queued task to reflect failed status.", pe);
				return;
			}//try/catch

			// op is null when the failure came while building the operation, and then there is no
			// source for the e-mail subject and detail.
			if (op != null)
				notifyUser(intTask, op);
		}
		finally
		{
			// Releases the context set at the start on every path after the setup block succeeded.
			_ctxMgr.releaseContext();
		}//try/catch/finally
	}//processTask(InternalQueueTask intTask)

	/**
	 * Loads the task type's implementation class through the thread's context class loader, needs
	 * a no-argument constructor, and calls init before handing it back.
	 */
	private QueuedOperation getQueuedOperation(QueueTask task)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Thread         t = Thread.currentThread();
		ClassLoader   cl = t.getContextClassLoader();
		Class<?>     qco = cl.loadClass(task.getType().getImplClass());
		QueuedOperation op = (QueuedOperation)qco.newInstance();
		op.init(task);
		return(op);
	}//getQueuedOperation(QueueTask task)

	private void markXAsY(QueueTask.Status x, QueueTask.Status y)
	{
		BbPersistenceManager    bbPm  = null;
		VirtualInstallation     vInst = null;
		QueueTaskDbLoader      loader = null;
		QueueTaskDbPersister persister = null;
		// Only COMPLETE and INCOMPLETE count as final; those tasks get an end date, a results
		// message and a notification.
		boolean                bIsFinal = ((y==QueueTask.Status.COMPLETE) || (y==QueueTask.Status.INCOMPLETE));

		Iterator<VirtualInstallation> i = _listVIs.iterator();
		while (i.hasNext())
		{
			try
			{
				vInst = i.next();
			    bbPm = BbPersistenceManager.getInstance(vInst);
			    loader = (QueueTaskDbLoader)bbPm.getLoader("QueueTaskDbLoader");
			    persister = (QueueTaskDbPersister)bbPm.getPersister("QueueTaskDbPersister");

			    // Limited to tasks stamped with this node's name, so other nodes' tasks are left
			    // alone.
			    List<QueueTask> list = loader.loadByEntryNodeAndStatus(_strMachineName, x);
			    for (QueueTask task : list)
			    {
			    	task.setStatus(y);
			    	if (bIsFinal)
			    	{
			    		task.setEndDate(Calendar.getInstance());
			    		task.setResults("platform|platform.queuetask.msg.incomplete");
			    	}//if

			    	// A failure on one task is logged and the loop moves to the next; a failure
			    	// loading an installation skips that installation.
			    	try
			    	{
				    	persister.persist(task);

						// A fresh operation instance is created only to supply the e-mail summary
						// and detail; if that fails the status change is already stored.
						if (bIsFinal)
							notifyUser(new InternalQueueTask(
									vInst, task), getQueuedOperation(task));
			    	}
			    	catch (Exception ex)
			    	{
			    		_logService.logError("Unable to update queued task from "
			    				+ x.name() + " to " + y.name() + ".", ex);
			    	}//try/catch
			    }//for
			}
			catch (Exception ex)
			{
				_logService.logError("Unable to perform markXasY processing.", ex);
			}//try/catch
		}//while(VI)
	}//markXAsY(QueueTask.Status, QueueTask.Status)

	/**
	 * Convenience shortcut to build localized string messages.
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the localized message.
	 * @param strBundle The name of the localized message bundle to extract
	 * string from.
	 * @param strKey The extracted string identifier.
	 * @return The localized string.
	 */
	protected static String buildString(String strLocale, String strBundle, String strKey)
	{
		return
			(BundleManagerFactory.getInstance()
				.getBundle(strBundle, strLocale).getString(strKey));
	}//buildString(String strLocale, String strBundle, String strKey)

	/**
	 * Convenience shortcut to build localized string messages.
	 * @param strLocale The locale identifier to use to determine the language
	 * to use for the localized message.
	 * @param strBundle The name of the localized message bundle to extract
	 * string from.
	 * @param strKey The extracted string identifier.
	 * @param objArrayArgs An array of the arguments to be inserted into the
	 * identified localized string.
	 * @return The localized string.
	 */
	protected static String buildString(String strLocale, String strBundle, String strKey, Object[] objArrayArgs)
	{
		return
			(BundleManagerFactory.getInstance()
				.getBundle(strBundle, strLocale).getString(strKey, objArrayArgs));
	}//buildString(String strLocale, String strBundle, String strKey, Object[] objArrayArgs)

	/**
	 * Sends nothing when the task has no initiator or the initiator has no e-mail address; every
	 * failure is logged as a warning and never thrown.
	 */
	private void notifyUser(InternalQueueTask intTask, QueuedOperation op)
	{
        User  user = null;
        User admin = null;
        String strEmail = null;
        QueueTask task = null;
        String szTitle = null;
        try
        {
        	BbPersistenceManager bbPm =
				BbPersistenceManager.getInstance(intTask._vInst);
        	UserDbLoader loader = (UserDbLoader)bbPm.getLoader("UserDbLoader");
        	task = intTask._task;
        	szTitle = task.getTitle();

        	if (!task.getInitiatorUserId().isSet())
        	{
        		_logService.logInfo("Skipping notification: no user associated with task: " + szTitle);
        		return;
        	}//if

			user  = loader.loadById(task.getInitiatorUserId());
			// The sender is the user whose id is generated from the number 1 in this installation.
			admin = loader.loadById(bbPm.generateId(User.DATA_TYPE, 1));
			strEmail = user.getEmailAddress();

			_logService.logInfo("Getting email address to send notification to userx: " + szTitle + " address: " + strEmail);


			// Leave if no email address.
			if ((strEmail == null) || (strEmail.length() == 0))
				return;
        }
        catch (Exception loadEx)
        {
        	_logService.logWarning("Failed to retrieve user email address for notification.", loadEx);
        	return;
        }//try/catch

		StringWriter       buffer = null;
		PrintWriter    messageBody = null;

        try
        {
        	// The recipient's locale drives the subject, the body lines and the results text.
        	String      locale = user.getLocale();
        	BbMail         bbmail = BbMailManagerFactory.getInstance().createMessage();
        	String         name = null;

            bbmail.setFrom(admin);
            bbmail.addTo(strEmail);
            bbmail.setSubject(op.getStatusSummary(locale));

            // The name is formatted with the locale the LocaleManager returns, not with the
            // recipient's locale.
            name = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);

            buffer = new StringWriter();
    		messageBody = new PrintWriter(buffer);

    		messageBody.println(buildString(locale, "platform", "platform.queuetask.notify.to", new Object[]{name}));
            messageBody.println();
            messageBody.println(op.getStatusDetail(locale));
            messageBody.println();
            messageBody.println(buildString(locale, "platform", "platform.queuetask.notify.results"));
            messageBody.println();
            messageBody.println(LocalizationUtil.getEmbeddedBundleString(task.getPersistentResults(), locale));

            bbmail.setBody(buffer.toString());

            bbmail.doNotBccSender();
			bbmail.send();
        }
        catch (Exception ioe)
        {
        	_logService.logWarning("Unable to send email notification to user.", ioe);
        }//try/catch
	}//notifyUser(InternalQueueTask intTask, QueuedOperation op)

	/**
	 * Calls get_next_task with this node's name and reads back one task key; inner so it can read
	 * _strMachineName.
	 */
	private class GetNextTaskQuery
		extends StoredProcedureQuery
	{
		/**
		 * Stays UNSET_ID unless a result is processed, which getNextTask reads as no task.
		 */
		private Id _id = Id.UNSET_ID;

		public GetNextTaskQuery() {
			super("get_next_task");

			addInputParameter("node_name");
			addOutputParameter("pk1");
		}//GetNextTaskQuery()

		@Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
		{
			DbUtil.setString(stmt, getColumnPosition("node_name"), _strMachineName);

			// The output parameter is registered only in call mode; in result-set mode pk1 is read
			// from a column instead.
			if (!getUseResultSet()) {
				stmt.registerOutParameter(getColumnPosition("pk1"), java.sql.Types.INTEGER);
			}//if
		}//marshallParams(CallableStatement)

		@Override
        public void processResults(CallableStatement stmt) throws SQLException
		{
			_id = Bb5Util.unmarshallId(
				stmt, getColumnPosition("pk1"), QueueTask.DATA_TYPE,
				getContainer());
		}//processResults(CallableStatement)

		@Override
        public void processResults(ResultSet rst) throws SQLException
		{
			_id = Bb5Util.unmarshallId(
				rst, "pk1", QueueTask.DATA_TYPE,
				getContainer());
		}//processResults(ResultSet)

		public Id getTaskId() { return(_id); }
	}//GetNextTaskQuery

	private class WorkerThread
		extends Thread
	{
		private int     _nThreadNum = 1;
		private Random    _random = null;

		public WorkerThread(int nThreadNum)
		{
			super("QueuedTaskManager Worker Thread #" + nThreadNum);
			_nThreadNum = nThreadNum;
			// Multiplying by the thread number gives threads created in the same millisecond
			// different seeds; thread 1 is seeded with the time itself.
			_random = new Random(System.currentTimeMillis() * _nThreadNum);
		}//QueuedTaskManager::WorkerThread::WorkerThread()

		@Override
        public void run()
		{
			try
			{
				// Polls again straight away after a task, so a busy queue is drained without
				// pauses.
				while (!isInterrupted())
				{
					InternalQueueTask task = getNextTask();
					if (task != null)
						processTask(task);
					else
						sleep(getSleepInterval());
				}//while
			}
			catch (InterruptedException ie) { }
		}//run()

		private int getSleepInterval()
		{
			// With the defaults, 30000 plus a value from 0 to 59999 gives a pause between 30 and
			// just under 90 seconds.
			return(_nSleepInterval + _random.nextInt(_nSleepVariation));
		}//getSleepInterval()
	}//QueuedTaskManager::WorkerThread

	/**
	 * Keeps a task together with the installation it was loaded from, so context, persistence and
	 * user lookups all go to that installation.
	 */
	private static class InternalQueueTask
	{
		public VirtualInstallation _vInst = null;
		public QueueTask             _task = null;

		public InternalQueueTask(VirtualInstallation vInst, QueueTask task)
		{
			_vInst = vInst;
			_task  = task;
		}//InternalQueueTask(VirtualInstallation, QueueTask)
	}//QueuedTaskManager::InternalQueueTask
}//blackboard.platform.queue.QueuedTaskManager
