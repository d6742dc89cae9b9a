package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.registry.Registry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.mapping.UnmarshallingPostProcessing;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.text.content.ContentUtil;
import blackboard.text.html.EmbeddedAudio;
import blackboard.text.html.EmbeddedFlash;
import blackboard.text.html.EmbeddedImage;
import blackboard.text.html.EmbeddedMovie;
import blackboard.text.html.EmbeddedObject;
import blackboard.text.html.EmbeddedQuicktime;
import blackboard.text.html.LinkedFile;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades content items that were stored with an older data version to the current data version
 * and persists the upgraded item.
 */
public class ContentUnmarshallingPostProcessing implements UnmarshallingPostProcessing
{
	public static final int EXPECTED_VERSION = 3;

  private static BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();


  private static String strRemoveCommentBegin = "<!--[\\s\\r\\n]+COMMENT BLOCK FOR EMBEDDED FILE:[\\s\\r\\n]+.+?[\\s\\r\\n]+DO NOT EDIT THIS COMMENT BLOCK.[\\s\\r\\n]+Move whole comment to change file placement within page.[\\s\\r\\n]+-->";

	private static Pattern patternRemoveCommentBegin = Pattern.compile( strRemoveCommentBegin );

	private static String strRemoveCommentEnd = "<!--[\\s\\r\\n]+END OF BLOCK ON NEXT LINE[\\s\\r\\n]*-->";

	private static Pattern patternRemoveCommentEnd = Pattern.compile( strRemoveCommentEnd );

	@Override
	public void unmarshallingPostProcessing( Object obj, Container container, ResultSet rst )
			throws SQLException, PersistenceException
	{
		Content cnt = (Content) obj;
    
    Integer currentVersion = cnt.getBbAttributes().getInteger("DataVersion");

    if (currentVersion == null)
    {
      currentVersion = 1;
    }
  
		if ( currentVersion != null && currentVersion < EXPECTED_VERSION)
		{
      Connection con = rst.getStatement().getConnection();
						
			switch( currentVersion ){
				case 1: // Version 1 content
					doMoveAllEmbededFileSystemContent( cnt );
					doExpandURL( cnt );
          doLegacyEmbedConversion( cnt ); 
                      
          doEmbeddedFileConsistancyCheck( cnt );
          if ( cnt.getContentHandler().equals( "resource/x-bb-contentsystem" ) )
          {
            doContentSystemContentTypeConv( cnt );
          }
  
				case 2: // Version 2 content; version 1 content falls through to here as well
          doAssignmentCorrection(cnt);
          break;
				default:
			}
          
      // A start date after the end date is moved to the end date.
      Calendar calStartDate = cnt.getBbAttributes().getCalendar( "StartDate" );
      Calendar calEndDate = cnt.getBbAttributes().getCalendar( "EndDate" );
    
      if ( calStartDate != null && 
           calEndDate != null )
      {
        if ( calStartDate.after( calEndDate ) )
        {
          cnt.setStartDate( cnt.getEndDate() );
        }
      }
    
			// Tag content item with the current data version.
			cnt.getBbAttributes().setInteger( "DataVersion", EXPECTED_VERSION );
      try
      {
        ContentDbPersister.Default.getInstance().persist(cnt, con);
      }
      catch ( ValidationException ve )
      {
        throw new PersistenceException( ve );
      }
		}
	}	

