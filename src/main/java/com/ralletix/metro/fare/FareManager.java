/*
 * Keeps each account's trip balance in a static map keyed by UUID, loaded from and rewritten to
 * metro_tickets.json in the server data directory, plus a generated API key kept in
 * metro_roleplay_api.json. init must run first: until it sets the paths, loads are skipped and
 * every save is a no-op, so changes live only in memory. Accounts are reached by the UUID from a
 * player's method_5667 or by a Discord id. Each public mutator updates the entry, rewrites the
 * whole file and hands back a copy, so callers never hold the stored object. Gate entries take one
 * trip unless FareTransferRules exempts them.
 */
package com.ralletix.metro.fare;

import com.ralletix.metro.group.GroupManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FareManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Keyed by the UUID parsed from each account's uuid field, or by a name-based UUID for
	 * Discord-only accounts; entries leave this class only as copies.
	 */
	private static final Map<UUID, FareAccount> ACCOUNTS = new HashMap<>();
	private static Path ticketsPath;
	private static Path apiConfigPath;
	/**
	 * Stays empty until loadApiConfig runs, and an empty key makes isApiKeyValid reject every
	 * candidate.
	 */
	private static String apiKey = "";

	private FareManager() {
	}

	public static void init(MinecraftServer server) {
		Path dataDir = GroupManager.getDataDir();
		// Without a data directory the paths stay null, so isReady stays false and nothing is read
		// or written.
		if (dataDir == null) {
			return;
		}
		ticketsPath = dataDir.resolve("metro_tickets.json");
		apiConfigPath = dataDir.resolve("metro_roleplay_api.json");
		loadApiConfig();
		loadTickets();
	}

	public static void unload() {
		// Saving has to come before the paths are cleared, because saveTickets returns without
		// writing once ticketsPath is null.
		saveTickets();
		ACCOUNTS.clear();
		ticketsPath = null;
		apiConfigPath = null;
		apiKey = "";
	}

	public static boolean isReady() {
		return ticketsPath != null;
	}

	public static boolean isApiKeyValid(String candidate) {
		// A blank stored key rejects every candidate, including a blank one, so nothing matches
		// before init or after unload.
		return apiKey != null && !apiKey.isBlank() && apiKey.equals(candidate);
	}

	/**
	 * Creates a zero-balance account on first sight, refreshes name and lastSeen, and rewrites the
	 * file on every call, even when nothing else changed.
	 */
	public static synchronized FareAccount getOrCreate(class_3222 player) {
		FareAccount account = ACCOUNTS.computeIfAbsent(player.method_5667(),
				uuid -> new FareAccount(uuid.toString(), player.method_7334().getName(), "", 0L, 0L));
		account.name = player.method_7334().getName();
		account.lastSeen = System.currentTimeMillis();
		saveTickets();
		return account.copy();
	}

	public static synchronized FareAccount getByUuid(UUID uuid) {
		FareAccount account = ACCOUNTS.get(uuid);
		return account != null ? account.copy() : null;
	}

	/**
	 * Linear scan that returns the first entry whose discordId matches; a null or blank id returns
	 * null rather than matching the player accounts stored with an empty discordId.
	 */
	public static synchronized FareAccount getByDiscordId(String discordId) {
		if (discordId == null || discordId.isBlank()) {
			return null;
		}
		for (FareAccount account : ACCOUNTS.values()) {
			if (discordId.equals(account.discordId)) {
				return account.copy();
			}
		}
		return null;
	}

	public static synchronized FareAccount linkDiscord(class_3222 player, String discordId) {
		FareAccount account = ACCOUNTS.computeIfAbsent(player.method_5667(),
				uuid -> new FareAccount(uuid.toString(), player.method_7334().getName(), "", 0L, 0L));
		account.name = player.method_7334().getName();
		// A null id stores an empty string, which unlinks the account.
		account.discordId = discordId == null ? "" : discordId.trim();
		account.lastSeen = System.currentTimeMillis();
		account.lastUpdated = System.currentTimeMillis();
		account.lastReason = "link_discord";
		saveTickets();
		return account.copy();
	}

	/**
	 * amount may be negative and the sum is floored at zero, so balance 3 with amount -5 gives 0,
	 * not -2. A null or blank id throws IllegalArgumentException from findOrCreateDiscordAccount.
	 */
	public static synchronized FareAccount addByDiscordId(String discordId, int amount, String reason) {
		FareAccount account = findOrCreateDiscordAccount(discordId);
		account.balance = Math.max(0L, account.balance + amount);
		account.lastReason = cleanReason(reason);
		account.lastUpdated = System.currentTimeMillis();
		saveTickets();
		return account.copy();
	}

	public static synchronized FareAccount setByDiscordId(String discordId, int amount, String reason) {
		FareAccount account = findOrCreateDiscordAccount(discordId);
		// Replaces the balance outright; a negative amount stores 0.
		account.balance = Math.max(0L, amount);
		account.lastReason = cleanReason(reason);
		account.lastUpdated = System.currentTimeMillis();
		saveTickets();
		return account.copy();
	}

	/**
	 * Rewrites the file even when no trip is taken; charged in the result is false both for a
	 * transfer and for an empty balance.
	 */
	public static synchronized GateUseResult useGate(class_3222 player, class_2338 gatePos) {
		FareAccount account = ACCOUNTS.computeIfAbsent(player.method_5667(),
				uuid -> new FareAccount(uuid.toString(), player.method_7334().getName(), "", 0L, 0L));
		account.name = player.method_7334().getName();
		account.lastSeen = System.currentTimeMillis();
		String dimension = player.method_37908().method_27983().method_29177().toString();
		long now = System.currentTimeMillis();
		boolean transferExempt = FareTransferRules.isExempt(
				account.lastChargedGateAt,
				now,
				account.lastChargedGateDimension,
				dimension,
				account.lastChargedGateX,
				account.lastChargedGateY,
				account.lastChargedGateZ,
				gatePos.method_10263(),
				gatePos.method_10264(),
				gatePos.method_10260());
		boolean charged = false;
		// The last-charged fields move only on a paid entry, so the transfer window and radius are
		// measured from the last gate that actually took a trip, not from free entries. An exempt
		// entry takes nothing even when the balance is positive.
		if (account.balance > 0L && !transferExempt) {
			account.balance -= 1L;
			charged = true;
			account.lastChargedGateAt = now;
			account.lastChargedGateDimension = dimension;
			account.lastChargedGateX = gatePos.method_10263();
			account.lastChargedGateY = gatePos.method_10264();
			account.lastChargedGateZ = gatePos.method_10260();
		}
		// An exempt entry is labelled a transfer even at zero balance; only a non-exempt entry
		// with balance 0 is a free pass.
		account.lastReason = charged ? "fare_gate" : transferExempt ? "fare_gate_transfer" : "fare_gate_free_pass";
		account.lastUpdated = System.currentTimeMillis();
		saveTickets();
		return new GateUseResult(account.copy(), charged, account.balance);
	}

	public static synchronized FareAccount addTrips(class_3222 player, int trips, String reason) {
		FareAccount account = ACCOUNTS.computeIfAbsent(player.method_5667(),
				uuid -> new FareAccount(uuid.toString(), player.method_7334().getName(), "", 0L, 0L));
		account.name = player.method_7334().getName();
		// Negative trips count as 0, so this can only raise the balance; trips -3 leaves it
		// unchanged.
		account.balance = Math.max(0L, account.balance + Math.max(0, trips));
		account.lastReason = cleanReason(reason);
		account.lastUpdated = System.currentTimeMillis();
		account.lastSeen = account.lastUpdated;
		saveTickets();
		return account.copy();
	}

	/**
	 * A limit below 1 still returns one account; equal balances keep the map's iteration order
	 * because the sort is stable.
	 */
	public static synchronized List<FareAccount> topAccounts(int limit) {
		return ACCOUNTS.values().stream()
				.map(FareAccount::copy)
				.sorted(Comparator.comparingLong(FareAccount::getBalance).reversed())
				.limit(Math.max(1, limit))
				.toList();
	}

	/**
	 * The result holds copies sorted by name ignoring case, their count, and whether init set the
	 * data paths.
	 */
	public static synchronized Map<String, Object> snapshot() {
		List<FareAccount> accounts = ACCOUNTS.values().stream()
				.map(FareAccount::copy)
				.sorted(Comparator.comparing(FareAccount::getName, String.CASE_INSENSITIVE_ORDER))
				.toList();
		Map<String, Object> result = new HashMap<>();
		result.put("accounts", accounts);
		result.put("count", accounts.size());
		result.put("ready", isReady());
		return result;
	}

	/**
	 * Returns the live stored object, not a copy, so the callers in this class change it directly
	 * before saving.
	 */
	private static FareAccount findOrCreateDiscordAccount(String discordId) {
		String clean = discordId == null ? "" : discordId.trim();
		// Rejecting blank ids keeps every player account, whose discordId starts empty, from being
		// picked as a match.
		if (clean.isBlank()) {
			throw new IllegalArgumentException("discordId requerido");
		}
		for (FareAccount account : ACCOUNTS.values()) {
			if (clean.equals(account.discordId)) {
				return account;
			}
		}
		// Accounts without a linked player get a stable UUID derived from the Discord id
		UUID synthetic = UUID.nameUUIDFromBytes(("discord:" + clean).getBytes(StandardCharsets.UTF_8));
		FareAccount created = new FareAccount(synthetic.toString(), "Discord " + clean, clean, 0L, 0L);
		ACCOUNTS.put(synthetic, created);
		return created;
	}

	/**
	 * Null or blank reasons become "discord"; others are trimmed and cut to 80 characters, so a
	 * 100-character reason keeps its first 80.
	 */
	private static String cleanReason(String reason) {
		if (reason == null || reason.isBlank()) {
			return "discord";
		}
		String clean = reason.trim();
		return clean.length() > 80 ? clean.substring(0, 80) : clean;
	}

	private static void loadTickets() {
		// On a missing path or a read error, the map is left empty. A file that fails to load is
		// kept as metro_tickets.json.bak before a later save rewrites it from that empty state.
		ACCOUNTS.clear();
		if (ticketsPath == null) {
			return;
		}
		if (Files.exists(ticketsPath) == false) {
			// A missing file is written at once holding an empty list, so it exists from the first
			// start.
			saveTickets();
			return;
		}
		try (BufferedReader reader = Files.newBufferedReader(ticketsPath)) {
			Type type = new TypeToken<List<FareAccount>>() {
			}.getType();
			List<FareAccount> loaded = GSON.fromJson(reader, type);
			if (loaded != null) {
				for (FareAccount account : loaded) {
					// Entries whose uuid is null or not a valid UUID are dropped and vanish from
					// the file at the next save; the rest are normalized so later code sees no
					// null strings or negative balance.
					UUID uuid = parseUuid(account.uuid);
					if (uuid != null) {
						ACCOUNTS.put(uuid, account.normalized());
					}
				}
			}
		} catch (Exception e) {
			System.err.println("[MetroMadrid] Error leyendo metro_tickets.json: " + e.getMessage());
			GroupManager.keepUnreadable(ticketsPath);
		}
	}

	/**
	 * Rewrites the entire file from the map on every call, in map iteration order; write failures
	 * are only logged, leaving memory ahead of disk.
	 */
	private static void saveTickets() {
		if (ticketsPath == null) {
			return;
		}
		try {
			Files.createDirectories(ticketsPath.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(ticketsPath)) {
				GSON.toJson(new ArrayList<>(ACCOUNTS.values()), writer);
			}
		} catch (IOException e) {
			System.err.println("[MetroMadrid] Error guardando metro_tickets.json: " + e.getMessage());
		}
	}

	/**
	 * Once apiConfigPath is set, every branch ends with a non-blank key: a missing file, a missing
	 * or blank apiKey, or an unreadable file each generate a fresh key and write it back,
	 * replacing any key clients held.
	 */
	private static void loadApiConfig() {
		if (apiConfigPath == null) {
			return;
		}
		if (Files.exists(apiConfigPath) == false) {
			apiKey = generateApiKey();
			saveApiConfig();
			System.out.println("[MetroMadrid] API roleplay creada en metro_roleplay_api.json");
			return;
		}
		try (BufferedReader reader = Files.newBufferedReader(apiConfigPath)) {
			Map<String, Object> config = GSON.fromJson(reader, Map.class);
			Object raw = config != null ? config.get("apiKey") : null;
			// Gson may parse the value as a non-string JSON type, so String.valueOf stores its
			// text form instead of failing on a cast.
			apiKey = raw != null ? String.valueOf(raw) : "";
			if (apiKey.isBlank()) {
				apiKey = generateApiKey();
				saveApiConfig();
			}
		} catch (Exception e) {
			System.err.println("[MetroMadrid] Error leyendo metro_roleplay_api.json: " + e.getMessage());
			apiKey = generateApiKey();
			saveApiConfig();
		}
	}

	private static void saveApiConfig() {
		if (apiConfigPath == null) {
			return;
		}
		try {
			Files.createDirectories(apiConfigPath.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(apiConfigPath)) {
				Map<String, Object> config = new HashMap<>();
				config.put("apiKey", apiKey);
				config.put("baseUrl", "http://127.0.0.1:3000");
				config.put("note", "Usar header X-MMS-Roleplay-Key para endpoints /api/roleplay/*");
				GSON.toJson(config, writer);
			}
		} catch (IOException e) {
			System.err.println("[MetroMadrid] Error guardando metro_roleplay_api.json: " + e.getMessage());
		}
	}

	/**
	 * 24 random bytes become 48 lowercase hex characters; %02x formats a negative byte as its
	 * unsigned value, so each byte yields exactly two digits.
	 */
	private static String generateApiKey() {
		byte[] bytes = new byte[24];
		RANDOM.nextBytes(bytes);
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format(Locale.ROOT, "%02x", b));
		}
		return builder.toString();
	}

	private static UUID parseUuid(String raw) {
		try {
			return raw == null ? null : UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Public fields and the no-arg constructor let Gson read and write entries directly; the
	 * lastChargedGate fields record when and where the last paid gate entry happened.
	 */
	public static class FareAccount {
		public String uuid;
		public String name;
		public String discordId;
		public long balance;
		public long lastUpdated;
		public long lastSeen;
		public String lastReason;
		public long lastChargedGateAt;
		public String lastChargedGateDimension;
		public int lastChargedGateX;
		public int lastChargedGateY;
		public int lastChargedGateZ;

		public FareAccount() {
		}

		public FareAccount(String uuid, String name, String discordId, long balance, long lastUpdated) {
			this.uuid = uuid;
			this.name = name;
			this.discordId = discordId;
			this.balance = balance;
			this.lastUpdated = lastUpdated;
			this.lastSeen = 0L;
			this.lastReason = "init";
		}

		/**
		 * Changes this object in place and returns it, replacing null strings with empty ones and
		 * clamping a negative balance to 0.
		 */
		public FareAccount normalized() {
			if (uuid == null) {
				uuid = "";
			}
			if (name == null) {
				name = "";
			}
			if (discordId == null) {
				discordId = "";
			}
			if (lastReason == null) {
				lastReason = "";
			}
			if (lastChargedGateDimension == null) {
				lastChargedGateDimension = "";
			}
			balance = Math.max(0L, balance);
			return this;
		}

		/**
		 * Copies every field, then normalizes the copy, so callers get no null strings even when
		 * the stored entry has them.
		 */
		public FareAccount copy() {
			FareAccount copy = new FareAccount(uuid, name, discordId, balance, lastUpdated);
			copy.lastSeen = lastSeen;
			copy.lastReason = lastReason;
			copy.lastChargedGateAt = lastChargedGateAt;
			copy.lastChargedGateDimension = lastChargedGateDimension;
			copy.lastChargedGateX = lastChargedGateX;
			copy.lastChargedGateY = lastChargedGateY;
			copy.lastChargedGateZ = lastChargedGateZ;
			return copy.normalized();
		}

		public String getName() {
			return name == null ? "" : name;
		}

		public long getBalance() {
			return balance;
		}
	}

	/**
	 * balance repeats account.balance as it stands after any charge.
	 */
	public record GateUseResult(FareAccount account, boolean charged, long balance) {
	}
}
