/*
 * Wraps the entities of a Hibernate session as PersistentBeans.
 */
package com.ixredor.abl.data.hibernate

import com.ixredor.abl.data.PersistentBean
import org.hibernate.Session

public class HibPersistentBeanFactory {
	final Session session

	private HibPersistentBeanFactory(Session aSession) {
		session = aSession
	}

	public static HibPersistentBeanFactory getInstance(Session aSession) {
		return new HibPersistentBeanFactory(aSession)
	}

	/** A HibPersistentBean for a map-based entity (HashMap or MapProxy), else a PersistentBean */
	public PersistentBean createPersistentBeanFromEntity(Object anEntity, String anEntityName) {
		if (anEntity instanceof Map) return new HibPersistentBean(anEntity, anEntityName)
		return new PersistentBean(anEntity, anEntityName)
	}
}
