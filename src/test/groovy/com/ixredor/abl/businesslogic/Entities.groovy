/*
 * The test mapping's POJO entities.
 */
package com.ixredor.abl.businesslogic

class Payment {
	Long id
	BigDecimal amount
	BigDecimal amountUnDisbursed
}

class CustomerOrder {
	Long id
	BigDecimal owed
}

class Allocation {
	Long id
	BigDecimal amount
	Payment payment
	CustomerOrder order
	Map invoice

	/** Takes no more than its order owes */
	void setAmount(BigDecimal anAmount) {
		this.@amount = order == null ? anAmount : anAmount.min(order.owed)
	}
}
