/*
 * Tests payment allocation against an in-memory H2 database whose schema is built from
 * allocate.hbm.xml. The session factory is shared by the class, but each test gets its own session
 * and transaction, and the transaction is rolled back afterwards, so no rows outlive a test. pay
 * saves the payment and builds the LogicContext around it. orders saves the recipients in the
 * order given. savedAllocations flushes and clears the session so the assertions read database
 * rows rather than cached objects.
 */
package com.ixredor.abl.businesslogic

import com.ixredor.abl.annotations.UseCaseDoc
import com.ixredor.abl.businesslogic.purl.UseCase
import com.ixredor.abl.data.hibernate.HibPersistentBeanFactory
import com.ixredor.abl.logic.LogicContext
import org.hibernate.Session
import org.hibernate.SessionFactory
import org.hibernate.cfg.Configuration
import org.hibernate.proxy.map.MapProxy
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.assertThrows

class AllocateTest {
	static SessionFactory sessionFactory
	/**
	 * JUnit creates each test instance only after openDatabase has run, so the static factory is
	 * already set here.
	 */
	Session session = sessionFactory.openSession().tap { it.beginTransaction() }
	Payment payment
	LogicContext context

	@BeforeClass
	static void openDatabase() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, and
		// 'create' builds the tables from the mapping.
		sessionFactory = new Configuration().addResource('allocate.hbm.xml')
			.setProperty('hibernate.connection.url', 'jdbc:h2:mem:allocate;DB_CLOSE_DELAY=-1')
			.setProperty('hibernate.hbm2ddl.auto', 'create')
			.buildSessionFactory()
	}

	@AfterClass
	static void closeDatabase() {
		sessionFactory.close()
	}

	@After
	void rollBack() {
		session.transaction.rollback()
		session.close()
	}

	/** Saves a payment of anAmount and builds the context a caller's rule would run in */
	void pay(BigDecimal anAmount) {
		payment = new Payment(amount: anAmount)
		session.save(payment)
		context = new LogicContext(session: session, logicRunner: 'test',
			currentState: HibPersistentBeanFactory.getInstance(session).createPersistentBeanFromEntity(payment, Payment.name))
	}

	Set<CustomerOrder> orders(BigDecimal... owed) {
		// LinkedHashSet keeps the order of the arguments, which the id assertions compare against.
		owed.collect { new CustomerOrder(owed: it).tap { session.save(it) } } as LinkedHashSet
	}

	/** The allocations that reached the database, after the session's changes are flushed */
	List<Allocation> savedAllocations() {
		session.flush()
		// Clearing detaches every entity, so the query must load the rows from the database.
		session.clear()
		session.createQuery('from Allocation order by id', Allocation).list()
	}

	/**
	 * The share is the smaller of what the order, or else the invoice map, owes and what the
	 * payment has left.
	 */
	Closure takeWhatIsOwed = { Allocation each ->
		each.amount = [(each.order ?: each.invoice).owed, each.payment.amountUnDisbursed].min()
	}

	@Test
	void closureAllocationSavesEachPositiveShareAndReturnsWhatIsLeft() {
		pay(100)
		def recipients = orders(30, 50, 10, 40, 20)
		assert Allocate.allocateFromTo(context, recipients, Allocation, takeWhatIsOwed) == 0
		def rows = savedAllocations()
		// 100 over 30, 50, 10 and 40 leaves 70, then 20, then 10; the fourth gets min(40, 10) =
		// 10, and the fifth order gets no row.
		assert rows*.amount == [30, 50, 10, 10]
		assert rows*.order*.id == recipients*.id.take(4)
		assert rows*.payment*.id.unique() == [payment.id]
		assert session.get(Payment, payment.id).amountUnDisbursed == 0
	}

	@Test
	void wholeBalanceAllocationOffersWhatIsLeftAndReadsBackWhatWasTaken() {
		pay(90)
		def recipients = orders(30, 50, 40, 15)
		assert Allocate.allocateFromTo(context, recipients, Allocation) == 0
		def rows = savedAllocations()
		// With no closure, 90 goes as 30 and 50, then the 10 left is offered to the 40 order.
		assert rows*.amount == [30, 50, 10]
		assert rows*.order*.id == recipients*.id.take(3)
		assert rows*.payment*.id.unique() == [payment.id]
	}

	@Test
	void useCaseCarriesItsDocAnnotation() {
		assert UseCase.isAnnotationPresent(UseCaseDoc)
	}

	@Test
	void zeroShareEndsTheLoopUnsaved() {
		pay(100)
		int calls = 0
		// The first share is 0, so the closure runs once, nothing is saved and all 100 comes back.
		assert Allocate.allocateFromTo(context, orders(30, 50), Allocation, { calls++; 0 }) == 100
		assert calls == 1
		assert savedAllocations().empty
	}

	@Test
	void nullUnDisbursedNameFallsBackAndEveryCallStartsFromAmount() {
		pay(100)
		def recipients = orders(30, 50)
		2.times {
			// Both calls leave 100 − 40 − 40 = 20, so the second call starts again from amount and
			// not from the 20 left.
			assert Allocate.allocateFromTo(context, recipients, Allocation, { 40 }, null) == 20
			assert payment.amountUnDisbursed == 20
		}
	}

	@Test
	void dynamicMapRecipientsAreLinkedByTheirTypeName() {
		def ids = [60.0, 70.0].collect { session.save('Invoice', [owed: it]) }
		session.flush()
		session.clear()
		pay(100)
		// a loaded HashMap and a lazy MapProxy
		def invoices = [session.get('Invoice', ids[0]), session.load('Invoice', ids[1])] as LinkedHashSet
		assert invoices[1] instanceof MapProxy
		assert Allocate.allocateFromTo(context, invoices, Allocation, takeWhatIsOwed) == 0
		assert Allocate.allocateFromTo(context, invoices, Allocation) == 0
		def rows = savedAllocations()
		// The first call pays 60, then min(70, 40) = 40; the second starts from 100, and the
		// uncapped invoice takes it all.
		assert rows*.amount == [60, 40, 100]
		assert rows*.invoice*.id == ids + ids[0]
	}

	@Test
	void attachFailsWithoutAnAssociationToTheParent() {
		pay(100)
		def factory = HibPersistentBeanFactory.getInstance(session)
		def order = factory.createPersistentBeanFromEntity(new CustomerOrder(), CustomerOrder.name)
		def failure = assertThrows(IllegalArgumentException) {
			BusinessLogicUtil.attachChildToParent(order, context.currentState, context)
		}
		assert failure.message.contains(CustomerOrder.name) && failure.message.contains(Payment.name)
	}
}
