/*
 * What business logic runs on: the Hibernate session, the bean being processed (currentState),
 * and the runner that the debug lines name.
 */
package com.ixredor.abl.logic

import com.ixredor.abl.data.PersistentBean
import org.hibernate.Session

public class LogicContext {
	Session session
	PersistentBean currentState
	Object logicRunner

	/** Saves the bean's entity under its entity name in the session */
	public void save(PersistentBean aPersistentBean) {
		session.saveOrUpdate(aPersistentBean.entityName, aPersistentBean.entity)
	}
}
