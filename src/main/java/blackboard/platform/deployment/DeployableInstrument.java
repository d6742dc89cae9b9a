package blackboard.platform.deployment;

import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;

import java.sql.Connection;
import java.util.List;

/**
 * An instrument that can be deployed: it says how its deployments may be made, is told of each
 * step of a deployment's life, and supplies the paths and message texts used around it.
 */
public interface DeployableInstrument extends Instrument
{
  /** Options an instrument sets on its deployments. */
  public enum DeploymentOptions
  {
    InstantSubmissions, AllowMultipleSubmissions, ForbidAnonymousResponses, ForbidEmailLists, RequireUserAccount
  }

  /** Whether duplicate recipients are judged per entity (list member) or per person. */
  public enum DuplicationTolerance
  {
    Entity, Person
  }

  Id getWorkContextId();

  boolean isProxyDeploymentAllowed();

  boolean isCopyAllowed();

  DeploymentOptions[] getDeploymentOptions();

  DuplicationTolerance getDuplicationTolerance();

  /**
   * Each child is itself a deployable instrument.
   */
  List<DeployableInstrument> getChildInstruments();

  /**
   * Each handler is given the caller's connection to work on.
   */
  void handleDeploymentStart(Deployment deployment, Connection con);

  void handleDeploymentEnd(Deployment deployment, Connection con);

  void handleDeploymentCopy(Deployment deployment, Connection con);

  void handleDeploymentCreate(Deployment deployment, Connection con);

  void handleDeploymentRemove(Deployment deployment, Connection con);

  String getReportingUrl();

  String getSubmissionPath(Deployment deployment);

  String getInstrumentPreviewPath();

  String getInstrumentPreviewPath(Deployment deployment);

  String getSubmissionDetailsPath(Deployment deployment);

  String getAnnouncement();

  String getEmailSubject();

  String getEmailMessage();

  String getCourseAnnouncementSubject();

  String getSystemAnnouncementSubject();

  BbResourceBundle getResourceBundle();

  String get360ViewEntitlement();
}