  /**
   * Prefixes every source and parameter value that refers to a content file with the
   * embedded file location marker.
   * @param cnt - The actual Content that is be be dealt with
   */
  private void doExpandURL( Content cnt )
  {
    StringBuilder sbMain = new StringBuilder( cnt.getBody().getText() );
      
    final String EXPANSION_STR = "@X@EmbeddedFile.location@X@";

    Matcher mSRC = ContentUtil.patternSRC.matcher( sbMain.toString() );
    int iMatchSRCCount = 0;
    while( mSRC.find() )
    {
      if ( ContentUtil.isContentToBeChanged( mSRC.group(1) ) )
      {
        // Offsets shift by the markers already inserted
        int iLocationInStringBuffer = ( mSRC.start(1) + ( iMatchSRCCount * EXPANSION_STR.length() ) );
        sbMain.insert( iLocationInStringBuffer, EXPANSION_STR );
        iMatchSRCCount += 1;
      }
    }

    Matcher mParam = ContentUtil.patternParam.matcher( sbMain.toString() );
    int iMatchParamCount = 0;
    while( mParam.find() )
    {
      if ( ContentUtil.isContentToBeChanged( mParam.group(2) ) )
      {
        // Offsets shift by the markers already inserted
        int iLocationInStringBuffer = ( mParam.start(2) + ( iMatchParamCount * EXPANSION_STR.length() ) );
        sbMain.insert( iLocationInStringBuffer, EXPANSION_STR );        
        iMatchParamCount += 1;
      }
    }

    FormattedText ftUpdated = new FormattedText( sbMain.toString(), cnt.getBody().getType() );
    cnt.setBody( ftUpdated );
  }


	
  /**
   * Move all embedded files into the embed directory
	 *
   * @param cnt - Current working content item
   * @throws blackboard.persist.PersistenceException
   */
  private void doMoveAllEmbededFileSystemContent( Content cnt )
	throws PersistenceException
  {
    try
    {
	    Course course = CourseDbLoader.Default.getInstance().loadById(cnt.getCourseId());
      
      List<ContentFile> listContentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId( cnt.getId() );
	    Iterator<ContentFile> iterFiles = listContentFiles.iterator();

      if ( !listContentFiles.isEmpty() )
	    {
       
        CourseContentFileManager cMgr = (CourseContentFileManager)FileSystemServiceFactory.getInstance().getFileManager( Content.DATA_TYPE );
        final File fileExistingContentDir = cMgr.getRootDirectory( course, cnt.getId());


        File fileTargetEmbed = new File( fileExistingContentDir, "embedded" );
        fileTargetEmbed.mkdirs();

		    while ( iterFiles.hasNext() )
		    {
			    ContentFile cFile = iterFiles.next();
          if ( cFile.getAction() == ContentFile.Action.EMBED || cFile.getAction() == ContentFile.Action.BROKEN_IMAGE )
          {
            File fileExistingEmbedFile = new File( fileExistingContentDir, cFile.getName() );
            File fileTargetEmbedFile = new File( fileTargetEmbed, cFile.getName() );
            if ( fileExistingEmbedFile.exists() && !fileTargetEmbedFile.exists() )
            {
              if( cnt.getContentHandler().equalsIgnoreCase( ContentHandlerInfo.Assignment.getHandle() ) )
              {
                FileUtil.copyFile( fileExistingEmbedFile, fileTargetEmbedFile );
              }
              else
              {
                FileUtil.moveFile( fileExistingEmbedFile, fileTargetEmbedFile );
              }
            }
          }
        }
	    }
    }
    catch ( Exception e )
			{
				throw new PersistenceException( e );
			}
  }
  

