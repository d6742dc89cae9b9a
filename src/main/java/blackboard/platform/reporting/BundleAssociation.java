package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.tagging.Tag;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for a report bundle association.  It ties a report bundle to another element.
 * The element depends on the type of report bundle association.
 */
@Table("report_bundle_assoc")
abstract public class BundleAssociation extends AbstractIdentifiable
{
  /**
   * Data type of the abstract base. Each subclass declares its own, as DeploymentBundleAssociation
   * does.
   */
  public static final DataType DATA_TYPE = new DataType(BundleAssociation.class);

  /**
   * Sets the report bundle that should be used in the association.
   *
   * @param reportBundleId  The report bundle ID.
   */
  public void setBundleId(Id reportBundleId)
  {
    // Null is accepted. The NotNull and NotEmpty checks on the getter report it at validation.
    _reportBundleId = reportBundleId;
  }
  
  /**
   * Returns the ID of the report bundle used in the association.
   *
   * @return The ID.
   */
  @NotNull(message="bundleassoc.bundle.id.required")
  @NotEmpty(message="bundleassoc.bundle.id.required")
  public Id getBundleId()
  {
    return _reportBundleId;
  }

  /**
   * Sets the name of the report set.
   *
   * @param reportSetName The report set name.
   */
   public void setReportSetName(String reportSetName)
  {
    _reportSetName = reportSetName;
  }

  /**
   * Returns the name of the report set.
   *
   * @return The report set name.
   */
  @NotNull(message="bundleassoc.report.set.name.required")
  @NotEmpty(message="bundleassoc.report.set.name.required")
  @Size(max=255, message="bundleassoc.report.set.name.size")
  public String getReportSetName()
  {
    return _reportSetName;
  }
  
  /**
   * Sets the root of the archive name.
   *
   * @param rootName The archive root name.
   */
  public void setArchiveNameRoot(String rootName)
  {
    // No length check here. The 100-character limit comes only from the Size annotation on the
    // getter.
    _archiveNameRoot = rootName;
  }
  
  /**
   * Returns the root of the archive name used for the report association's archive
   * (@see #setArchiveNameRoot(String)).
   *
   * @return The archive root name.
   */
  @NotNull(message="bundleassoc.archive.name.required")
  @NotEmpty(message="bundleassoc.archive.name.required")
  @Size(max=100, message="bundleassoc.archive.name.size")
  public String getArchiveNameRoot()
  {
    return _archiveNameRoot;
  }
  
  /**
   * Allows the user to describe what the report association's archive contains.
   *
   * @param description The archive description.
   */
  public void setArchiveDescription(String description)
  {
    _archiveDescription = description;
  }
  
  /**
   * Returns the description of the archive.
   *
   * @return The archive description.
   */
  @Size(max=1000, message="bundleassoc.archive.description.size")
  public String getArchiveDescription()
  {
    return _archiveDescription;
  }
  
  
  /**
   * Provides the record of who originated the report association.
   *
   * @param owner  The owner of the association.
   */
  public void setArchiveOwner(String owner)
  {
    _archiveOwner = owner;
  }
  
  /**
   * Returns the name of the report association's owner. 
   * (@see #setArchiveOwner(String))
   *
   * @return The owner's name.
   */
  @Size(max=255,message="bundleassoc.archive.owner.size")
  public String getArchiveOwner()
  {
    return _archiveOwner;
  }

  /**
   * Flags the archive as available to the public.
   *
   * @param isPublic Whether or not the archive is public.
   */
  public void setArchiveIsPublic(boolean isPublic)
  {
    _archiveIsPublic = isPublic;
  }

  /**
   * Returns a boolean indicating whether or not the archive is public.
   *
   * @return The archive's public status.
   */
  public boolean getArchiveIsPublic()
  {
    return _archiveIsPublic;
  }

  /**
   * Flags the archive as "secure".
   *
   * @param isSecure Whether or not the archive is secure.
   */
  public void setArchiveIsSecure(boolean isSecure)
  {
    _archiveIsSecure = isSecure;
  }

