/*
 * Part of the router and cloud stand-in server (see StandIn): transfers: framed download and
 * upload, the album backup path, and remote transfer through the cloud.
 */
package standin;

public class TransferCalls {
	public TransferCalls(StandIn standIn) {
	}
}
