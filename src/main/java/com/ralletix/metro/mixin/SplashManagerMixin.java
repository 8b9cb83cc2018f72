/*
 * Appends extra lines from the metromadrid texts/splashes.txt resource to field_17906, the
 * shadowed list of class_4008, on the client only. After method_18175 finishes, the injected
 * handler looks the resource up through the resource manager. When it is present, the handler
 * reads it line by line, trims each line and appends each non-empty line that was not already
 * among the list's entries.
 */
package com.ralletix.metro.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4008;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4008.class)
public class SplashManagerMixin {
    @Shadow
    @Final
    private List<String> field_17906;

    /**
     * Runs at the end of each reload's apply step, so the shadowed list already holds the built-in
     * splashes. If the resource is absent, nothing is added.
     */
    @Inject(method = "method_18175", at = @At("TAIL"))
    private void metromadrid$addCustomSplashes(List<String> splashes, class_3300 resourceManager, class_3695 profiler, CallbackInfo ci) {
        class_2960 extra = new class_2960("metromadrid", "texts/splashes.txt");
        resourceManager.method_14486(extra).ifPresent(res -> loadSplashes(res));
    }

    private void loadSplashes(class_3298 resource) {
        // A HashSet copy of the list, taken before reading starts, so each membership check is a
        // hash lookup instead of a scan of the list.
        Set<String> existing = new HashSet<>(field_17906);
        // Try-with-resources closes the reader both on normal end of input and when an IOException
        // is thrown.
        try (BufferedReader reader = resource.method_43039()) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first means "  x  " and "x" count as the same entry, and a
                // whitespace-only line becomes empty and is skipped.
                line = line.trim();
                if (!line.isEmpty() && !existing.contains(line)) {
                    field_17906.add(line);
                }
            }
        } catch (IOException ignored) {
            // If reading fails, the remaining splashes are silently skipped.
        }
    }
}
