/*
 * Part of the router and cloud stand-in server (see StandIn): terminals and health mode: the
 * terminal list and rights, the blacklist, sleep plans and Wi-Fi intensity.
 */
package standin;

public class TerminalCalls {
	public TerminalCalls(StandIn standIn) {
	}
}
