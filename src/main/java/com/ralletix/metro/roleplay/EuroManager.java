/*
 * Keeps each player's euro balance in memory, keyed by UUID, and persists all of them as one JSON
 * array in metro_euros.json under the group manager's data directory. init loads the file and
 * unload saves it before clearing, and every successful change rewrites the whole file right away.
 * Balances are held in cents, with a whole-euro field derived from them. Callers only ever receive
 * copies of the stored accounts. Discord-based lookups first go through FareManager to find the
 * linked UUID string.
 */
package com.ralletix.metro.roleplay;

import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.group.GroupManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class EuroManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stored accounts are mutable and shared by every method here; each public method returns a
     * copy, so callers cannot change this map's entries.
     */
    private static final Map<UUID, EuroAccount> ACCOUNTS = new HashMap<>();
    /**
     * Null until init finds a data directory, and null again after unload; while null, load and
     * save do nothing and isReady reports false.
     */
    private static Path dataPath;

    private EuroManager() {
    }

    /**
     * If the data directory is unavailable, dataPath stays null, so accounts still work in memory
     * but nothing is read or written.
     */
    public static void init(MinecraftServer server) {
        Path dataDir = GroupManager.getDataDir();
        if (dataDir == null) {
            return;
        }

        dataPath = dataDir.resolve("metro_euros.json");
        load();
    }

    public static void unload() {
        // Saving before clearing keeps pending changes, and nulling dataPath afterwards stops any
        // later save from overwriting the file with an empty list.
        save();
        ACCOUNTS.clear();
        dataPath = null;
    }

    public static boolean isReady() {
        return dataPath != null;
    }

    /**
     * Creates a zero-balance account in memory when none exists but does not save it; it refreshes
     * the stored name from the player's profile on every call.
     */
    public synchronized static EuroAccount getOrCreate(class_3222 player) {
        EuroAccount account = ACCOUNTS.computeIfAbsent(
                player.method_5667(),
                id -> new EuroAccount(id.toString(), player.method_7334().getName(), 0L, "", 0L)
        );
        account.normalize();
        account.name = player.method_7334().getName();
        return account.copy();
    }

    public synchronized static EuroAccount add(class_3222 player, long amount, String reason) {
        // A zero or negative amount changes nothing and only returns the current copy, which
        // creates the account if it is missing.
        if (amount <= 0L) {
            return getOrCreate(player);
        }

        EuroAccount account = ACCOUNTS.computeIfAbsent(
                player.method_5667(),
                id -> new EuroAccount(id.toString(), player.method_7334().getName(), 0L, "", 0L)
        );
        account.normalize();
        account.name = player.method_7334().getName();
        // The amount is in whole euros, so 5 adds 500 cents; the max keeps the result from going
        // below zero.
        account.balanceCents = Math.max(0L, account.balanceCents + (amount * 100L));
        account.syncLegacyBalance();
        // A null reason becomes "roleplay", and longer reasons are cut to their first 80
        // characters.
        account.lastReason = reason == null ? "roleplay" : reason.substring(0, Math.min(80, reason.length()));
        account.lastUpdated = System.currentTimeMillis();
        save();
        return account.copy();
    }

    /**
     * Never creates an account; returns null when there is no fare record, the record has no UUID,
     * the UUID string is malformed, or no euro account exists yet.
     */
    public synchronized static EuroAccount getByDiscordId(String discordId) {
        FareManager.FareAccount fare = FareManager.getByDiscordId(discordId);
        if (fare == null || fare.uuid == null) {
            return null;
        }

        try {
            UUID uuid = UUID.fromString(fare.uuid);
            EuroAccount account = ACCOUNTS.get(uuid);
            return account == null ? null : account.copy();
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Unlike getByDiscordId, this creates the account, using the fare record's name; the amount is
     * in whole euros, and non-positive amounts return null without change.
     */
    public synchronized static EuroAccount addByDiscordId(String discordId, long amount, String reason) {
        FareManager.FareAccount fare = FareManager.getByDiscordId(discordId);
        if (fare == null || fare.uuid == null || amount <= 0L) {
            return null;
        }

        try {
            UUID uuid = UUID.fromString(fare.uuid);
            EuroAccount account = ACCOUNTS.computeIfAbsent(
                    uuid,
                    id -> new EuroAccount(id.toString(), fare.name, 0L, "", 0L)
            );
            account.normalize();
            account.balanceCents += amount * 100L;
            account.syncLegacyBalance();
            account.lastReason = reason == null ? "discord" : reason.substring(0, Math.min(80, reason.length()));
            account.lastUpdated = System.currentTimeMillis();
            save();
            return account.copy();
        } catch (IllegalArgumentException ignored) {
            // A malformed UUID in the fare record leaves every account untouched.
            return null;
        }
    }

    /**
     * Ranked by the whole-euro field, highest first; limit is raised to at least 1, so top(0)
     * still returns one entry.
     */
    public synchronized static List<EuroAccount> top(int limit) {
        return ACCOUNTS.values().stream()
                .map(EuroAccount::copy)
                .sorted(Comparator.comparingLong(EuroAccount::getBalance).reversed())
                .limit(Math.max(1, limit))
                .toList();
    }

    public synchronized static Map<String, Object> snapshot() {
        // Map.of gives an immutable map; "accounts" is capped at 100 while "count" reports every
        // stored account.
        return Map.of(
                "ready", isReady(),
                "accounts", top(100),
                "count", ACCOUNTS.size()
        );
    }

    private static void load() {
        // Clearing first makes a reload replace the accounts rather than merge into them; a
        // missing file leaves the map empty.
        ACCOUNTS.clear();
        if (dataPath == null || !Files.exists(dataPath)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(dataPath)) {
            Type type = new TypeToken<List<EuroAccount>>() {}.getType();
            List<EuroAccount> accounts = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, which leaves no accounts.
            if (accounts == null) {
                return;
            }

            for (EuroAccount account : accounts) {
                try {
                    // Each entry is normalized and keyed by its UUID on its own, so an entry whose
                    // UUID fails to parse is skipped without losing the others.
                    account.normalize();
                    ACCOUNTS.put(UUID.fromString(account.uuid), account);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception exception) {
            // Any failure reading the whole file is printed, and the path is passed to
            // GroupManager.keepUnreadable.
            System.err.println("[MetroMadrid] Error leyendo metro_euros.json: " + exception.getMessage());
            GroupManager.keepUnreadable(dataPath);
        }
    }

    /**
     * Rewrites every account on each call and creates missing parent directories; an IOException
     * is only printed, and memory keeps the change.
     */
    private synchronized static void save() {
        if (dataPath == null) {
            return;
        }

        try {
            Files.createDirectories(dataPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(dataPath)) {
                GSON.toJson(new ArrayList<>(ACCOUNTS.values()), writer);
            }
        } catch (IOException exception) {
            System.err.println("[MetroMadrid] Error guardando metro_euros.json: " + exception.getMessage());
        }
    }

    /**
     * Public fields are what Gson reads and writes; balanceCents holds the amount, and balance is
     * its whole-euro part.
     */
    public static final class EuroAccount {
        public String uuid;
        public String name;
        public long balance;
        public long balanceCents;
        public String lastReason;
        public long lastUpdated;

        public EuroAccount(String uuid, String name, long balance, String lastReason, long lastUpdated) {
            this.uuid = uuid;
            this.name = name;
            this.balance = balance;
            // The constructor takes whole euros, so 3 becomes 300 cents.
            this.balanceCents = balance * 100L;
            this.lastReason = lastReason;
            this.lastUpdated = lastUpdated;
        }

        public long getBalance() {
            return this.balance;
        }

        /**
         * Normalizing first lets an account loaded with only the whole-euro field report cents,
         * for example 7 becoming 700.
         */
        public long getBalanceCents() {
            normalize();
            return this.balanceCents;
        }

        // Older data only stored whole euros; derive cents from it when missing.
        private void normalize() {
            // Only applies when cents are zero and euros are positive; the sync below then sets
            // balance from cents again.
            if (this.balanceCents == 0L && this.balance > 0L) {
                this.balanceCents = this.balance * 100L;
            }
            syncLegacyBalance();
        }

        private void syncLegacyBalance() {
            // Integer division drops the cents, so 1250 gives 12 and 99 gives 0.
            this.balance = this.balanceCents / 100L;
        }

        public EuroAccount copy() {
            // Passing 0 and then setting both fields directly keeps the sub-euro cents, which the
            // constructor's euros-times-100 path would lose.
            EuroAccount copy = new EuroAccount(this.uuid, this.name, 0L, this.lastReason, this.lastUpdated);
            copy.balance = this.balance;
            copy.balanceCents = this.balanceCents;
            return copy;
        }
    }

    /**
     * Reports whether the spend went through and the balance in cents after the attempt.
     */
    public record PurchaseFundsResult(boolean success, long balanceCents) {
    }

    /**
     * Amount is in cents, unlike add(). A failed spend returns the current balance, or 0 when
     * there is no player or cents is not positive. A missing account is still created in memory.
     */
    public synchronized static PurchaseFundsResult trySpendCents(class_3222 player, long cents, String reason) {
        if (player == null || cents <= 0L) {
            return new PurchaseFundsResult(false, 0L);
        }
        EuroAccount account = ACCOUNTS.computeIfAbsent(
                player.method_5667(),
                id -> new EuroAccount(id.toString(), player.method_7334().getName(), 0L, "", 0L)
        );
        account.normalize();
        // When funds are short, nothing changes and nothing is saved; for example, 250 cents
        // against a cost of 300 gives false and 250.
        if (account.balanceCents < cents) {
            return new PurchaseFundsResult(false, account.balanceCents);
        }
        // A cost equal to the balance is allowed and leaves exactly zero.
        account.balanceCents -= cents;
        account.syncLegacyBalance();
        account.name = player.method_7334().getName();
        // Unlike the add methods, the reason is stored at full length, and null becomes
        // "ticket_machine".
        account.lastReason = reason == null ? "ticket_machine" : reason;
        account.lastUpdated = System.currentTimeMillis();
        save();
        return new PurchaseFundsResult(true, account.balanceCents);
    }
}
