/*
 * Part of the router and cloud stand-in server (see StandIn): router control: rename, restart,
 * factory reset, shutdown, LED, sleep and wake, format disk and firmware update.
 */
package standin;

public class ControlCalls {
	public ControlCalls(StandIn standIn) {
	}
}
