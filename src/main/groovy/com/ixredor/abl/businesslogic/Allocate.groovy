/*
 * Splits a provider's 'amount' across a set of recipients. For each recipient it creates one
 * allocation row, links that row to both the provider and the recipient, and lowers the provider's
 * undisbursed attribute by the allocated value. The two five-argument overloads do the work: one
 * asks a closure how much each allocation takes, the other offers each allocation the whole
 * remaining balance. The shorter overloads only fill in default attribute names. Recipients are
 * visited in the collection's iteration order, and the remaining undisbursed balance is returned.
 */
package com.ixredor.abl.businesslogic

import com.ixredor.abl.data.PersistentBean
import com.ixredor.abl.data.hibernate.HibPersistentBean
import com.ixredor.abl.data.hibernate.HibPersistentBeanFactory
import com.ixredor.abl.logic.LogicContext
import com.ixredor.abl.util.LogicLogger
import org.hibernate.Session
import org.hibernate.proxy.map.MapProxy

public class Allocate {
	private static final LogicLogger _logger
	
	/**
	 * While false, the provider save blocks in both core overloads are skipped; when true,
	 * map-based beans are saved by entity name and map, others by their bean.
	 */
	private static final boolean doDebugSaveProvider = false
	
	static {
		_logger = LogicLogger.getLogger(LogicLogger.LoggerName.RULES_ENGINE)
	}

	
	//----------------------------------------------
	/**  Enables allocations by repeated calls */
	public static BigDecimal allocateFromTo(LogicContext aProviderLogicContext, Set<Object> aRecipientList, Class<Object> anAllocationClass,
		Closure anAllocationClosure, String anAmountUnDisbursedAttrName) {
		
		// Holds only the closure's result for the current recipient and is overwritten on each
		// pass.
		BigDecimal allocatedAmount = 0
		String unDisbursedAttrName = anAmountUnDisbursedAttrName
		if (unDisbursedAttrName == null) unDisbursedAttrName = 'amountUnDisbursed'
		
		Session session = aProviderLogicContext.getSession()
		PersistentBean provider = aProviderLogicContext.getCurrentState()
		
		if (_logger.isDebugEnabled() ) _logger.debug("#ALLOCATION{} for: ", aProviderLogicContext.logicRunner)
		
		if (doDebugSaveProvider) {
			if ( provider instanceof HibPersistentBean ) {
				session.saveOrUpdate(
					provider.getEntityName(), provider.getMap()
				)
			} else {
				session.saveOrUpdate(
					provider.getBean()
				)
			}
		}
				
		// Resets the balance to the full amount, so every call starts over; with an amount of 100
		// the first recipient starts from 100.
		provider[unDisbursedAttrName] = provider['amount']
		
		for (eachRecipient in aRecipientList) {
			PersistentBean newAllocationPersistentBean = 
				InsertIntoFrom.createPersistentBean(aProviderLogicContext, anAllocationClass)
			
			// Each allocation gets two parents: the provider here, and the recipient once its bean
			// is built below.
			BusinessLogicUtil.attachChildToParent(newAllocationPersistentBean, provider, aProviderLogicContext)
			
			// map-based entities carry their entity name under the '$type$' key
			String recipientEntityName = "<?>"
			if ( (eachRecipient instanceof HashMap) || (eachRecipient instanceof MapProxy) ) {
				recipientEntityName = eachRecipient['$type$']
			} else {
				recipientEntityName = eachRecipient.class.getName()
			}
			
			PersistentBean eachRecipientBean = 
				HibPersistentBeanFactory.getInstance(aProviderLogicContext.getSession()).createPersistentBeanFromEntity(eachRecipient, recipientEntityName)
			BusinessLogicUtil.attachChildToParent(newAllocationPersistentBean, eachRecipientBean, aProviderLogicContext)
			
			// The closure receives the allocation entity, already linked to both parents, and must
			// return the amount it took.
			allocatedAmount = anAllocationClosure.call ( newAllocationPersistentBean.getEntity() )
			// Subtraction happens before the positivity check; with 100 remaining and a closure
			// returning 30, the balance drops to 70.
			provider[unDisbursedAttrName] = provider[unDisbursedAttrName] - allocatedAmount
			
			// Only positive allocations are saved; a zero or negative result discards this
			// allocation and ends the loop, so later recipients get nothing.
			if (allocatedAmount > 0) {
				aProviderLogicContext.save(newAllocationPersistentBean)
			} else {
				if (_logger.isDebugEnabled() ) _logger.debug ( "..providers ${unDisbursedAttrName} amount exhausted", aProviderLogicContext.logicRunner)
				break
			}
		}
		
		// Returns the provider's remaining balance, not the last allocated amount.
		return provider[unDisbursedAttrName]
	}
	
