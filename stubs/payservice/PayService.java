// Stand-in for the recharge payment service (billing): it takes no money and answers unpaid.
// Only a test's own call to setPaid may change that answer.
package payservice;

public class PayService {

    private static boolean paid;

    public static void setPaid(boolean answer) {
        paid = answer;
    }

    /** Pays the recharge order sn of the given amount for the app id and secret; true when paid. */
    public static boolean pay(String appId, String appSecret, String orderSn, String amount) {
        return paid;
    }
}