  /**
   * Returns the secure flag for the generated report archive.  @see #setArchiveIsSecure(boolean).
   *
   * @return The secure flag.
   */
  public boolean getArchiveIsSecure()
  {
    return _archiveIsSecure;
  }

  /**
   * Clears the deployment Id.
   */
  protected void clearAssociationIds()
  {
    // Resets only the deployment id, and to null rather than UNSET_ID. A subclass setter calls
    // this before assigning its own id.
    _deploymentId = null;
  }
  
  /**
   * Returns the element Id that the association is associated to.
   *
   * @return The association Id.
   */
  public abstract Id getAssociatedElementId();
  
  /**
   * Sets the tags used on reports and links in the bundle.
   *
   * @param tags The tags.
   */
  public void setTags(List<Tag> tags)
  {
    // Keeps the caller's list as the same reference, so later changes to it show in getTags. Null
    // is accepted.
    _tags = tags;
  }
  
  /**
   * Adds a tag.
   *
   * @param tag The tag to add.
   */
  public void addTag(Tag tag)
  {
    // Created on first add, so getTags returns null until a tag is added or a list is set.
    if(_tags == null)
    {
      _tags = new ArrayList<Tag>();
    }
    
    // No duplicate check is made, so the same tag can be added twice.
    _tags.add(tag);
  }
  
  /**
   * Returns the tags set on the association.
   *
   * @return The tags.
   */
  public List<Tag> getTags()
  {
    return _tags;
  }
  
  /**
   * Gets the parameter values to be used. 
   *
   * @return The parameter values.
   */
  public List<ReportDefinitionParameterValue> getParameters()
  {
    return _parameters;
  }

  /**
   * Sets the parameter values to be passed to reports associated with this bundle.
   *
   * @param parameters The parameters.
   */
  public void setParameters(List<ReportDefinitionParameterValue> parameters)
  {
    // Keeps the caller's list as the same reference. Null is accepted.
    _parameters = parameters;
  }
  
  /**
   * Adds a parameter.
   *
   * @param parameter The parameter to add.
   */
  public void addParameter(ReportDefinitionParameterValue parameter)
  {
    // Created on first add, so getParameters returns null until then.
    if(_parameters == null)
    {
      _parameters = new ArrayList<ReportDefinitionParameterValue>();
    }
    
    _parameters.add(parameter);
  }
  
  /**
   * Constructor.
   */
  protected BundleAssociation()
  {
  }
  
  /**
   * Starts as UNSET_ID rather than null.
   */
  @Column(value="report_bundle_pk1", def="reportBundleId")
  @RefersTo(ReportBundle.class)
  private Id _reportBundleId = Id.UNSET_ID;
  
  @Column(value="report_set_name", multiByte=true, def="reportSetName")
  private String _reportSetName;
  
  /**
   * The column def is "archiveRootName", while the field and accessors say archiveNameRoot.
   */
  @Column(value="report_name_root", multiByte=true, def="archiveRootName")
  private String _archiveNameRoot;
  
  @Column(value="report_description", multiByte=true, def="archiveDescription")
  private String _archiveDescription;
  
  @Column(value="report_owner", multiByte=true, def="archiveOwner")
  private String _archiveOwner;
  
  /**
   * Both flags default to false, so a new association is neither public nor secure.
   */
  @Column(value="report_public_ind", def="archiveIsPublic")
  private boolean _archiveIsPublic = false;
  
  @Column(value="report_secure_ind", def="archiveIsSecure")
  private boolean _archiveIsSecure = false;
  
  /**
   * Protected so subclasses can assign it directly. It starts as UNSET_ID, but clearAssociationIds
   * sets it to null.
   */
  @Column(value="deployment_pk1", def="deploymentId")
  @RefersTo(Deployment.class)
  protected Id _deploymentId = Id.UNSET_ID;
  
  /**
   * Tags and parameters carry no Column annotation, unlike the fields above.
   */
  private List<Tag> _tags;
  
  private List<ReportDefinitionParameterValue> _parameters;
}
