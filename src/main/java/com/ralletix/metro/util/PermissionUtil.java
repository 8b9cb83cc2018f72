/*
 * Answers whether a class_2168 source holds a permission node by trying up to three sources in
 * order: the fabric permissions API found by reflection at class load, then a LuckPerms lookup
 * done entirely through reflection, then source.method_9259 with a caller-supplied level. The
 * static initializer resolves both optional entry points once, and check and the two predicate
 * factories read those cached Method handles. Nodes under "metromadrid.command." also fall back to
 * the parent node "metromadrid.command" in both permission paths.
 */
package com.ralletix.metro.util;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Permission checks that use the optional fabric permissions API when present,
 * LuckPerms directly as a fallback, and the vanilla op level otherwise.
 */
public final class PermissionUtil {
    private static final Method PERMISSIONS_METHOD;
    private static final boolean HAS_PERMISSION_API;
    private static final Method LUCKPERMS_PROVIDER_GET;

    static {
        // Locals collect each lookup result so every static final field is assigned exactly once.
        // Throwable is caught so that a missing class or linkage error leaves the handle null
        // instead of failing class initialisation.
        Method found = null;
        boolean available = false;
        try {
            Class<?> perms = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            found = perms.getMethod("check", class_2168.class, String.class, int.class);
            available = true;
        } catch (Throwable ignored) {
            // Optional dependency is not present.
        }
        PERMISSIONS_METHOD = found;
        HAS_PERMISSION_API = available;

        Method luckPermsProvider = null;
        try {
            Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
            luckPermsProvider = provider.getMethod("get");
        } catch (Throwable ignored) {
            // LuckPerms is optional; vanilla/op fallback remains available.
        }
        LUCKPERMS_PROVIDER_GET = luckPermsProvider;
    }

    private PermissionUtil() {}

    public static boolean check(class_2168 source, String permission, int fallbackLevel) {
        if (source == null) {
            return false;
        }
        // When the API call succeeds, its answer ends the check here. A false result goes straight
        // to method_9259, and the LuckPerms path below is not consulted. Only a thrown error
        // reaches the LuckPerms code.
        if (HAS_PERMISSION_API && PERMISSIONS_METHOD != null) {
            try {
                boolean direct = (boolean) PERMISSIONS_METHOD.invoke(null, source, permission, 99);
                if (direct) {
                    return true;
                }
                if (isMetroCommandNode(permission)) {
                    boolean global = (boolean) PERMISSIONS_METHOD.invoke(null, source, "metromadrid.command", 99);
                    if (global) {
                        return true;
                    }
                }
                return source.method_9259(fallbackLevel);
            } catch (Throwable ignored) {
                // Fall through to LuckPerms direct lookup before vanilla/op fallback.
            }
        }

        // checkLuckPermsNode is tri-state: TRUE grants, FALSE is an explicit denial that returns
        // false without the method_9259 fallback, and null means no answer. For example, an
        // undefined "metromadrid.command.line" with "metromadrid.command" set false yields false
        // even if method_9259 would pass.
        Boolean luckPermsResult = checkLuckPermsNode(source, permission);
        if (Boolean.TRUE.equals(luckPermsResult)) {
            return true;
        }
        if (luckPermsResult == null && isMetroCommandNode(permission)) {
            Boolean global = checkLuckPermsNode(source, "metromadrid.command");
            if (Boolean.TRUE.equals(global)) {
                return true;
            }
            if (Boolean.FALSE.equals(global)) {
                return false;
            }
        } else if (Boolean.FALSE.equals(luckPermsResult)) {
            return false;
        }

        return source.method_9259(fallbackLevel);
    }

    private static boolean isMetroCommandNode(String permission) {
        return permission != null && permission.startsWith("metromadrid.command.");
    }

    /**
     * Returns null whenever no decision is available: no LuckPerms provider, a null or blank node,
     * a source entity that is not a class_3222, no loaded user for its UUID, an UNDEFINED result,
     * or any reflective failure.
     */
    private static Boolean checkLuckPermsNode(class_2168 source, String permission) {
        if (LUCKPERMS_PROVIDER_GET == null || permission == null || permission.isBlank()) {
            return null;
        }
        try {
            class_1297 entity = source.method_9228();
            if (!(entity instanceof class_3222 player)) {
                return null;
            }
            Object luckPerms = LUCKPERMS_PROVIDER_GET.invoke(null);
            Object userManager = luckPerms.getClass().getMethod("getUserManager").invoke(luckPerms);
            Object user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, player.method_5667());
            if (user == null) {
                return null;
            }
            Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
            Object permissionData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
            Object result = permissionData.getClass().getMethod("checkPermission", String.class).invoke(permissionData, permission);
            // The result is compared by its string form, so its tri-state type never has to be
            // referenced directly. Only values other than UNDEFINED are asked for asBoolean.
            String state = String.valueOf(result);
            if ("UNDEFINED".equalsIgnoreCase(state)) {
                return null;
            }
            Object bool = result.getClass().getMethod("asBoolean").invoke(result);
            return bool instanceof Boolean value ? value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Predicate<class_2168> require(String permission, int fallbackLevel) {
        return source -> check(source, permission, fallbackLevel);
    }

    /**
     * Unlike require, the method_9259 level is tested first. Each non-null node is then tried
     * through check with a level of 99 in place of fallbackLevel. A null or empty node list leaves
     * only that first test.
     */
    public static Predicate<class_2168> requireAny(int fallbackLevel, String... permissions) {
        return source -> {
            if (source == null) {
                return false;
            }
            if (source.method_9259(fallbackLevel)) {
                return true;
            }
            if (permissions == null) {
                return false;
            }
            for (String permission : permissions) {
                if (permission != null && check(source, permission, 99)) {
                    return true;
                }
            }
            return false;
        };
    }
}
