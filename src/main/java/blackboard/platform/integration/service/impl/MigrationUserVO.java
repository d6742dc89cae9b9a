/*
 * Carries one user's state through the conversion steps of LmsUserConverter. The five-argument
 * constructor takes what is read from the user's integration record. The password, hidden
 * integration id, old data source id and User start as null and are set by the converter before
 * the user is saved. The old data source id is read back only when a rejected conversion is rolled
 * back and the data source was changed.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.integration.exchange.UserPasswordXO;

/**
 * Used specifically for migration. Holds a user's current and hidden
 * LmsIntegration ids and original data source id.
 */

public class MigrationUserVO
{
  private Id userId;
  private Id currLmsIntegrationsId;
  private Id hiddenLmsIntegrationId;
  /**
   * The data source the user had before conversion, restored on roll-back when data sources are
   * being changed.
   */
  private Id oldDataSourceId;
  /**
   * The password fetched from the LMS; it stays null if the provider's map has no entry for
   * lmsUserName.
   */
  private UserPasswordXO password;
  private String lmsUserName;
  private String sourcedIdSource;
  private String sourcedIdId;
  /**
   * The loaded User whose password and data source the converter rewrites and persists.
   */
  private User thisUser;

  public MigrationUserVO(Id userId, Id currlmsIntegrationsId, String lmsUserName,
      String sourcedIdSource, String sourcedIdId)
  {
    this.userId = userId;
    this.currLmsIntegrationsId = currlmsIntegrationsId;
    this.lmsUserName = lmsUserName;
    this.sourcedIdSource = sourcedIdSource;
    this.sourcedIdId = sourcedIdId;
  }

  /**
   * Leaves every field null; LmsUserConverter builds instances only through the other constructor.
   */
  public MigrationUserVO()
  {
  }

  public Id getHiddenLmsIntegrationId()
  {
    return hiddenLmsIntegrationId;
  }
  public void setHiddenLmsIntegrationId(Id hiddenLmsIntegrationId)
  {
    this.hiddenLmsIntegrationId = hiddenLmsIntegrationId;
  }
  public String getLmsUserName()
  {
    return lmsUserName;
  }
  public void setLmsUserName(String lmsUserName)
  {
    this.lmsUserName = lmsUserName;
  }
  public UserPasswordXO getPassword()
  {
    return password;
  }
  public void setPassword(UserPasswordXO password)
  {
    this.password = password;
  }
  public String getSourcedIdId()
  {
    return sourcedIdId;
  }
  public void setSourcedIdId(String sourcedIdId)
  {
    this.sourcedIdId = sourcedIdId;
  }
  public String getSourcedIdSource()
  {
    return sourcedIdSource;
  }
  public void  setSourceIdSource(String sourcedIdSource)
  {
    this.sourcedIdSource = sourcedIdSource;
  }

  public Id getUserId()
  {
    return userId;
  }
  public void setUserId(Id userId)
  {
    this.userId = userId;
  }

  public Id getCurrLmsIntegrationsId()
  {
    return currLmsIntegrationsId;
  }
  public void setCurrLmsIntegrationsId(Id currLmsIntegrationsId)
  {
    this.currLmsIntegrationsId = currLmsIntegrationsId;
  }

  public Id getOldDataSourceId()
  {
    return oldDataSourceId;
  }
  public void setOldDataSourceId(Id oldDataSourceId)
  {
    this.oldDataSourceId = oldDataSourceId;
  }

  public User getThisUser()
  {
    return thisUser;
  }

  public void setThisUser(User thisUser)
  {
    this.thisUser = thisUser;
  }
}
