/*
 * Helpers that link entities through their Hibernate mappings.
 */
package com.ixredor.abl.businesslogic

import com.ixredor.abl.data.PersistentBean
import com.ixredor.abl.logic.LogicContext
import org.hibernate.type.ManyToOneType

public class BusinessLogicUtil {
	/** Sets the child's many-to-one attribute that the mapping gives for the parent's entity name */
	public static void attachChildToParent(PersistentBean aChild, PersistentBean aParent, LogicContext aLogicContext) {
		def metadata = aLogicContext.getSession().getSessionFactory().getClassMetadata(aChild.entityName)
		int index = metadata.propertyTypes.findIndexOf {
			it instanceof ManyToOneType && it.associatedEntityName == aParent.entityName
		}
		if (index < 0)
			throw new IllegalArgumentException("${aChild.entityName} has no many-to-one to ${aParent.entityName}")
		aChild[metadata.propertyNames[index]] = aParent.entity
	}
}
