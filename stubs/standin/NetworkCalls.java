/*
 * Part of the router and cloud stand-in server (see StandIn): network settings: Wi-Fi, guest Wi-
 * Fi, internet (PPPoE, DHCP, static) and the speed test.
 */
package standin;

public class NetworkCalls {
	public NetworkCalls(StandIn standIn) {
	}
}
