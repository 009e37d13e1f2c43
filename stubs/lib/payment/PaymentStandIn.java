/*
 * Stand-in for the outside payment (billing) service that the pay screen (PayMentActivity) hands the
 * order amount to. No billing service is built into this project: pay() answers unpaid, and only a
 * test's own call to setPaidForTest(true) makes it answer paid.
 */
package payment;

public final class PaymentStandIn {

	private static volatile boolean paidForTest = false;

	private PaymentStandIn() {
	}

	/** For tests only: true makes pay() answer paid for a positive amount, false restores unpaid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Asks for the amount to be paid; answers true when it was paid. An amount of 0 or less is never paid. */
	public static boolean pay(float amount) {
		return paidForTest && amount > 0;
	}
}
