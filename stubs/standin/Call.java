/*
 * Part of the router and cloud stand-in server (see StandIn): one call it answers.
 */
package standin;

public interface Call {
	Reply handle(Req req) throws Exception;
}
