/*
 * Holds one course member's gradebook result for one outcome definition. Its plain attributes live
 * in the inherited attribute map, and its attempts live in a mutable list that the constructor
 * creates. The score, grade and comment getters combine three things: the manual override, the
 * definition's aggregation model or calculation type, and the attempt list. FIRST and LAST pick an
 * attempt by list position, HIGHEST and LOWEST scan scores, and AVERAGE reads the stored average
 * score. When the definition object is absent, getScore, getAttemptBasedOnAggregationModel and
 * getAttemptGrade load it by id and cache it through addOutcomeDefinition, so later calls reuse
 * it.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Outcome extends BbObject
{	
	public static final DataType DATA_TYPE = new DataType(Outcome.class);
	
	public DataType getDataType()
	{
		return DATA_TYPE;
	}
	
	public static final String UNSET_GRADE = "-";
	public static final String NO_GRADE = "";

	public Outcome()
	{
		super();

		// Every attribute is seeded here so getters return defined values before any load. Ids
		// start unset, and the definition stays null until addOutcomeDefinition or a lazy load
		// fills it.
		_bbAttributes.setId("courseMembershipId", Id.UNSET_ID);
		_bbAttributes.setId("outcomeDefinitionId", Id.UNSET_ID);
		// The attempt list is created only here. The attempt methods below all mutate this same
		// list, and getAttemptList returns it directly, so changes a caller makes through that
		// reference show up in this outcome.
		_bbAttributes.setObject("attempts", new ArrayList());
		_bbAttributes.setObject("outcomeDefinition", null);
		_bbAttributes.setBbEnum("gradebookStatus", GradebookStatus.DEFAULT);
		_bbAttributes.setId("highestAttemptId", Id.UNSET_ID);
		_bbAttributes.setId("lowestAttemptId", Id.UNSET_ID);
		_bbAttributes.setId("firstAttemptId", Id.UNSET_ID);
		_bbAttributes.setId("lastAttemptId", Id.UNSET_ID);
		_bbAttributes.setFloat("averageScore", 0.0f);
		// A null manual grade means no override. getScore, getGrade and getTextGrade test it with
		// StringUtil.notEmpty, so null and empty behave alike.
		_bbAttributes.setString("manualGrade", null);
		_bbAttributes.setFloat("manualScore", (float) 0.0);
	}

	public Id getCourseMembershipId()
	{
		return _bbAttributes.getId("courseMembershipId");
	}
	public void setCourseMembershipId(final Id courseMembershipId)
	{
		_bbAttributes.setId("courseMembershipId", courseMembershipId);
	}

	public Id getOutcomeDefinitionId()
	{
		return _bbAttributes.getId("outcomeDefinitionId");
	}
	public void setOutcomeDefinitionId(final Id outcomeDefinitionId)
	{
		_bbAttributes.setId("outcomeDefinitionId", outcomeDefinitionId);
	}

	public Id getLowestAttemptId()
	{
		return _bbAttributes.getId("lowestAttemptId");
	}

	public void setLowestAttemptId(final Id attemptId)
	{
		_bbAttributes.setId("lowestAttemptId", attemptId);
	}

	public Id getFirstAttemptId()
	{
		return _bbAttributes.getId("firstAttemptId");
	}
	public void setFirstAttemptId(final Id attemptId)
	{
		_bbAttributes.setId("firstAttemptId", attemptId);
	}

	public Id getLastAttemptId()
	{
		return _bbAttributes.getId("lastAttemptId");
	}
	public void setLastAttemptId(final Id attemptId)
	{
		_bbAttributes.setId("lastAttemptId", attemptId);
	}

	public float getAverageScore()
	{
		return _bbAttributes.getFloat("averageScore");
	}
	public void setAverageScore(final Float score)
	{
		_bbAttributes.setFloat("averageScore", score);
	}

	public float getManualScore()
	{
		return _bbAttributes.getFloat("manualScore");
	}
	public void setManualScore(final Float score)
	{
		_bbAttributes.setFloat("manualScore", score);
	}

	public String getManualGrade()
	{
		return _bbAttributes.getString("manualGrade");
	}
	public void setManualGrade(final String grade)
	{
		_bbAttributes.setString("manualGrade", grade);
	}

	public Id getHighestAttemptId()
	{
		return _bbAttributes.getId("highestAttemptId");
	}
	public void setHighestAttemptId(final Id attemptId)
	{
		_bbAttributes.setId("highestAttemptId", attemptId);
	}

	/**
	 * Returns null when there are no attempts, and the "!" marker (HTML-wrapped when htmlAllowed)
	 * if any attempt is not COMPLETED. Otherwise it returns the scale's rendering of
	 * getAverageScore against the definition's possible points. Example: with three attempts where
	 * the second is in progress, the loop breaks at i=1 and the marker is returned.
	 */
	public String getAverageGrade(boolean htmlAllowed)
	{
		List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");

		if (attempts != null)
		{
			int count = attempts.size();

			if (0 != count)
			{
				{
					boolean attemptNotComplete = false;

					for (int i = 0; i < count; i++)
					{
						final Attempt a = attempts.get(i);

						 if (a.getStatus() != IAttempt.Status.COMPLETED)
						 {
							 attemptNotComplete = true;
							break;
						 }
					}

					if (attemptNotComplete)
					{
						if (htmlAllowed) {
							return "<span class='warnFont'>&nbsp;!&nbsp;</span>";
						} else {
							return "!";
						}
					}
				}

				// No grade string is passed to the scale: it gets null together with the stored
				// average score and the possible points.
				final String grade = null;

				// Any exception here, such as a null definition or scale, drops to the marker
				// below. That HTML marker lacks the &nbsp; padding used for incomplete attempts.
				try
				{
					final OutcomeDefinition outcomeDefinition = getOutcomeDefinition();
					if (htmlAllowed) {
						return outcomeDefinition.getScale().getHTMLGrade(grade, getAverageScore(), outcomeDefinition.getPossible());
					} else {
						return outcomeDefinition.getScale().getTextGrade(grade, getAverageScore(), outcomeDefinition.getPossible());
					}
				}
				catch (Exception err)
				{
					// falls through to the warning marker below
				}

				if (htmlAllowed) {
					return "<span class='warnFont'>!</span>";
				}
				else {
					return "!";
				}
			}
		}

		return null;
	}
	/**
	 * Adds the score of every attempt and returns 0 when there are none. Example: attempts scoring
	 * 8, 7.5 and 10 give 25.5. getScore uses this for TOTAL and WEIGHTED_TOTAL definitions.
	 */
	public float totalScore()
	{
		float score = 0.0f;
		if (getAttemptCount() > 0)
		{
		List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");
		for(Iterator<Attempt> i=attempts.iterator(); i.hasNext();)
		{
			score += i.next().getScore();
		}
		}
		return score;
	}

	/**
	 * The definition is resolved first, loaded by id if needed. TOTAL and WEIGHTED_TOTAL then
	 * return the attempt sum. Other types return the manual score when a manual grade exists, else
	 * the aggregated score, with 0 standing in for any missing value.
	 */
	public float getScore()
	{

		float fScore = 0.0f;
		OutcomeDefinition outcomeDefinition;

		outcomeDefinition = getOutcomeDefinition();
		// Lazy load: with a set id, the loaded definition is cached on this outcome. An unset id
		// throws IllegalStateException, which neither catch below handles, so it reaches the
		// caller.
		if(outcomeDefinition == null){
		try
		{
			final Id outcomeDefinitionId = getOutcomeDefinitionId();
			if (outcomeDefinitionId != null && outcomeDefinitionId.isSet())
			{
				outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadById(outcomeDefinitionId);
				addOutcomeDefinition(outcomeDefinition);
			}
			else
			{
				throw new IllegalStateException();
			}
		}
		catch(KeyNotFoundException notFound)
		{
			// On a failed lookup only an error is logged. The definition stays null and the method
			// returns 0.
			LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptBasedOnAggregationModel");
		}
		catch(PersistenceException persistenceError)
		{
			LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptBasedOnAggregationModel");
		}
		}
		// The definition is re-read from the attribute so the cached path and the freshly loaded
		// path continue with the same value.
		outcomeDefinition = getOutcomeDefinition();
		if (  outcomeDefinition != null)
		{

		// Total-type definitions ignore both the manual override and the aggregation model and
		// simply sum all attempts.
		if ((outcomeDefinition.getCalculationType() == OutcomeDefinition.CalculationType.TOTAL) || (outcomeDefinition.getCalculationType() == OutcomeDefinition.CalculationType.WEIGHTED_TOTAL) )
		{
			return totalScore();
		}
		else
		{
				// A non-empty manual grade wins here, returning manualScore even when attempts
				// exist.
				String overridenGrade = getManualGrade();
				if ( StringUtil.notEmpty(overridenGrade) )
					return getManualScore();
			// A null result means no attempt could be selected; it is mapped to 0.
			Float score = getScore(true);

			if (score != null)
			{
				fScore = score.floatValue();
			}

			return fScore;

		}
		}
		return fScore;
	}

	/**
	 * The parameter is not read. AVERAGE returns the stored averageScore without recomputing it
	 * from the attempts. Other models return the score of the attempt chosen by
	 * getAttemptBasedOnAggregationModel. The result is null when no attempt is chosen or when
	 * anything throws, such as an unloaded definition at the first line, since this method does
	 * not lazy-load.
	 */
	public Float getScore(boolean getPrimitive)
	{
		Float returnValue = null;

		try
		{
			final OutcomeDefinition.AggregationModel aggregationModel = getOutcomeDefinition().getAggregationModel();

			if (aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
			{
				returnValue = new Float(getAverageScore());
			}
			else {
				// The selection runs twice, once for the test and once for the score, so the scan
				// repeats.
				if (getAttemptBasedOnAggregationModel() == null)
					return null;
				else
					returnValue = new Float(getAttemptBasedOnAggregationModel().getScore());
			}
		}
		catch(Exception nullPointerException)
		{
			// no score available; null is returned
		}

		return returnValue;
	}


	/**
	 * Returns null for an empty list and for AVERAGE. FIRST and LAST pick by index whatever the
	 * attempt's status, so they rely on the order in which attempts were loaded or added. HIGHEST
	 * and LOWEST return null as soon as any attempt they reach is not COMPLETED.
	 */
	public Attempt getAttemptBasedOnAggregationModel() {

		List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");

		if (attempts != null)
		{
			final int count = attempts.size();
			if (0 != count)
			{

				OutcomeDefinition outcomeDefinition;
				outcomeDefinition = getOutcomeDefinition();
				if(outcomeDefinition == null){
				try{
					final Id outcomeDefinitionId = getOutcomeDefinitionId();
					if (outcomeDefinitionId != null && outcomeDefinitionId.isSet()){
						outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadById(outcomeDefinitionId);
						addOutcomeDefinition(outcomeDefinition);
					}
					else {
						throw new IllegalStateException();
					}
				}
				catch(KeyNotFoundException notFound){
					LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptBasedOnAggregationModel");
				}
				catch(PersistenceException persistenceError){
					LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptBasedOnAggregationModel");
					}
				}

			OutcomeDefinition.AggregationModel model = outcomeDefinition.getAggregationModel();

				   if (model == OutcomeDefinition.AggregationModel.FIRST) {
					return attempts.get(0);
				   }
				   else if (model == OutcomeDefinition.AggregationModel.LAST) {
					return attempts.get(count - 1);
				   }
				   else if (model == OutcomeDefinition.AggregationModel.AVERAGE) {
					return null;//we cannot represent an average attempt
				   }
					// Both HIGHEST and LOWEST require the first attempt to be completed. A model
					// not matched by any branch passes this check and ends at the null return
					// below.
					Attempt attempt = attempts.get(0);
					if (attempt.getStatus() != IAttempt.Status.COMPLETED)
						  return null;

				   if (model == OutcomeDefinition.AggregationModel.HIGHEST) {
					  for(int i=1; i<count; i++){
						Attempt a = attempts.get(i);
						if (a.getStatus() != IAttempt.Status.COMPLETED) {return null;}
						   // Using >= hands ties to the later attempt: scores 9, 7, 9 return the
						   // third attempt.
						   if (a.getScore() >= attempt.getScore())
							   attempt = a;
					  }
					  return attempt;
				   }

				   if (model == OutcomeDefinition.AggregationModel.LOWEST) {
					  for(int i=1; i<count; i++){
						Attempt a = attempts.get(i);
						if (a.getStatus() != IAttempt.Status.COMPLETED) {return null;}
						   // Using <= hands ties to the later attempt: scores 5, 8, 5 return the
						   // third attempt.
						   if (a.getScore() <= attempt.getScore())
							   attempt = a;
					  }
					  return attempt;
				   }
				}
			}
				return null;
	}
	/**
	 * Unlike getGrade, this ignores the manual grade. AVERAGE gives the HTML average grade, FIRST
	 * and LAST give the chosen attempt's grade, and HIGHEST and LOWEST give a grade or "!" from
	 * the scan below. Other models give null, and any exception is logged and gives "".
	 */
	public String getAttemptGrade()
	{
			try
		{
			final OutcomeDefinition.AggregationModel aggregationModel = getOutcomeDefinition().getAggregationModel();

			if (aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
			{
				return getAverageGrade(true);
			}
			else if((aggregationModel == OutcomeDefinition.AggregationModel.LAST) || (aggregationModel == OutcomeDefinition.AggregationModel.FIRST))
			{
				return getAttemptBasedOnAggregationModel() != null? getAttemptBasedOnAggregationModel().getGrade():null;
				}
			else if ((aggregationModel == OutcomeDefinition.AggregationModel.LOWEST) || (aggregationModel == OutcomeDefinition.AggregationModel.HIGHEST) )
			{

		// HIGHEST and LOWEST repeat the scan here rather than calling
		// getAttemptBasedOnAggregationModel, so an incomplete attempt yields "!" instead of null.
		List<Attempt> attempts = (List<Attempt>) _bbAttributes.getObject("attempts");

		if (attempts != null)
		{
			final int count = attempts.size();
			if (0 != count)
			{
				OutcomeDefinition outcomeDefinition;
				outcomeDefinition = getOutcomeDefinition();
				if(outcomeDefinition == null){
				try{
						final Id outcomeDefinitionId = getOutcomeDefinitionId();
						if (outcomeDefinitionId != null && outcomeDefinitionId.isSet()){
							outcomeDefinition = OutcomeDefinitionDbLoader.Default.getInstance().loadById(outcomeDefinitionId);
							addOutcomeDefinition(outcomeDefinition);
						}
						else {
							throw new IllegalStateException();
						}
					}
					catch(KeyNotFoundException notFound){
						LogServiceFactory.getInstance().logError("in KeyNotFoundException exception in getAttemptGrade"+notFound);
					}
					catch(PersistenceException persistenceError){
						LogServiceFactory.getInstance().logError("in PersistenceException exception in getAttemptGrade"+persistenceError);
						}
					}

				   OutcomeDefinition.AggregationModel model = outcomeDefinition.getAggregationModel();

											Attempt attempt = attempts.get(0);
					 if (attempt.getStatus() != IAttempt.Status.COMPLETED)
					 {
							 return "!";
					 }

				   if (model == OutcomeDefinition.AggregationModel.HIGHEST) {
					  for(int i=1; i<count; i++){
						Attempt a = attempts.get(i);
						if (a.getStatus() != IAttempt.Status.COMPLETED) {return "!";}
						   // Ties go to the later attempt, matching
						   // getAttemptBasedOnAggregationModel.
						   if (a.getScore() >= attempt.getScore())
							   attempt = a;
					  }
					  return attempt.getGrade();
				   }

				   if (model == OutcomeDefinition.AggregationModel.LOWEST) {
					  for(int i=1; i<count; i++){
						Attempt a = attempts.get(i);
						if (a.getStatus() != IAttempt.Status.COMPLETED) {return "!";}
						   if (a.getScore() <= attempt.getScore())
							   attempt = a;
					  }
					  return attempt.getGrade();
				   }
				   return "";
				}
			}
				// An empty or missing attempt list gives null.
				return null;
			}

		return null;
	}
						catch(Exception notfound)
						{
							// Any exception, including a null definition at the first line of the
							// try, lands here and produces "".
							LogServiceFactory.getInstance().logError("In getAttemptGrade method, exception is " + notfound);
						}
						return "";
				}

	/**
	 * The order is: a non-empty manual grade; then, for AVERAGE, the HTML average grade; otherwise
	 * the chosen attempt's grade. The result is "" when no attempt is chosen or anything throws.
	 */
	public String getGrade()
	{
		try
		{
			String overridenGrade = getManualGrade();
			if ( StringUtil.notEmpty(overridenGrade))
				return overridenGrade;

			final OutcomeDefinition.AggregationModel aggregationModel = getOutcomeDefinition().getAggregationModel();

			if (aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE)
			{
				return getAverageGrade(true);
			}

			if (getAttemptBasedOnAggregationModel() == null)
				return "";
			else
				return getAttemptBasedOnAggregationModel().getGrade();
		}
		catch(Exception nullPointerException)
		{
			// no grade available; empty string is returned
		}

		return "";

				}

	/**
	 * The supplied definition only provides possible points; getGrade and getScore resolve against
	 * this outcome's own definition.
	 */
	public String getHTMLGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
	{
		return scale.getHTMLGrade(getGrade(), getScore(), outcomeDefinition.getPossible() );
	}
	public String getTextGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
	{
		String grade = getGrade();
		final OutcomeDefinition definition = getOutcomeDefinition();
		// For AVERAGE with no manual grade, getGrade's HTML form is swapped for the plain-text
		// average, so no markup reaches the text scale.
		if (!StringUtil.notEmpty(getManualGrade()) && definition != null
				&& definition.getAggregationModel() == OutcomeDefinition.AggregationModel.AVERAGE)
		{
			grade = getAverageGrade(false);
		}
		return scale.getTextGrade(grade, getScore(), outcomeDefinition.getPossible());
	}

	/**
	 * Returns null for AVERAGE, for no chosen attempt, or on any exception; otherwise it returns
	 * the chosen attempt's instructor comments.
	 */
	public String getInstructorComments()
	{
		try
		{
			final OutcomeDefinition.AggregationModel aggregationModel = getOutcomeDefinition().getAggregationModel();

			if ((aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE) || (getAttemptBasedOnAggregationModel() == null))
			{
				return null;
			}
			else {
					return getAttemptBasedOnAggregationModel().getInstructorComments();
				 }
		}
		catch(Exception nullPointerException)
		{
			// no comments available; null is returned
		}

		return null;
	}

	/**
	 * Follows the same rules as getInstructorComments but returns the chosen attempt's student
	 * comments.
	 */
	public String getStudentComments()
	{
		try
		{
			final OutcomeDefinition.AggregationModel aggregationModel = getOutcomeDefinition().getAggregationModel();

			if ((aggregationModel == OutcomeDefinition.AggregationModel.AVERAGE) || (getAttemptBasedOnAggregationModel() == null))
			{
				return null;
			}
			else {
					return getAttemptBasedOnAggregationModel().getStudentComments();
				 }
		}
		catch(Exception nullPointerException)
		{
			// no comments available; null is returned
		}

		return null;
	}
	public GradebookStatus getGradebookStatus()
	{
		return (GradebookStatus) _bbAttributes.getBbEnum("gradebookStatus");
	}

	public void setGradebookStatus(final GradebookStatus status)
	{
		_bbAttributes.setBbEnum("gradebookStatus", status);
	}

	/**
	 * The attempt takes whatever id this outcome holds at the time of the call, and it is appended
	 * to the end of the list.
	 */
	public Attempt createAttempt()
	{
		final Attempt attempt = new Attempt();
		attempt.setOutcomeId(getId());
		addAttempt(attempt);
		return attempt;
	}

	// finds the attempt whose result object id matches the given id, or null
	public Attempt getAttemptByAssessmentAttemptId(final Id id)
	{
		// A linear scan that returns the first match in list order, so later duplicates are never
		// reached.
		for (int i = 0; i < getAttemptCount(); i++)
		{
			final Attempt a = getAttempt(i);

			if (a.getResultObjectId().equals(id))
			{
				return a;
			}
		}

		return null;
	}

	/**
	 * The index must lie in 0..size, or List.add throws IndexOutOfBoundsException.
	 */
	public void addAttempt(final int index, final Attempt attempt)
	{
		((List) _bbAttributes.getObject("attempts")).add(index, attempt);
	}

	public void addAttempt(final Attempt attempt)
	{
		((List) _bbAttributes.getObject("attempts")).add(attempt);
	}

	public void addOutcomeDefinition(final OutcomeDefinition outcomeDef)
	{
		_bbAttributes.setObject("outcomeDefinition", outcomeDef);
	}
	public OutcomeDefinition getOutcomeDefinition()
	{
		return (OutcomeDefinition) _bbAttributes.getObject("outcomeDefinition");
	}

	public Attempt getAttempt(final int index)
	{
		return (Attempt) ((List) _bbAttributes.getObject("attempts")).get(index);
	}

	public Attempt setAttempt(final int index, final Attempt attempt)
	{
		return (Attempt) ((List) _bbAttributes.getObject("attempts")).set(index, attempt);
	}

	public Attempt removeAttempt(final int index)
	{
		return (Attempt) ((List) _bbAttributes.getObject("attempts")).remove(index);
	}

	public int getAttemptCount()
	{
		return ((List) _bbAttributes.getObject("attempts")).size();
	}

	public List<Attempt> getAttemptList()
	{
		return (List<Attempt>) _bbAttributes.getObject("attempts");
	}

	public Attempt[] getAttempts()
	{
		// The array is sized to the count, so toArray fills it and returns it.
		final Attempt[] attempts = new Attempt[getAttemptCount()];
		return (Attempt[]) ((List) _bbAttributes.getObject("attempts")).toArray(attempts);
	}

	/**
	 * The existing list's contents are replaced while the list object itself is kept, so a
	 * reference obtained earlier from getAttemptList sees the new attempts.
	 */
	public void setAttempts(final Attempt[] attempts)
	{
		((List) _bbAttributes.getObject("attempts")).clear();
		((List) _bbAttributes.getObject("attempts")).addAll(Arrays.asList(attempts));
	}

	/**
	 * The private constructor with anonymous subclasses limits instances to the constants below,
	 * and labels resolve through the "gradebook" bundle. DEFAULT aliases GRADED, which is the
	 * status the Outcome constructor assigns.
	 */
	public abstract static class GradebookStatus extends blackboard.base.BbLabeledEnum
	{
		private final String _bundleName = "gradebook";

		protected String getBundleName()
		{
			return _bundleName;
		}

		private GradebookStatus(final String fieldName, final String resourceName)
		{
			super(fieldName, resourceName);
		}

		public static final GradebookStatus GRADED = new GradebookStatus("GRADED", "grade.status.graded") {};
		public static final GradebookStatus NEEDSGRADING = new GradebookStatus("NEEDSGRADING", "grade.status.needsgrading") {};

		public static final GradebookStatus DEFAULT = GradebookStatus.GRADED;
	}

	public abstract static class ClearOutcome extends blackboard.base.BbLabeledEnum
	{
		private final String _bundleName = "gradebook";

		protected String getBundleName()
		{
			return _bundleName;
		}

		private ClearOutcome(final String fieldName, final String resourceName)
		{
			super(fieldName, resourceName);
		}

		/**
		 * Casts BbEnum's value lookup for this class to a ClearOutcome array.
		 */
		public static ClearOutcome[] getValues() { return (ClearOutcome[]) blackboard.base.BbEnum.getValues(ClearOutcome.class); }

		public static final ClearOutcome LASTATTEMPT = new ClearOutcome("LASTATTEMPT", "grade.clear.lastattempt") {};
		public static final ClearOutcome FIRSTATTEMPT = new ClearOutcome("FIRSTATTEMPT", "grade.clear.firstattempt") {};
		public static final ClearOutcome HIGHESTATTEMPT = new ClearOutcome("HIGHESTATTEMPT", "grade.clear.highestattempt") {};
		public static final ClearOutcome LOWESTATTEMPT = new ClearOutcome("LOWEST", "grade.clear.lowestattempt") {};
		public static final ClearOutcome BYDATE = new ClearOutcome("BYDATE", "grade.clear.bydate") {};
		public static final ClearOutcome ALLATTEMPTS = new ClearOutcome("ALLATTEMPTS", "grade.clear.allattempts") {};
	}

	/**
	 * A separate model type from OutcomeDefinition.AggregationModel, which the getters above use.
	 * Each constant computes a score over an attempt list in eval. The sorting constants copy the
	 * list first, so the caller's order is left unchanged.
	 */
	public abstract static class AggregationModel extends blackboard.base.BbEnum
	{
		private AggregationModel(final String fieldName)
		{
			super(fieldName);
		}

		abstract float eval(List<Attempt> attempts);

		public static final AggregationModel LAST = new AggregationModel("Last")
		{
			Comparator<Attempt> c = new Comparator<Attempt>()
			{
				public int compare(final Attempt a1, final Attempt a2)
				{
					int i = 0;

					// Sorts by attempted date, newest first, so index 0 holds the latest attempt.
					// An empty list makes get(0) throw IndexOutOfBoundsException.
					if (a1.getAttemptedDate().before(a2.getAttemptedDate()))
					{
						i = 1;
					}
					else if (a1.getAttemptedDate().after(a2.getAttemptedDate()))
					{
						i = -1;
					}

					return i;
				}
			};

			float eval(final List<Attempt> attempts)
			{
				final List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);

				Collections.sort(attemptsPrime, c);

				return ((Attempt) attemptsPrime.get(0)).getScore();
			}
		};

		public static final AggregationModel SUM = new AggregationModel("Sum")
		{
			float eval(final List<Attempt> attempts)
			{
				float score = 0.0f;

				for (final Iterator<Attempt> i = attempts.iterator(); i.hasNext();)
				{
					score += ((Attempt) i.next()).getScore();
				}

				return score;
			}
		};

		public static final AggregationModel BEST = new AggregationModel("Best")
		{
			Comparator<Attempt> c = new Comparator<Attempt>()
			{
				public int compare(final Attempt a1, final Attempt a2)
				{
					int i = 0;

					// Sorts scores in descending order: 6, 9, 4 becomes 9, 6, 4, so eval returns
					// 9.
					if (a1.getScore() < a2.getScore())
					{
						i = 1;
					}
					else if (a1.getScore() > a2.getScore())
					{
						i = -1;
					}

					return i;
				}
			};
			float eval(final List<Attempt> attempts)
			{
				final List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);

				Collections.sort(attemptsPrime, c);

				return ((Attempt) attemptsPrime.get(0)).getScore();
			}
		};

		public static final AggregationModel WORST = new AggregationModel("Worst")
		{
			Comparator<Attempt> c = new Comparator<Attempt>()
			{
				public int compare(final Attempt a1, final Attempt a2)
				{
					int i = 0;

					// Sorts scores in ascending order: 6, 9, 4 becomes 4, 6, 9, so eval returns 4.
					if (a1.getScore() > a2.getScore())
					{
						i = 1;
					}
					else if (a1.getScore() < a2.getScore())
					{
						i = -1;
					}

					return i;
				}
			};
			float eval(final List<Attempt> attempts)
			{
				final List<Attempt> attemptsPrime = new ArrayList<Attempt>(attempts);

				Collections.sort(attemptsPrime, c);

				return ((Attempt) attemptsPrime.get(0)).getScore();
			}
		};
		public static final AggregationModel AVERAGE = new AggregationModel("Average")
		{

			float eval(final List<Attempt> attempts)
			{
				float avg = 0.0f;
				float attemptSum = 0.0f;
				for (final Attempt attempt : attempts)
				{
					attemptSum += attempt.getScore();
				}
				// Example: scores 6 and 9 give 15 / 2 = 7.5. An empty list gives float 0/0, which
				// is NaN.
				avg = attemptSum / attempts.size();
				return avg;
			}
		};

		/**
		 * Always evaluates to 0, whatever the attempts.
		 */
		public static final AggregationModel OVERRIDDEN = new AggregationModel("Overriden")
		{
			float eval(final List<Attempt> attempts)
		{
			return 0.0f;
		}
		};
		/**
		 * DEFAULT aliases LAST, so both names compare equal.
		 */
		public static final AggregationModel DEFAULT = LAST;
	}

}
