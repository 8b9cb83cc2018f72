// Stand-in for net.minecraft.class_1937 (World): block states and block entities by position, neighbour
// updates, block entity tickers, players, sounds (printed near the client's player) and particles (dropped).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps block states and block entities in two maps keyed by position, reading air for any absent
 * entry; setting a state runs the block hooks on the server side, replaces or creates the block
 * entity and follows neighbour updates up to eight levels deep.
 */
public abstract class class_1937 implements class_1936 {
    protected final Map<class_2338, class_2680> states = new ConcurrentHashMap<>();
    protected final Map<class_2338, class_2586> blockEntities = new ConcurrentHashMap<>();
    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.create();
    private final class_5321<class_1937> key;
    protected long time;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = states.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return setState(pos.method_10062(), state, flags, 8); }

    private boolean setState(class_2338 pos, class_2680 state, int flags, int depth) {
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) states.remove(pos);
        else states.put(pos, state);
        boolean sameBlock = old.method_26204() == state.method_26204();
        if (!sameBlock && !field_9236) old.method_26204().method_9536(old, this, pos, state, false);
        class_2586 be = blockEntities.get(pos);
        if (be != null && !sameBlock) {
            blockEntities.remove(pos);
            be.method_11012();
            be = null;
        }
        if (be != null) be.setCachedState(state);
        else if (state.method_26204() instanceof class_2343 provider) addBlockEntity(provider.method_10123(pos, state));
        if (!sameBlock && !field_9236) state.method_26204().method_9615(state, this, pos, old, false);
        if ((flags & 2) != 0) method_8413(pos, old, state, flags);
        if (depth > 0 && (flags & 16) == 0) updateNeighbors(pos, state, flags & ~1, depth - 1);
        return true;
    }

    /** Lets each neighbour follow the state at pos through its getStateForNeighborUpdate. */
    private void updateNeighbors(class_2338 pos, class_2680 state, int flags, int depth) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighborPos = pos.method_10093(direction);
            class_2680 neighbor = method_8320(neighborPos);
            if (neighbor.method_26215()) continue;
            class_2680 updated = neighbor.method_26204().method_9559(neighbor, direction.method_10153(), state, this, neighborPos, pos);
            if (updated != null && updated != neighbor) setState(neighborPos, updated, flags, depth);
        }
    }

    /** Puts a block entity in the world (internal). */
    public void addBlockEntity(class_2586 be) {
        if (be == null) return;
        be.method_31662(this);
        blockEntities.put(be.method_11016(), be);
    }

    /**
     * Listener updates do nothing in this stub, unlike Minecraft, where they send the change on to
     * clients and renderers.
     */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    public void method_8452(class_2338 pos, class_2248 block) { updateNeighbors(pos, method_8320(pos), 2, 0); }

    public long method_8510() { return time; }

    public boolean method_8608() { return field_9236; }

    /**
     * The move flag is ignored and the block always becomes air here, where Minecraft leaves the
     * position's fluid in place.
     */
    public boolean method_8650(class_2338 pos, boolean move) { return method_8652(pos, class_2246.field_10124.method_9564(), 3); }

    /** One tick: time, then the tickers of the block entities (internal). */
    public void tick() {
        time++;
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.method_11016()) != be) continue;
            class_2680 state = method_8320(be.method_11016());
            if (state.method_26204() instanceof class_2343 provider) tickBlockEntity(provider, state, be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(class_2343 provider, class_2680 state, class_2586 be) {
        class_5558 ticker = provider.method_31645(this, state, (class_2591) be.type());
        if (ticker != null) ticker.tick(this, be.method_11016(), state, be);
    }

    /** The positions that hold blocks (internal: the game's `frame` and printouts). */
    public Map<class_2338, class_2586> blockEntities() { return blockEntities; }

    /**
     * Only players are searched in this stub, while Minecraft's lookup covers every entity in the
     * box.
     */
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1657 player : method_18456()) {
            if (entityClass.isInstance(player) && intersects(player.boundingBox(), box) && predicate.test(entityClass.cast(player))) {
                result.add(entityClass.cast(player));
            }
        }
        return result;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> entityClass, class_238 box) { return method_8390(entityClass, box, e -> !e.method_7325()); }

    private static boolean intersects(class_238 a, class_238 b) {
        return a.field_1323 < b.field_1320 && a.field_1320 > b.field_1323 && a.field_1322 < b.field_1325
            && a.field_1325 > b.field_1322 && a.field_1321 < b.field_1324 && a.field_1324 > b.field_1321;
    }

    public abstract List<? extends class_1657> method_18456();

    /**
     * The hearing range is a fixed 16 blocks here, whatever the volume, unlike Minecraft.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        for (class_1657 player : method_18456()) {
            if (player != except && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 16 * 16) {
                player.method_17356(sound, category, volume, pitch);
            }
        }
    }

    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {}

    public class_5321<class_1937> method_27983() { return key; }

    public int method_31600() { return 320; }

    public boolean method_22340(class_2338 pos) { return true; }

    public class_2818 method_8500(class_2338 pos) { return new class_2818(); }

    public MinecraftServer method_8503() { return null; }
}
