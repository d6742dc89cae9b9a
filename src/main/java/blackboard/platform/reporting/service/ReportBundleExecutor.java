package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.tagging.Tag;

import java.util.List;

/**
 * Defines the necessary functionality involved with executing a <code>ReportBundle</code>.
 * <p />
 * 
 * @see ReportBundle
 * 
 */
public interface ReportBundleExecutor {

	/**
	 * Execute the specified report bundle. Report archive information can be
	 * supplied to enable archiving of the produced reports.
	 * 
	 * @param container
	 *            Container holding information used to execute the
	 *            <code>ReportBundle</code>
	 * @return
	 * @throws ReportingException
	 */
	public Results execute(ExecutionContainer container)
			throws ReportingException;

	/**
	 * Execute the report bundle corresponding to a bundle assocation.
	 * 
	 * @param bundleAssocId
	 *            the report bundle association ID
	 * @return
	 * @throws ReportingException
	 */
	public Results executeForAssociation(Id bundleAssocId)
			throws ReportingException;

	/**
	 * Results from executing a report bundle.
	 * 
	 */
	public class Results {
		/**
		 * Plain counts supplied by the executor; there is no total, so total is success plus
		 * failed.
		 */
		private int _successCount = 0;
		private int _failedCount = 0;

		public Results(int successCount, int failedCount) {
			this._successCount = successCount;
			this._failedCount = failedCount;
		}

		/**
		 * Get the number of reports that successfully executed.
		 * 
		 * @return
		 */
		public int getSuccessCount() {
			return _successCount;
		}

		/**
		 * Get the number of reports that failed to execute
		 * 
		 * @return
		 */
		public int getFailedCount() {
			return _failedCount;
		}
	}

	/**
	 * Container used to supply required information/parameters for the
	 * execution of a report bundle.
	 * 
	 */
	public class ExecutionContainer {
		/**
		 * The ReportBundle to execute
		 */
		private ReportBundle _reportBundle = null;

		/**
		 * Additional parameters (not found in the ReportDefinitionS for the
		 * ReportBundle) that will be added to the ReportParameters object at
		 * execution time.
		 */
		private List<ReportDefinitionParameterValue> _additionalParams = null;

		/**
		 * Name of the report set to add the archived items to.
		 */
		private String _reportSetName = null;

		/**
		 * Archive information.
		 */
		private ArchiveInfo _archiveInfo = null;

		/**
		 * Constructor
		 * 
		 * @param reportBundle
		 *            The ReportBundle to execute
		 * @param additionalParams
		 *            Additional parameters (not found in the ReportDefinitionS
		 *            for the ReportBundle) that are used for this particular
		 *            execution of the ReportBundle
		 * @param reportSetName
		 *            Name of the report set (ReportSet instances) to add the
		 *            archived reports to.
		 * @param archiveInfo
		 *            Archive information.
		 */
		public ExecutionContainer(ReportBundle reportBundle,
				List<ReportDefinitionParameterValue> additionalParams,
				String reportSetName, ArchiveInfo archiveInfo) {
			this._reportBundle = reportBundle;
			// Stored as given; may be null when no extra parameters are needed, and callers must
			// allow for that.
			this._additionalParams = additionalParams;
			this._reportSetName = reportSetName;
			this._archiveInfo = archiveInfo;
		}

		public ReportBundle getReportBundle() {
			return _reportBundle;
		}

		public List<ReportDefinitionParameterValue> getAdditionalParameters() {
			return _additionalParams;
		}

		public String getReportSetName() {
			return _reportSetName;
		}

		public ArchiveInfo getArchiveInfo() {
			return _archiveInfo;
		}
	}

	/**
	 * A mutable holder filled through setters; fields left unset stay null, false, or Id.UNSET_ID.
	 */
	public class ArchiveInfo {
		private String _nameRoot = null;
		private String _description = null;
		private String _owner = null;
		private boolean _isPublic = false;
		private boolean _isSecure = false;
		/**
		 * Defaults to Id.UNSET_ID rather than null, so callers test for the unset marker instead
		 * of null.
		 */
		private Id _workCtxId = Id.UNSET_ID;
		/**
		 * Null until setTags is called; the list reference is stored as given.
		 */
		private List<Tag> _tags = null;

		/**
		 * Get the name root (i.e. the portion of out name without the
		 * extension, and the portion appended to (since generated reports take
		 * on the name of the report definition)
		 * 
		 * @return
		 */
		public String getNameRoot() {
			return _nameRoot;
		}

		public void setNameRoot(String nameRoot) {
			this._nameRoot = nameRoot;
		}

		public String getDescription() {
			return _description;
		}

		public void setDescription(String description) {
			this._description = description;
		}

		public String getOwner() {
			return _owner;
		}

		public void setOwner(String owner) {
			this._owner = owner;
		}

		public boolean isPublic() {
			return _isPublic;
		}

		public void setPublic(boolean isPublic) {
			this._isPublic = isPublic;
		}

		public boolean isSecure() {
			return _isSecure;
		}

		public void setSecure(boolean isSecure) {
			this._isSecure = isSecure;
		}

		public Id getWorkCtxId() {
			return _workCtxId;
		}

		public void setWorkCtxId(Id workCtxId) {
			this._workCtxId = workCtxId;
		}

		public void setTags(List<Tag> tags) {
			_tags = tags;
		}

		public List<Tag> getTags() {
			return _tags;
		}

	}
}
