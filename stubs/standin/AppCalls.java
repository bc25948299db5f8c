/*
 * Part of the router and cloud stand-in server (see StandIn): router apps: installed apps, the
 * catalogue, install jobs, start, stop and uninstall, and the app logos.
 */
package standin;

public class AppCalls {
	public AppCalls(StandIn standIn) {
	}
}