  /**
   * Replaces every legacy file reference in the body with the HTML for the embedded file
   * and deletes the legacy content file record.
   */
  private void doLegacyEmbedConversion( Content cnt )
  throws PersistenceException
  {
    StringBuilder sbMain = new StringBuilder( cnt.getBody().getText() );

		ArrayList<String> alFiles = new ArrayList<String>();

    Matcher mFindFiles = ContentUtil.patternFindFiles.matcher( sbMain );
	  while ( mFindFiles.find() )
		{
			String strFileId = mFindFiles.group( 1 );
			alFiles.add( strFileId );

		}

    Iterator<String> iterFiles = alFiles.iterator();
	  while ( iterFiles.hasNext() )
	  {
      try
      {
        final String strFileId = iterFiles.next();
        String strEmbedData = null;

        final Id ID_FILE = bbPm.generateId( blackboard.data.content.ContentFile.DATA_TYPE, strFileId );
			  ContentFile cFile = null;
        try
        {
          cFile = ContentFileDbLoader.Default.getInstance().loadById(ID_FILE, null, true);
        }
        catch ( KeyNotFoundException knfe )
        {
        LogServiceFactory.getInstance().logWarning( "Content item " + cnt.getId().toExternalString() + " specifies nonexistent legacy file " + ID_FILE.toExternalString(), knfe );
        continue;
        }
			  Registry regFile = cFile.getRegistry();

        EmbeddedObject embObj = null;
        ContentUtil.FileType cfType = ContentUtil.getFileType( cFile.getName() );
			  String strURLToMedia = "@X@EmbeddedFile.location@X@" + cFile.getName();


			  if( cfType == ContentUtil.FileType.VIDEO )
			  {
          embObj = new EmbeddedMovie();
          embObj.setHeight( regFile.getValue( "height" ) );
          embObj.setWidth( regFile.getValue( "width" ) );
            if ( "false".equalsIgnoreCase( regFile.getValue( "controls" ) ) )
              embObj.setIsShowControls( "none" );
            else
              embObj.setIsShowControls( "full" );

				}
      	else if( cfType == ContentUtil.FileType.VIDEO_QT )
			  {
          embObj = new EmbeddedQuicktime();
          embObj.setHeight( regFile.getValue( "height" ) );
          embObj.setWidth( regFile.getValue( "width" ) );
          embObj.setIsShowControls( regFile.getValue( "controls" ) );
			  }
  			else if( cfType == ContentUtil.FileType.AUDIO )
	  		{
          embObj = new EmbeddedAudio();
          embObj.setHeight( "27" );
          embObj.setWidth( "240" );
          embObj.setIsShowControls( regFile.getValue( "controls" ) );
		    }
			  else if( cfType == ContentUtil.FileType.IMAGE )
			  {
          embObj = new EmbeddedImage();
          ( (EmbeddedImage)embObj ).setBorder( regFile.getValue( "border" ) );
			  }
			  else if( cfType == ContentUtil.FileType.FLASH )
			  {
          embObj = new EmbeddedFlash();
          ( (EmbeddedFlash)embObj ).setQuality( "high" );
          embObj.setHeight( regFile.getValue( "height" ) );
          embObj.setWidth( regFile.getValue( "width" ) );
          embObj.setIsShowControls( regFile.getValue( "controls" ) );
				}
			  else
			  {
          embObj = new LinkedFile();
          ( (LinkedFile)embObj ).setLinkName( cFile.getName() );
        }
        embObj.setSource( strURLToMedia );
        embObj.setAutoStart( regFile.getValue( "autostart" ) );
        embObj.setIsLoop( regFile.getValue( "loop" ) );
        embObj.setAlt( TextFormat.escape( regFile.getValue( "alttext" ) ) );

				String strTarget = "";
        String strEndTarget = "";
        String strHyperLink = regFile.getValue("hyperlink");
        if ( strHyperLink != null && !"".equals(strHyperLink.trim()) && !"http://".equals(strHyperLink.trim()) )
        {
          String strLaunchInNewWindow;
          if ( "Y".equals( regFile.getValue("launchinnewwindow") ) )
          {
            strLaunchInNewWindow = " target=_new  ";
          }
          else
          {
            strLaunchInNewWindow = "";
          }
					strTarget = "<A HREF='" + strHyperLink + "' " + strLaunchInNewWindow + ">";
					strEndTarget = "</A>";
				}

        strEmbedData = "<p>\n"+
				"<DIV ALIGN=\"" + regFile.getValue( "alignment" ) + "\">" + strTarget + " " + embObj.getHtml().toString() + " " +
				strEndTarget +
				"</DIV><br>\n<p>";

        final String strReplaceLegacyFileWithEmbed = "@X@file_id\\((" + strFileId + ")\\)@X@";
        Pattern patternReplaceLegacyFileWithEmbed = Pattern.compile( strReplaceLegacyFileWithEmbed );
        Matcher mReplaceLegacyFileWithEmbed = patternReplaceLegacyFileWithEmbed.matcher( sbMain );
        String strEmbedReplacementVal = "-->\n"+strEmbedData+"\n<!--";

        String strReplacedMainData = mReplaceLegacyFileWithEmbed.replaceFirst( Matcher.quoteReplacement( strEmbedReplacementVal ) );
        Matcher mRemoveCommentBegin = patternRemoveCommentBegin.matcher( strReplacedMainData );
        strReplacedMainData = mRemoveCommentBegin.replaceAll( "" );
        Matcher mRemoveCommentEnd = patternRemoveCommentEnd.matcher( strReplacedMainData );
        strReplacedMainData = mRemoveCommentEnd.replaceAll( "" );

        sbMain = new StringBuilder( strReplacedMainData );
        FormattedText ftUpdated = new FormattedText( sbMain.toString(), cnt.getBody().getType() );
        cnt.setBody( ftUpdated );

        // Clear up legacy embedded files
        ContentFileDbPersister.Default.getInstance().deleteById( ID_FILE );
      }
      catch ( KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logDebug( "Key not found when attempting to replace all @x@ blocks with embdded data. ContentUnmarshallingPostProcessing", e );
      }
      catch ( Exception e )
      {
        throw new PersistenceException( e );
      }
    }
  }

