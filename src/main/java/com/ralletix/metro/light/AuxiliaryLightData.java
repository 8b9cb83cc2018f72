/*
 * Persists auxiliary light claims for each server level as saved data named DATA_NAME, mapping
 * each owner block position to the target positions it claims. replaceClaims packs positions with
 * method_10063, updates the claims, calls method_80 when something changed and returns the added
 * and orphaned targets as positions again. reconcileLoadedOwners drops the claims of loaded owners
 * that no longer hold a LightBlockEntity and clears their orphaned light blocks. load and
 * method_75 turn the target-to-owners map into a list of tags and back.
 */
package com.ralletix.metro.light;

import com.ralletix.metro.blockentity.LightBlockEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_3218;

public final class AuxiliaryLightData extends class_18 {
    private static final String DATA_NAME = "metromadrid_auxiliary_lights";
    private final AuxiliaryLightClaims claims = new AuxiliaryLightClaims();

    public static AuxiliaryLightData get(class_3218 level) {
        return level.method_17983().method_17924(
            AuxiliaryLightData::load, AuxiliaryLightData::new, DATA_NAME);
    }

    public ClaimChanges replaceClaims(class_2338 owner, Set<class_2338> desired) {
        long ownerKey = owner.method_10063();
        Set<Long> desiredKeys = new HashSet<>();
        for (class_2338 target : desired) desiredKeys.add(target.method_10063());
        AuxiliaryLightClaims.Change rawChanges = this.claims.replace(ownerKey, desiredKeys);
        // An unchanged set returns the shared empty NONE without calling method_80.
        if (!rawChanges.changed()) return ClaimChanges.NONE;

        Set<class_2338> added = new HashSet<>();
        rawChanges.added().forEach(raw -> added.add(class_2338.method_10092(raw)));
        Set<class_2338> orphaned = new HashSet<>();
        rawChanges.orphaned().forEach(raw -> orphaned.add(class_2338.method_10092(raw)));
        method_80();
        return new ClaimChanges(Set.copyOf(added), Set.copyOf(orphaned));
    }

    public boolean isClaimed(class_2338 target) {
        return this.claims.isClaimed(target.method_10063());
    }

    /** Suelta las reclamaciones de dueños cargados que ya no son luces y quita sus bloques de luz huérfanos. */
    public int reconcileLoadedOwners(class_3218 level) {
        int removed = 0;
        for (long rawOwner : this.claims.owners()) {
            class_2338 owner = class_2338.method_10092(rawOwner);
            // Owners for which method_22340 is false are skipped and keep their claims until a
            // later call finds them.
            if (!level.method_22340(owner)) continue;
            class_2586 entity = level.method_8321(owner);
            // An owner position that still holds a LightBlockEntity keeps its claims.
            if (entity instanceof LightBlockEntity) continue;
            ClaimChanges changes = replaceClaims(owner, Set.of());
            for (class_2338 orphan : changes.orphaned()) {
                // An orphan is cleared only when method_22340 holds and its state is
                // class_2246.field_31037; any other block there is left alone, and the returned
                // count includes only cleared blocks.
                if (!level.method_22340(orphan) || !level.method_8320(orphan).method_27852(class_2246.field_31037)) continue;
                level.method_8652(orphan, class_2246.field_10124.method_9564(), 3);
                level.method_14178().method_17293().method_15513(orphan);
                removed++;
            }
        }
        return removed;
    }

    public record ClaimChanges(Set<class_2338> added, Set<class_2338> orphaned) {
        private static final ClaimChanges NONE = new ClaimChanges(Set.of(), Set.of());
    }

    public static AuxiliaryLightData load(class_2487 tag) {
        AuxiliaryLightData data = new AuxiliaryLightData();
        // Type 10 selects compound entries, each carrying a Target long and an Owners long array.
        class_2499 targets = tag.method_10554("Targets", 10);
        for (class_2520 raw : targets) {
            class_2487 targetTag = (class_2487) raw;
            Set<Long> owners = new HashSet<>();
            for (long owner : targetTag.method_10565("Owners")) owners.add(owner);
            // Targets with no owners are not re-added, which matches method_75 never writing them.
            if (owners.isEmpty()) continue;
            long target = targetTag.method_10537("Target");
            owners.forEach(owner -> data.claims.add(target, owner));
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 targets = new class_2499();
        for (Map.Entry<Long, Set<Long>> entry : this.claims.entries().entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            class_2487 targetTag = new class_2487();
            targetTag.method_10544("Target", entry.getKey());
            // Owners are written in set iteration order, so their order in the array can differ
            // between saves.
            targetTag.method_10564("Owners", entry.getValue().stream().mapToLong(Long::longValue).toArray());
            targets.add(targetTag);
        }
        tag.method_10566("Targets", targets);
        return tag;
    }
}
