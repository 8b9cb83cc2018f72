/*
 * Tracks which owners claim which targets, both packed as long keys, in two mirrored maps so
 * either direction can be looked up. replace swaps an owner's whole claim set and reports which
 * targets were added, dropped and left with no owner at all. add records single claims, as load
 * does. A key stays in either map only while its set is non-empty, and both maps must be changed
 * together.
 */
package com.ralletix.metro.light;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AuxiliaryLightClaims {
    private final Map<Long, Set<Long>> ownersByTarget = new HashMap<>();
    private final Map<Long, Set<Long>> targetsByOwner = new HashMap<>();

    Change replace(long owner, Set<Long> desired) {
        Set<Long> previous = this.targetsByOwner.getOrDefault(owner, Set.of());
        if (previous.equals(desired)) return Change.NONE;

        Set<Long> removed = new HashSet<>(previous);
        removed.removeAll(desired);
        Set<Long> added = new HashSet<>(desired);
        added.removeAll(previous);
        Set<Long> orphaned = new HashSet<>();

        for (long target : removed) {
            Set<Long> owners = this.ownersByTarget.get(target);
            // Skipping targets this owner was not registered on keeps orphaned limited to targets
            // that really lost their last owner.
            if (owners == null || !owners.remove(owner)) continue;
            if (owners.isEmpty()) {
                this.ownersByTarget.remove(target);
                orphaned.add(target);
            }
        }
        for (long target : added) {
            this.ownersByTarget.computeIfAbsent(target, ignored -> new HashSet<>()).add(owner);
        }
        if (desired.isEmpty()) {
            this.targetsByOwner.remove(owner);
        } else {
            this.targetsByOwner.put(owner, new HashSet<>(desired));
        }
        // Example: with previous {A,B}, desired {B,C}, and A claimed only by this owner, the
        // result is added {C}, removed {A} and orphaned {A}.
        return new Change(Set.copyOf(added), Set.copyOf(removed), Set.copyOf(orphaned));
    }

    void add(long target, long owner) {
        this.ownersByTarget.computeIfAbsent(target, ignored -> new HashSet<>()).add(owner);
        this.targetsByOwner.computeIfAbsent(owner, ignored -> new HashSet<>()).add(target);
    }

    boolean isClaimed(long target) {
        Set<Long> owners = this.ownersByTarget.get(target);
        return owners != null && !owners.isEmpty();
    }

    Map<Long, Set<Long>> entries() {
        // This returns the live map rather than a copy, so callers must not modify it.
        return this.ownersByTarget;
    }

    Set<Long> targetsFor(long owner) {
        return Set.copyOf(this.targetsByOwner.getOrDefault(owner, Set.of()));
    }

    Set<Long> owners() {
        // A copy is returned so that callers such as reconcileLoadedOwners can call replace while
        // iterating.
        return Set.copyOf(this.targetsByOwner.keySet());
    }

    record Change(Set<Long> added, Set<Long> removed, Set<Long> orphaned) {
        private static final Change NONE = new Change(Set.of(), Set.of(), Set.of());

        boolean changed() {
            return !this.added.isEmpty() || !this.removed.isEmpty();
        }
    }
}
