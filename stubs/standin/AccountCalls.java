/*
 * Part of the router and cloud stand-in server (see StandIn): accounts: register, codes, reset
 * password, bind and unbind, user info, portraits, routers of an account, home accounts, feedback,
 * logout, admin password and the app download.
 */
package standin;

public class AccountCalls {
	public AccountCalls(StandIn standIn) {
	}
}
