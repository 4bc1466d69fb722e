/**
 * Stand-in for the SMS billing service, which is not rebuilt here. It sends no message and
 * always answers unpaid: it never sets GameScreen.state to STATE_FINISH, so a premium purchase
 * never completes and no item is granted.
 */
public class SmsSender {
    public SmsSender(String number, String productCode) {
    }

    public void send() {
    }
}