	//----------------------------------------------
	/**
	 * 
	 * @param anAllocationAttrName - name of the attribute in the allocationClass that holds the allocated amount  
	 * @param anAmountUnDisbursedAttrName  - name of the attribute in the provider that holds the amount not yet allocated
	 * @return the amount left undisbursed in the provider
	 */
	public static BigDecimal allocateFromTo(LogicContext aProviderLogicContext, Collection<Object> aRecipientColltn, def anAllocationClass,
		    String anAllocationAttrName, String anAmountUnDisbursedAttrName) {
		
		Session session = aProviderLogicContext.getSession()
		PersistentBean provider = aProviderLogicContext.getCurrentState()
		
		if (_logger.isDebugEnabled() ) _logger.debug("#ALLOCATION for: ", aProviderLogicContext.logicRunner)
		
		if (doDebugSaveProvider) {
			if ( provider instanceof HibPersistentBean ) {
				session.saveOrUpdate(
					provider.getEntityName(), provider.getMap()
				)
			} else {
				session.saveOrUpdate(
					provider.getBean()
				)
			}
		}
				
		// The same reset as the closure overload; the caller-supplied undisbursed name is used
		// without a null default.
		provider[anAmountUnDisbursedAttrName] = provider["amount"]
		for (eachRecipient in aRecipientColltn) {
			PersistentBean newAllocationPersistentBean = InsertIntoFrom.createPersistentBean(aProviderLogicContext, anAllocationClass)
			BusinessLogicUtil.attachChildToParent(newAllocationPersistentBean, provider, aProviderLogicContext)
			
			// map-based entities carry their entity name under the '$type$' key
			String recipientEntityName = "<?>"
			if ( (eachRecipient instanceof HashMap) || (eachRecipient instanceof MapProxy) ) {
				recipientEntityName = eachRecipient['$type$']
			} else {
				recipientEntityName = eachRecipient.class.getName()
			}
			
			PersistentBean eachRecipientBean = 
				HibPersistentBeanFactory.getInstance(aProviderLogicContext.getSession()).createPersistentBeanFromEntity(eachRecipient, recipientEntityName)
			BusinessLogicUtil.attachChildToParent(newAllocationPersistentBean, eachRecipientBean, aProviderLogicContext)
			
			newAllocationPersistentBean[anAllocationAttrName] = provider[anAmountUnDisbursedAttrName] // offer the whole remaining amount
			aProviderLogicContext.save(newAllocationPersistentBean)
			
			// Reads the allocated attribute back after the save; with 100 remaining, if the
			// allocation ends up holding 40, the next recipient is offered 60.
			provider[anAmountUnDisbursedAttrName] = provider[anAmountUnDisbursedAttrName] - newAllocationPersistentBean[anAllocationAttrName]
			
			// Stops once the balance reaches zero or goes below it.
			if ( provider[anAmountUnDisbursedAttrName] <= 0 )
				break
		}
		
		return provider[anAmountUnDisbursedAttrName]
	}	
	
	//---------------------------------------------- 
	/** Enables allocations by repeated calls */
	public static BigDecimal allocateFromTo(LogicContext aProviderLogicContext, Set<Object> aRecipientList,
			Class<Object> anAllocationClass, Closure anAllocationClosure) {
		
		// Same closure-driven allocation with the default undisbursed attribute name.
		return allocateFromTo(aProviderLogicContext, aRecipientList, anAllocationClass, anAllocationClosure, 'amountUnDisbursed')
	}	
	
	//---------------------------------------------- 
	/** allocates into the 'amount' attribute of each new allocation */
	public static BigDecimal allocateFromTo(LogicContext aProviderLogicContext, Set<Object> aRecipientColltn, Class<Object> anAllocationClass) {
		// Because 'amount' is a String and not a Closure, this resolves to the remaining-balance
		// overload and writes into each allocation's 'amount'.
		return allocateFromTo(aProviderLogicContext, aRecipientColltn, anAllocationClass, 'amount', 'amountUnDisbursed')
	}
}
