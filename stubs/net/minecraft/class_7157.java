// Stand-in for net.minecraft.class_7157 (CommandRegistryAccess): passed to command registration;
// the mod does not use it, so it has no members (the game may pass `new class_7157() {}`).
package net.minecraft;

public interface class_7157 {
}
