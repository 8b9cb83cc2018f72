// Stand-in for org.mtr.mod.data.ArrivalsCacheClient (the transit mod's arrivals cache, read by reflection): the
// trains the stand-in game is told of through its `mtr train` line, answered by platform. Times are on the local
// clock, so the offset is 0. ArrivalResponse's components are named as the getters the reflective calls name.
package org.mtr.mod.data;

import java.util.ArrayList;
import java.util.List;

import org.mtr.libraries.it.unimi.dsi.fastutil.longs.LongCollection;

public class ArrivalsCacheClient {
    public static final ArrivalsCacheClient INSTANCE = new ArrivalsCacheClient();

    /** Internal: the trains told of, each arriving at one platform. */
    public final List<ArrivalResponse> arrivals = new ArrayList<>();

    public long getMillisOffset() { return 0L; }

    /** The trains arriving at any of the given platforms. */
    public List<ArrivalResponse> requestArrivals(LongCollection platformIds) {
        return arrivals.stream().filter(arrival -> platformIds.contains(arrival.getPlatformId())).toList();
    }

    /** A train of a route at a platform; arrival and departure are epoch milliseconds. */
    public record ArrivalResponse(String getDestination, String getPlatformName, long getRouteId, long getPlatformId,
                                  long getArrival, long getDeparture) {}
}
