package blackboard.util.resolver;

import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

/**
 * Resolves the "artifact" key by rebuilding the placeholder text and swapping in stored Artifact
 * content when there is any.
 */
public class ArtifactResolver implements ResolverComponent
{
  private static final String ARTIFACT_KEY = "artifact";

  @Override
  public String[] getKeys()
  {
    return new String[] { ARTIFACT_KEY };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    // Build the expanded Artifact construct to be checked for an Artifact file
    StringBuilder sb = new StringBuilder("@X@");
    sb.append(ARTIFACT_KEY);
    sb.append("_"); // Expanded construct uses _ character as delimiter
    sb.append(method);
    sb.append("@X@");
    String strHTMLData = sb.toString();

    // Defaults to the placeholder itself, so the caller gets it back unchanged when no Artifact is
    // stored or loading fails.
    String strResult = strHTMLData;
    // If the data is stored as an Artifact, resolve to the Artifact content
    if (!StringUtil.isEmpty(strHTMLData) && ContentSystemServiceExFactory.getInstance().getArtifactDocumentManager().getIsStoredAsArtifact(strHTMLData))
    {
      try
      {
        // If Artifact is escaped XML content, un-escape when retrieving (2nd parameter set to
        // true)
        ArtifactFile artifact = ContentSystemServiceExFactory.getInstance().getArtifactDocumentManager().getArtifactContentForLearningObject(strHTMLData, true);
        if (artifact != null)
        {
          strResult = artifact.getContent();
        }
      }
      catch (Exception e)
      {
        // Failures are logged at WARNING and swallowed; resolution never throws here.
        LogServiceFactory.getInstance().log("Error in loading Content Artifact file associated with Learning Object with content " + strHTMLData
            + ", and exception message: " + e.getMessage(), LogService.Verbosity.WARNING);
      }
    }

    return strResult;
  }


}
