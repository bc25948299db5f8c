/*
 * Part of the router and cloud stand-in server (see StandIn): first-time setup
 * (router_init_config), the states behind the main screen's warnings, and the cloud's version
 * check and unread-feedback count.
 */
package standin;

public class MainCalls {
	public MainCalls(StandIn standIn) {
	}
}
