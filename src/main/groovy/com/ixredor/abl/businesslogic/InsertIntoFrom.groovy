/*
 * Creates the new entities that business logic inserts.
 */
package com.ixredor.abl.businesslogic

import com.ixredor.abl.data.PersistentBean
import com.ixredor.abl.data.hibernate.HibPersistentBeanFactory
import com.ixredor.abl.logic.LogicContext

public class InsertIntoFrom {
	/** A new instance of anEntityClass, wrapped under the class's name */
	public static PersistentBean createPersistentBean(LogicContext aLogicContext, Class anEntityClass) {
		return HibPersistentBeanFactory.getInstance(aLogicContext.getSession())
			.createPersistentBeanFromEntity(anEntityClass.newInstance(), anEntityClass.getName())
	}
}