  private void doContentSystemContentTypeConv( Content cnt ) throws PersistenceException
  {
    // Content System treatment: the URL becomes a LINK content file and the item becomes a plain item.
    try
    {
      if ( StringUtil.notEmpty( cnt.getUrl() ) )
      {
        ContentFile cf = new ContentFile();

        cf.setContentId( cnt.getId() );

        if ( StringUtil.notEmpty( cnt.getOfflineName() ) )
        {
          cf.setLinkName( cnt.getOfflineName() );
        }
        else
        {
          String fileName = FileUtil.getFileName( cnt.getUrl() );
          cf.setLinkName( fileName );
        }

        cf.setName( cnt.getUrl() );
        cf.setAction( ContentFile.Action.LINK );
        cf.setStorageType( AbstractContentFile.StorageType.CS );

        try
        {
          String strRegex = "(\\d++).Bytes.*<!--BBCMS INTERNALS: SKIP ABOVE-->";
          // Get the size of the file from BODY
          int iFlags = (Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
          Pattern patternSize = Pattern.compile( strRegex, iFlags );
          Matcher mSize = patternSize.matcher( cnt.getBody().getText() );
          long lSize = 0;
          if ( mSize.find() )
          {
            String strSize = mSize.group(1);
            lSize = Long.parseLong( strSize );
            cf.setSize( lSize );
          }
        }
         catch ( Exception e )
        {
          LogServiceFactory.getInstance().logDebug( "CS size parsing. ContentUnmarshallingPostProcessing", e );
        }

        // Save
        ContentFileDbPersister.Default.getInstance().persist( cf );
        cnt.setUrl( null );
        cnt.setOfflineName( null );
      }
      cnt.setContentHandler( ContentHandlerInfo.Item.getHandle() );

      // Strip the content system banner from the body.
      String strBody = "<!--BBCMS INTERNALS: SKIP ABOVE-->";
      Pattern patternShway = Pattern.compile( ".*" + strBody );
      Matcher mStrip = patternShway.matcher( cnt.getBody().getText() );
      String strBodyWithoutBanner = mStrip.replaceAll( "" ); // Removes the marker and the text before it on its line
      FormattedText ftUpdated = new FormattedText( strBodyWithoutBanner, cnt.getBody().getType() );
	    cnt.setBody( ftUpdated );
        }
    catch (Exception e)
    {
      throw new PersistenceException( e );
    }
  }

  /**
   * Applies a set of regex replacements that repair broken embedded file markup in the body.
   * @param cnt- working content item
   */
  private void doEmbeddedFileConsistancyCheck( Content cnt )
  throws PersistenceException
  {
    try{
      String strRepair = "@X@EmbeddedFile.requestUrlStub@X@/bbcswebdav";
      Pattern patternRepair = Pattern.compile( strRepair );
      Matcher mRepair = patternRepair.matcher( cnt.getBody().getText() );
      String strRepairedText = mRepair.replaceAll( "@X@EmbeddedFile.requestUrlStub@X@bbcswebdav" );
      
        {
        // Now to fix broken images
        String strBrokenEmbededFrom61 = "@X@EmbeddedFile.requestUrlStub@X@.*?@X@";
        Pattern patternBrokenEmbededFrom61 = Pattern.compile( strBrokenEmbededFrom61 );
        Matcher mRepairBrokenEmbed = patternBrokenEmbededFrom61.matcher( strRepairedText );


        strRepairedText = mRepairBrokenEmbed.replaceAll( "@X@" );
        
        String strBrokenObjectFrom61 = "<OBJECT(.*?)(22d6f312-b0f6-11d0-94ab-0080c74c7e95)(.*?)>";
        Pattern patternBrokenObjectFrom61 = Pattern.compile( strBrokenObjectFrom61 );
        Matcher mRepairBrokenObject = patternBrokenObjectFrom61.matcher( strRepairedText );
        strRepairedText = mRepairBrokenObject.replaceAll( "" );

        String strBrokenQTWidthHeightFrom61 = "width=1 height=1 type=video/quicktime";
        Pattern patternBrokenQTWidthHeightFrom61 = Pattern.compile( strBrokenQTWidthHeightFrom61 );
        Matcher mRepairBrokenQTWidthHeightFrom61 = patternBrokenQTWidthHeightFrom61.matcher( strRepairedText );
        strRepairedText = mRepairBrokenQTWidthHeightFrom61.replaceAll( "width=320 height=240 type=video/quicktime" );
        
	      FormattedText ftUpdated = new FormattedText( strRepairedText, cnt.getBody().getType() );
	      cnt.setBody( ftUpdated );
      }
    } catch (Exception e)
    {
      throw new PersistenceException( e );
    }
  }

    /**
   * Turns the embedded files of an assignment into linked files.
   * @param cnt
   */
  private void  doAssignmentCorrection( Content cnt )
  throws PersistenceException
  {
    try
    {
	    List<ContentFile> listContentFiles = ContentFileDbLoader.Default.getInstance().loadByContentId(cnt.getId());
	    Iterator<ContentFile> iterFiles = listContentFiles.iterator();

      if ( !listContentFiles.isEmpty() )
	    {
        ContentFileDbPersister persister  = null;

        while ( iterFiles.hasNext() )
		    {
			    ContentFile cFile = iterFiles.next();
          if(cFile.getAction() == ContentFile.Action.EMBED && cnt.getContentHandler().equalsIgnoreCase( ContentHandlerInfo.Assignment.getHandle() ))
          {
            cFile.setAction( ContentFile.Action.LINK );
            if(persister == null)
              persister = ContentFileDbPersister.Default.getInstance();

            persister.persist(cFile);
          }
		    }
	    }
    }
    catch ( Exception e ) 
      {
        throw new PersistenceException( e );
      }
  }
}
