/*
 * Stand-in for the payment provider's SDK (Alipay / WeChat Pay), which can't be had here.
 * It takes no money and answers unpaid; only a test's own call to setPaid may change that.
 */
package billing;

public class PayClient {

	private static boolean paid = false;

	/**
	 * For tests only: sets the answer of every later pay call.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Hands the order to the provider; true when it is paid.
	 */
	public static boolean pay(String orderPK, String payType, Double totalPrice) {
		return paid;
	}
}
