/*
 * Writes an AvailabilityRule into a DOM as a RULE element holding its id, title and content id,
 * plus a CRITERIA_LIST, which is the layout the matching loader reads back. persist builds the
 * root, then persistCriteriaList walks the rule's criteria in order, and persistCriteria picks a
 * writer by each criterion's runtime class. Every Id written through persistMappedId is replaced
 * on the object by the Id that call returns. Persisting therefore also changes the rule and its
 * criteria and predicates.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Xml persister implementation for {@link AvailabilityRule}
 * 
 */

public class AvailabilityRuleXmlPersisterImpl extends BaseXmlPersister 
  implements AvailabilityRuleXmlPersister, AvailabilityRuleXmlDef 
{
  // ---------------------------- METHODS ---------------------------------- //

  /**
   * @see blackboard.persist.content.avlrule.AvailabilityRuleXmlPersister#persist(blackboard.data.content.avlrule.AvailabilityRule, 
   *                                                                          org.w3c.dom.Document)
   *
   */
  public Element persist( AvailabilityRule obj,
                          Document doc )
    throws PersistenceException
  {
    // RULE is the only root name the loader accepts.
    Element rootElement = XmlUtil.buildElement( doc, STR_XML_RULE, null );
    
    persistId( obj, rootElement );

    XmlUtil.buildChildValueElement( doc, rootElement, STR_XML_TITLE, obj.getTitle() );

    Element cntIdElement = XmlUtil.buildChildElement( doc, rootElement, STR_XML_CONTENT_ID, null );
    // The content id goes into the value attribute of CONTENT_ID, and the Id returned by
    // persistMappedId replaces the rule's own.
    obj.setContentId( persistMappedId( obj.getContentId(), cntIdElement, "value" ) );
    
    persistCriteriaList( doc, rootElement, obj );
    
    return rootElement;
  }
  
  /**
   * Persists the criteria 
   *
   * @param doc
   * @param rootElement
   * @param ar - 
   * @throws PersistenceException
   */
  private void persistCriteriaList( Document doc,
                                    Element rootElement,
                                    AvailabilityRule ar )
    throws PersistenceException
  {
    // CRITERIA_LIST is written even when the rule has no criteria, so an empty rule still carries
    // the element.
    Element criteriaListElement = XmlUtil.buildChildElement( doc, rootElement, STR_XML_CRITERIA_LIST, null );
       
    AvailabilityCriteria obj = null;
    List<AvailabilityCriteria> list = ar.getAvailabilityCriteria();
    // Walking by index keeps the criteria in list order, which the loader reproduces because it
    // reads the children back in document order.
    for ( int i=0; i < list.size(); i++ )
    {
      obj = list.get( i );      
      persistCriteria( doc, criteriaListElement, obj );      
    }    
  }
  
  private void persistCriteria( Document doc,
                                Element criteriaListElement, 
                                AvailabilityCriteria ac )                                
    throws PersistenceException
  {
    // A criterion of any other class falls through every branch and is left out of the XML without
    // an error.
    if ( ac instanceof ACLCriteria )
    {
      persistACLCriteria( doc, criteriaListElement, (ACLCriteria)ac );      
    }
    else if ( ac instanceof ContentReviewedCriteria )
    {
      persistContentReviewedCriteria( doc, criteriaListElement, (ContentReviewedCriteria)ac );      
    }
    else if ( ac instanceof DateRangeCriteria )
    {
      persistDateRangeCriteria( doc, criteriaListElement, (DateRangeCriteria)ac );      
    }
    else if ( ac instanceof GradeRangeCriteria)
    {
      persistGradeRangeCriteria( doc, criteriaListElement, (GradeRangeCriteria)ac );      
    }
    else if ( ac instanceof GradeCompletedCriteria )
    {
      persistGradeCompletedCriteria( doc, criteriaListElement, (GradeCompletedCriteria)ac );
    }
  }
  
  /**
   * Persists ACLCriteria element
   *
   * @param doc
   * @param criteriaListElement
   * @param ac
   * @throws PersistenceException
   */
  private void persistACLCriteria( Document doc,
                                   Element criteriaListElement,
                                   ACLCriteria ac )
    throws PersistenceException
  {
    // The ACL element itself holds only its id; its users and groups are written after it as
    // separate elements.
    Element critElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_ACL_CRITERIA, null );
    persistId( ac, critElement );
    
    // USERS and GROUPS are children of CRITERIA_LIST, not of the ACL element. They must come right
    // after it, before the next ACL_CRITERIA, because the loader links them to the nearest ACL
    // element before them.
    Element usersElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_USERS, null );
    Iterator<ACLUserPredicate> userPredsItr = ac.getUserPredicates().iterator();
    while ( userPredsItr.hasNext() )
    {
      ACLUserPredicate pred = userPredsItr.next();
      Element userElement = XmlUtil.buildChildElement( doc, usersElement, STR_XML_USER_ID, null );
      // Each user id goes into the value attribute of its own USER_ID element, and the returned Id
      // replaces the predicate's user id.
      pred.setUserId( persistMappedId( pred.getUserId(), userElement, "value" ) );
    }

    // GROUPS follows USERS here, but the loader looks each one up by name, so their order relative
    // to each other does not matter.
    Element groupsElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_GROUPS, null );
    Iterator<ACLGroupPredicate> groupPredsItr = ac.getGroupPredicates().iterator();
    while ( groupPredsItr.hasNext() )
    {
      ACLGroupPredicate pred = groupPredsItr.next();
      Element groupElement = XmlUtil.buildChildElement( doc, groupsElement, STR_XML_GROUP_ID, null );
      pred.setGroupId( persistMappedId( pred.getGroupId(), groupElement, "value" ) );
    }    
  }
  
  /**
   * Persist ContentReviewedCriteria element
   *
   * @param doc
   * @param criteriaListElement
   * @param ac
   * @throws PersistenceException
   */
  private void persistContentReviewedCriteria( Document doc,
                                               Element criteriaListElement,
                                               ContentReviewedCriteria ac )
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_CONTENT_REVIEWED_CRITERIA, null );    
    persistId( ac, critElement );

    Element cntIdElement = XmlUtil.buildChildElement( doc, critElement, STR_XML_REVIEWED_CONTENT_ID, null );    
    // As with the other ids, the returned Id replaces the criterion's reviewed content id.
    ac.setReviewedContentId( persistMappedId( ac.getReviewedContentId(), cntIdElement, "value" ) );    
  }
  
  /**
   * Persist DateRangeCriteria element
   *
   * @param doc
   * @param criteriaListElement
   * @param ac
   * @throws PersistenceException
   */
  private void persistDateRangeCriteria( Document doc,
                                         Element criteriaListElement,
                                         DateRangeCriteria ac )
    throws PersistenceException    
  {
    Element critElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_DATE_RANGE_CRITERIA, null );    
    persistId( ac, critElement );

    // Both dates are turned into text with XmlUtil.formatDate, and the loader reads that text back
    // with XmlUtil.parseDate.
    XmlUtil.buildChildValueElement( doc, critElement, STR_XML_START_DATE, XmlUtil.formatDate( ac.getStartDate() ) );
    XmlUtil.buildChildValueElement( doc, critElement, STR_XML_END_DATE, XmlUtil.formatDate( ac.getEndDate() ) );  
  }

  /**
   * Persist GradeCompletedCriteria element
   *
   * @param doc
   * @param criteriaListElement
   * @param ac
   * @throws PersistenceException
   */
  private void persistGradeCompletedCriteria( Document doc,
                                              Element criteriaListElement,
                                              GradeCompletedCriteria ac )
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_GRADE_COMPLETED_CRITERIA, null );
    persistId( ac, critElement );
    
    Element odIdElement = XmlUtil.buildChildElement( doc, critElement, STR_XML_OUTCOME_DEFINITION_ID, null );    
    ac.setOutcomeDefinitionId( persistMappedId( ac.getOutcomeDefinitionId(), odIdElement, "value" ) );    
  }
  
  /**
   * Persist GradeRangeCriteria element
   *
   * @param doc
   * @param criteriaListElement
   * @param ac
   * @throws PersistenceException
   */
  private void persistGradeRangeCriteria( Document doc,
                                          Element criteriaListElement,
                                          GradeRangeCriteria ac )
    throws PersistenceException
  {
    Element critElement = XmlUtil.buildChildElement( doc, criteriaListElement, STR_XML_GRADE_RANGE_CRITERIA, null );
    persistId( ac, critElement );
    
    Element odIdElement = XmlUtil.buildChildElement( doc, critElement, STR_XML_OUTCOME_DEFINITION_ID, null );    
    // The outcome definition id is written the same way as for the grade completed criterion,
    // under an element with the same name.
    ac.setOutcomeDefinitionId( persistMappedId( ac.getOutcomeDefinitionId(), odIdElement, "value" ) );
    
    // A null bound writes no element, so the loader leaves that bound unset; a max of 85.5f is
    // written as "85.5".
    if ( ac.getMaxScore() != null )
    {
      XmlUtil.buildChildValueElement( doc, critElement, STR_XML_MAX_SCORE, Float.toString( ac.getMaxScore().floatValue() ) );
    }
    
    // The min bound is checked on its own, so a range with only one bound is written with just
    // that one element.
    if ( ac.getMinScore() != null )
    {
      XmlUtil.buildChildValueElement( doc, critElement, STR_XML_MIN_SCORE, Float.toString( ac.getMinScore().floatValue() ) );
    }          
  }
}
