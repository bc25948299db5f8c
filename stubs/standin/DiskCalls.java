/*
 * Part of the router and cloud stand-in server (see StandIn): the router's disk: partitions,
 * folders, make folder, rename, delete, copy and move with task progress, streams, thumbnails and
 * eject.
 */
package standin;

public class DiskCalls {
	public DiskCalls(StandIn standIn) {
	}
}
