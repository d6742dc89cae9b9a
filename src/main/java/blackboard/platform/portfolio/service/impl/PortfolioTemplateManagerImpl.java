/*
 * Runs portfolio template operations after an entitlement check. It then calls the template loader
 * and persister and turns checked persistence errors into RuntimeException. Each write first
 * checks an entitlement: persist checks CREATE or MODIFY, copy checks COPY, delete checks DELETE
 * and search checks VIEW. The is*Entitled methods only report entitlements and throw nothing.
 * Copying runs one transaction that duplicates the template row, its style and each of its page
 * templates.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.PortfolioTemplateSearch;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

public class PortfolioTemplateManagerImpl implements PortfolioTemplateManagerEx
{

	@Override
	public void deleteById(Id id)
	{
		 // The entitlement check runs before the try, so its failure is not wrapped in
		 // RuntimeException.
		 Entitlement.DELETE.checkEntitlement();
	        try
	        {
	            PortfolioTemplateDbPersister.Default.getInstance().deleteById(id);
	        }
	        catch(PersistenceException e)
	        {
	            // Unchecked wrapping lets this method keep a signature with no checked exceptions.
	            throw new RuntimeException(e);
	        }
	}

	/**
	 * Copies a portfolio template, its style and its page templates.
	 * @param srcId id of the template to copy
	 * @param newName name of the copy, or null to keep the source name
	 */
	@Override
	public PortfolioTemplate copyPortfolioTemplate(Id srcId, String newName)
		throws Exception
	{
		Entitlement.COPY.checkEntitlement();
		try {
			// The transaction stores the copy in its own field, so the result is read from it
			// after performTransaction returns.
			CopyPortfolioTransaction trans = new CopyPortfolioTransaction(srcId, newName);
			ConnectionManager.getDefaultInstance().performTransaction(trans);
			
			return trans.getTarget();
		} catch (Exception exception) {
			exception.printStackTrace();
			// Every failure inside the transaction, including a missing source id, reaches the
			// caller as a RuntimeException.
			throw new RuntimeException("error while persisting (copy) Portfolio Template ", exception);
		}	
		
	}
	
	
	@Override
	public PortfolioTemplate loadById(Id id)
	    throws AccessException, KeyNotFoundException
	{
		 try
		 {
	        return PortfolioTemplateDbLoader.Default.getInstance().loadById(id);
	    }
	    catch(KeyNotFoundException e)
	    {
	        // Caught before PersistenceException so a missing id escapes unwrapped while other
	        // persistence errors become RuntimeException.
	        throw e;
	    }
	    catch(PersistenceException e)
	    {
	        throw new RuntimeException(e);
	    } 
	}

	/**
	 * @param porfolioTemplate
	 * @throws ValidationException 
	 * @throws AccessException 
	 */
	@Override
	public void persist(PortfolioTemplate porfolioTemplate)
	    throws AccessException, ValidationException
	{
		// An id still needing insert means creation, so CREATE is checked; an existing id means an
		// update, so MODIFY is checked.
		if (PersistUtil.willRequireInsert(porfolioTemplate.getId())) {
			Entitlement.CREATE.checkEntitlement();
		} else {
			Entitlement.MODIFY.checkEntitlement();
		}
		
	     try
	     {
	         // Uses the connection-less persist, so a default style may be created here for a new
	         // template with no style.
	         PortfolioTemplateDbPersister.Default.getInstance().persist(porfolioTemplate);
	     }
	     catch(PersistenceException e)
	     {
	         throw new RuntimeException(e);
	     }
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isCopyEntitled()
	 */
	@Override
	public boolean isCopyEntitled()
	{
		 return Entitlement.COPY.isEntitled();

	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isCreateEntitled()
	 */
	@Override
	public boolean isCreateEntitled()
	{
		 return Entitlement.CREATE.isEntitled();
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isDeleteEntitled()
	 */
	@Override
	public boolean isDeleteEntitled()
	{
		 return Entitlement.DELETE.isEntitled();
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isModifyEntitled()
	 */
	@Override
	public boolean isModifyEntitled()
	{
		 return Entitlement.MODIFY.isEntitled();
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isMoveEntitled()
	 */
	@Override
	public boolean isMoveEntitled()
	{
		return Entitlement.MOVE.isEntitled();
	}

	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isViewEntitled()
	 */
	@Override
	public boolean isViewEntitled()
	{
		return Entitlement.VIEW.isEntitled();
	}


	/**
	 * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#search(blackboard.platform.portfolio.service.PortfolioTemplateSearch)
	 */
	@Override
	public List<PortfolioTemplate> search(PortfolioTemplateSearch query)
	    throws AccessException
	{
		// Searching requires VIEW, while loadById performs no entitlement check.
		Entitlement.VIEW.checkEntitlement();

        try
        {
            return PortfolioTemplateDbLoaderEx.Default.getInstance().search(query);
        }
        catch(PersistenceException e)
        {
            throw new RuntimeException(e);
        }
	}

	
	/////////////////////////////////////////////////////////
	// INNER CLASS
	////////////////////////////////////////////////////////
	
	
    public class CopyPortfolioTransaction extends DatabaseTransaction
    {

        /**
         * Id of the template being copied. _target holds the copy, which is null until run has
         * loaded it.
         */
        private final Id _srcId;
        private final String _newName;
        private PortfolioTemplate _target;

        /**
         * The class is not static, so it needs an enclosing PortfolioTemplateManagerImpl instance
         * to construct.
         */
        public CopyPortfolioTransaction(Id srcId, String newName)
        {
            super(CopyPortfolioTransaction.class.getName());
            _srcId = srcId;
            _newName = newName;
        }

        @Override
        public void run(Connection con)
            throws PersistenceException, ValidationException
        {
            try
            {
                // The loaded source object is reused as the copy, so the original id is saved
                // first for the page-template lookup.
                _target = PortfolioTemplateDbLoader.Default.getInstance().loadById(_srcId, con);
                
                Id srcPortfolioTempId  = _target.getId();
                
                // Unsetting the id makes the persist below insert a new row instead of updating
                // the source. The work context id is cleared as well.
                _target.setId(Id.UNSET_ID);
                _target.setWorkContextId(Id.UNSET_ID);
                // A null name keeps the source's name on the copy.
                if ( _newName != null )
                {
                    _target.setName(_newName);
                }

           
                // The style is copied before the template is saved, so the copy gets its own style
                // row. Its id is already set, so persist creates no default style for it.
                _target.setPortfolioStyleId(PortfolioStyleDbPersister.Default.getInstance().copy(_target.getPortfolioStyleId(), con).getId());

                // After this insert, _target.getId() holds the new id that the page templates are
                // pointed at below.
                PortfolioTemplateDbPersister.Default.getInstance().persist(_target, con);
                
                
                //Copy all the associated portfolio page too
                List<PortfolioPageTemplate> poPageTemplateList = PortfolioPageTemplateDbLoader.Default.getInstance().
                		loadByPortfolioTemplateId(srcPortfolioTempId );
                
                if(poPageTemplateList != null && poPageTemplateList.size() > 0)
                {
                	for(PortfolioPageTemplate pageTemplate : poPageTemplateList)
                	{
                		// Each page is turned into a new row owned by the copy by unsetting its id
                		// and replacing its template id.
                		pageTemplate.setId(Id.UNSET_ID);
                		pageTemplate.setPortfolioTemplateId(_target.getId());
                		PortfolioPageTemplateDbPersister.Default.getInstance().persist(pageTemplate, con);
                	}
                }
                
            }
            catch(KeyNotFoundException e)
            {
                // Both catches rethrow the same exception type wrapped around the caught one.
                // Since the catch for KeyNotFoundException comes first, a missing source is still
                // reported as KeyNotFoundException.
                throw new KeyNotFoundException(e);
            }
            catch(PersistenceException e)
            {
                throw new PersistenceException(e);
            }
        }

        public PortfolioTemplate getTarget()
        {
            return _target;
        }
    }





}
