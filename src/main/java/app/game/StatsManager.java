/*
 * Fetches player stats through RequestClient and caches each result by player id for the lifetime
 * of the instance. Requests for the same id made before the reply arrives are merged: only the
 * first sends a request, later ones replace the waiting callback, and the callback registered last
 * receives the stats. A failed request caches nothing and hands the waiting callback null, so the
 * next fetch tries again.
 */
package app.game;

import app.game2.PlayerStats;
import json.JsonObject;
import java.util.concurrent.ConcurrentHashMap;

public class StatsManager {
    public interface StatsCallback {
        void onStatsLoaded(PlayerStats stats);
    }

    private static StatsManager instance;

    /**
     * Written on RequestClient's thread and read by callers, hence a concurrent map; entries are
     * never removed.
     */
    private ConcurrentHashMap<Integer, PlayerStats> stats = new ConcurrentHashMap<>();
    /**
     * At most one waiting callback per id that has a request in flight.
     */
    private ConcurrentHashMap<Integer, StatsCallback> pendingRequests = new ConcurrentHashMap<>();

    private StatsManager() {}

    public static void resetInstance() {
        instance = null;
    }

    public static StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void fetchStats(int playerId, StatsCallback callback) {
        // A cache hit calls back at once on the caller's thread; otherwise the callback runs later
        // on RequestClient's thread.
        if (stats.containsKey(playerId)) {
            if (callback != null) {
                callback.onStatsLoaded(stats.get(playerId));
            }
            return;
        }

        // The map takes no null value, so a call without a callback waits with one that does
        // nothing.
        if (callback == null) {
            callback = loaded -> { };
        }

        // replace only succeeds when a request for this id is already in flight, so this callback
        // supersedes the earlier one and no second request is sent; for example fetchStats(7, a)
        // then fetchStats(7, b) before the reply leads to only b being called.
        if (pendingRequests.replace(playerId, callback) != null) {
            return;
        }

        // The first caller for an id registers its callback and sends the request.
        pendingRequests.put(playerId, callback);

        JsonObject req = new JsonObject();
        req.putString("action", "STATS");
        req.putInt("id", playerId);

        new RequestClient().send(req, new RequestClient.Callback() {
            @Override
            public void onResponse(JsonObject response) {
                try {
                    // Taken when the stats are stored, so it is the latest callback registered
                    // for this id.
                    StatsCallback callback;

                    // A null response or a missing field throws and goes to the catch block.
                    JsonObject data = response.getObject("data");
                    PlayerStats stats = new PlayerStats(
                            data.getInt("id"),
                            data.getInt("position"),
                            data.getString("nick"),
                            data.getString("avatar"),
                            data.getInt("win"),
                            data.getInt("lose"),
                            data.getInt("abandon"),
                            data.getInt("points")
                    );
                    StatsManager.this.stats.put(playerId, stats);
                    // The callback is removed only after the stats are cached, so a fetch arriving
                    // now hits the cache instead of waiting.
                    callback = pendingRequests.remove(playerId);

                    if (callback != null) {
                        callback.onStatsLoaded(stats);
                    }
                } catch (Exception e) {
                    // Nothing is cached on failure, so a later fetchStats for this id sends a new
                    // request.
                    StatsCallback callback = pendingRequests.remove(playerId);

                    if (callback != null) {
                        callback.onStatsLoaded(null);
                    }
                }
            }
        });
    }
}
