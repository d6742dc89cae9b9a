/*
 * Rebuilds an AvailabilityRule from the XML layout that the matching XML persister writes.
 * load(InputStream) parses the stream into a DOM and passes its root to load(Element). That method
 * checks for the RULE name, reads the rule's id, title and content id, and then calls loadCriteria
 * to walk the CRITERIA_LIST children. Each known criteria element becomes a typed criterion tagged
 * with the rule's id, and an ACL criterion also collects the USERS and GROUPS elements that sit
 * after it as siblings, found by getFollowingElement. Elements with other names are skipped,
 * including those USERS and GROUPS siblings themselves.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Xml loader implementation for {@link AvailabilityRule}
 * 
 */

public class AvailabilityRuleXmlLoaderImpl extends BaseXmlLoader implements AvailabilityRuleXmlLoader, AvailabilityRuleXmlDef 
{    
  // ---------------------------- METHODS ---------------------------------- //

  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleXmlLoader#load(org.w3c.dom.Element)
   *
   */
  public AvailabilityRule load( Element rootElement )
    throws IllegalArgumentException,
           PersistenceException
  {
    // Any root other than RULE is rejected before an object is built; when reached through
    // load(InputStream), this too ends up wrapped as a PersistenceException.
    if ( !rootElement.getNodeName().equals( STR_XML_RULE ) )
    {
      throw new IllegalArgumentException();
    }

    AvailabilityRule obj = new AvailabilityRule();    
    // The id must be set before loadCriteria runs, because each criterion copies ar.getId() as its
    // rule id; loading it later would give the criteria whatever id the new object had before this
    // line.
    obj.setId( loadId( obj.getDataType(), rootElement ) );                
    
    obj.setTitle( XmlUtil.getValueElementValue( rootElement, STR_XML_TITLE ) );

    String contentId = XmlUtil.getValueElementValue( rootElement, STR_XML_CONTENT_ID );
    // The text read from CONTENT_ID is turned into an Id of the Content data type through the
    // persistence manager's container.
    obj.setContentId( XmlUtil.parseId( _pm.getContainer(), Content.DATA_TYPE, contentId ) );
    
    loadCriteria( rootElement, obj );
    
    return obj;
  }
  
  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleXmlLoader#load(java.io.InputStream)
   *
   */  
  public AvailabilityRule load( InputStream is )
    throws IllegalArgumentException,
           PersistenceException
  {
    try
    {
      Document doc = XmlUtil.createDocFromInputStream( is );
      // Everything after parsing also runs inside the try, so a wrong root name or a failure while
      // loading criteria is reported the same way as unreadable input.
      return this.load( doc.getDocumentElement() );
    }
    catch ( Exception e )
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "common" );
      // The original exception is kept as the cause, while the message comes from the common
      // bundle and is the same for every kind of failure.
      throw new PersistenceException( bundle.getString( "common.error.parse.input.stream" ), e );    
    }
  }

  /**
   * Loads the criteria elements
   *
   * @param rootElement
   * @param ar
   * @throws PersistenceException
   */
  
  private void loadCriteria( Element rootElement, AvailabilityRule ar )
    throws PersistenceException
  { 
    AvailabilityCriteria crit = null;
    
    // Set an empty list of AvailabilityCriteria by default
    ar.setAvailabilityCriteria( new ArrayList<AvailabilityCriteria>()); 
                    
    // When no CRITERIA_LIST is found, the rule keeps the empty list set just above rather than a
    // null list.
    Element critListElement = XmlUtil.getFirstNamedElement( rootElement, STR_XML_CRITERIA_LIST, false );
    if ( critListElement != null )    
    {
      NodeList childList = critListElement.getChildNodes();
      // Children are read in document order, so criteria are added in the order they were written;
      // text and whitespace nodes are not Elements and are passed over.
      for ( int nLoop = 0; nLoop < childList.getLength(); nLoop++ )
      {
        Node childNode = childList.item( nLoop );
        // crit is cleared on every pass so that an element with an unknown name cannot re-add the
        // criterion built on the previous pass.
        crit = null;        
        if ( childNode instanceof Element )
        {
          Element critElement = (Element) childNode;
          if ( childNode.getNodeName().equals( STR_XML_ACL_CRITERIA )  )
          {
            ACLCriteria aclCrit = new ACLCriteria();                    
            aclCrit.setId( loadId( aclCrit.getDataType(), critElement ) );
            
            // Both predicate lists start empty, so an ACL criterion with no USERS or GROUPS
            // sibling still has non-null lists.
            aclCrit.setGroupPredicates( new ArrayList<ACLGroupPredicate>() );
            aclCrit.setUserPredicates( new ArrayList<ACLUserPredicate>() );
            
            // GROUPS is written as a sibling after this ACL element, so each ACL criterion gets the
            // GROUPS that follows it.
            Element groupsElement = getFollowingElement( critElement, STR_XML_GROUPS );
            if ( groupsElement != null )
            {
              NodeList groupIdList = groupsElement.getChildNodes();
              for ( int pLoop = 0; pLoop < groupIdList.getLength(); pLoop++ )
              {
                Node predNode = groupIdList.item( pLoop );
                if ( predNode instanceof Element )
                {
                  Element predElement = (Element) predNode;
                  if ( predElement.getNodeName().equals( STR_XML_GROUP_ID ) )
                  {
                     ACLGroupPredicate groupPred = new ACLGroupPredicate();
                     
                     String groupId = predElement.getAttribute( "value" );
                     // A null value is swapped for an empty string so that parseId always receives
                     // a string.
                     if ( groupId == null )
                     {
                       groupId = "";
                     }                     
                     groupPred.setGroupId( XmlUtil.parseId( _pm.getContainer(), Group.DATA_TYPE, groupId ) );
                     
                     // Each predicate points back at its ACL criterion's id, which was loaded a
                     // few lines above.
                     groupPred.setCriteriaId(aclCrit.getId());                     
                     aclCrit.getGroupPredicates().add( groupPred );
                  }                  
                }
              }
            }
            
            // USERS is also read from the sibling after this ACL element, the same way as GROUPS.
            Element usersElement = getFollowingElement( critElement, STR_XML_USERS );
            if ( usersElement != null )
            {
              NodeList userIdList = usersElement.getChildNodes();
              for ( int pLoop = 0; pLoop < userIdList.getLength(); pLoop++ )
              {
                Node predNode = userIdList.item( pLoop );
                if ( predNode instanceof Element )
                {
                  Element predElement = (Element) predNode;
                  if ( predElement.getNodeName().equals( STR_XML_USER_ID ) )
                  {
                     ACLUserPredicate userPred = new ACLUserPredicate();
                     
                     String userId = predElement.getAttribute( "value" );
                     if ( userId == null )
                     {
                       userId = "";
                     }                     
                     userPred.setUserId( XmlUtil.parseId( _pm.getContainer(), User.DATA_TYPE, userId ) );
                     
                     userPred.setCriteriaId(aclCrit.getId());                     
                     aclCrit.getUserPredicates().add( userPred );
                  }                  
                }
              }
            }
            
            crit = aclCrit;
          }
          else if ( childNode.getNodeName().equals( STR_XML_DATE_RANGE_CRITERIA )  )
          {
            DateRangeCriteria drCrit = new DateRangeCriteria();
            drCrit.setId( loadId( drCrit.getDataType(), critElement ) );

            // START_DATE and END_DATE are each read from inside this criteria element and parsed
            // on their own.
            drCrit.setStartDate( XmlUtil.parseDate( XmlUtil.getValueElementValue( critElement, STR_XML_START_DATE ), null ) );
            drCrit.setEndDate( XmlUtil.parseDate( XmlUtil.getValueElementValue( critElement, STR_XML_END_DATE ), null ) );
            
            crit = drCrit;
          }
          else if ( childNode.getNodeName().equals( STR_XML_CONTENT_REVIEWED_CRITERIA ) )
          {
            ContentReviewedCriteria crCrit = new ContentReviewedCriteria();
            crCrit.setId( loadId( crCrit.getDataType(), critElement ) );
            
            String contentId = XmlUtil.getValueElementValue( critElement, STR_XML_REVIEWED_CONTENT_ID );
            crCrit.setReviewedContentId( XmlUtil.parseId( _pm.getContainer(), Content.DATA_TYPE, contentId ) );
            
            crit = crCrit;
          }
          else if ( childNode.getNodeName().equals( STR_XML_GRADE_COMPLETED_CRITERIA ) )
          {
            GradeCompletedCriteria gcCrit = new GradeCompletedCriteria();
            gcCrit.setId( loadId( gcCrit.getDataType(), critElement ) );
            
            String odId = XmlUtil.getValueElementValue( critElement, STR_XML_OUTCOME_DEFINITION_ID );
            // Both grade criteria read an element with the same OUTCOME_DEFINITION_ID name, each
            // from inside its own criteria element.
            gcCrit.setOutcomeDefinitionId( XmlUtil.parseId( _pm.getContainer(), OutcomeDefinition.DATA_TYPE, odId ) );
            
            crit = gcCrit;
          }
          else if ( childNode.getNodeName().equals( STR_XML_GRADE_RANGE_CRITERIA ) )
          {
            GradeRangeCriteria grCrit = new GradeRangeCriteria();
            grCrit.setId( loadId( grCrit.getDataType(), critElement ) );
            
            String odId = XmlUtil.getValueElementValue( critElement, STR_XML_OUTCOME_DEFINITION_ID );
            grCrit.setOutcomeDefinitionId( XmlUtil.parseId( _pm.getContainer(), OutcomeDefinition.DATA_TYPE, odId ) );
                        
            String strMaxScore = XmlUtil.getValueElementValue( critElement, STR_XML_MAX_SCORE );
            // The scores are optional: an empty or missing MAX_SCORE leaves the max unset, and
            // text that is not a number, such as "abc", is dropped by the empty catch, while
            // "85.5" becomes 85.5f.
            if ( StringUtil.notEmpty( strMaxScore ) )
            {
              try
              {
                float maxScore = Float.parseFloat( strMaxScore );
                grCrit.setMaxScore( new Float( maxScore) );
              }
              catch ( NumberFormatException nfe ) {}            
            }

            // MIN_SCORE follows the same rules independently of MAX_SCORE, so a range may end up
            // with only one bound.
            String strMinScore = XmlUtil.getValueElementValue( critElement, STR_XML_MIN_SCORE );
            if ( StringUtil.notEmpty( strMinScore ) )
            {
              try
              {
                float minScore = Float.parseFloat( strMinScore );
                grCrit.setMinScore( new Float( minScore) );
              }
              catch ( NumberFormatException nfe ) {}            
            }
            
            crit = grCrit;
          }
          
          // Only the five known criteria names reach here with a value; the criterion takes the
          // rule's id and joins the rule's list.
          if ( crit != null)
          {
            crit.setRuleId( ar.getId() );            
            ar.getAvailabilityCriteria().add( crit );            
          }              
        }
      }      
    }
  }    

  /**
   * Returns the named sibling that follows the ACL element, before the next ACL element
   */
  private Element getFollowingElement( Element critElement, String name )
  {
    // Scanning stops at the next ACL_CRITERIA so a criterion never borrows the USERS or GROUPS of
    // a later one. For example, with ACL_CRITERIA, USERS, GROUPS, ACL_CRITERIA, USERS, asking from
    // the first ACL for GROUPS finds it, while asking from the second finds none.
    for ( Node node = critElement.getNextSibling(); node != null; node = node.getNextSibling() )
    {
      if ( node.getNodeName().equals( name ) )
      {
        // The cast holds because only an element can carry this name; DOM text nodes are named
        // #text.
        return (Element) node;
      }
      if ( node.getNodeName().equals( STR_XML_ACL_CRITERIA ) )
      {
        return null;
      }
    }
    // Running off the end means the named sibling is absent, which the caller treats as having no
    // predicates of that kind.
    return null;
  }
}
