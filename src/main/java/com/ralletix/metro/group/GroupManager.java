/*
 * Keeps the metro state of one world in static collections: stations with their groups, station
 * metadata, alerts, action logs, timers and line definitions. It also offers static operations
 * that read and change that state. init must run first: it sets the file paths under the world's
 * data folder, loads or creates the JSON files, starts a single-thread timer and issues a session
 * id, and unload flushes and clears all of it. The methods that change the world JSON state end in
 * saveToDisk, which writes at once or merges writes that fall within 750 ms. Station and group
 * actions pass through applyActionToStationInternal and applyActionToGroup into updateGroup, while
 * the timer hands schedule ticks and delayed saves to the server thread.
 */
package com.ralletix.metro.group;

import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.util.MetroText;
import com.ralletix.metro.web.BlockTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Every member is static, so one world's state lives here at a time. Station, group and metadata
 * keys are stored upper-cased, and lookups upper-case their arguments to match.
 */
public class GroupManager {
    // Gestor centralizado de estado persistido y lógica de negocio.
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starting intensity that addGroup gives a new group of type "light"; groups of every other
     * type start at 0.
     */
    public static final int DEFAULT_LIGHT_INTENSITY = 15;

    /**
     * Upper bound used by clampLightIntensity. At Integer.MAX_VALUE, clamping only lifts negative
     * values to 0.
     */
    public static final int MAX_LIGHT_INTENSITY = Integer.MAX_VALUE;

    /**
     * Station key to group key to GroupData, with both keys upper-cased. removeGroup drops a
     * station entry once its last group is gone.
     */
    static Map<String, Map<String, GroupData>> stations = new HashMap<>();
    /**
     * Metadata per upper-cased station key. It can hold stations that have no groups, for example
     * the target of addManualLink, so it is not a subset of stations.
     */
    static Map<String, StationMetadata> stationMetadata = new HashMap<>();
    /**
     * Alerts, with near-duplicates kept out by addAlert.
     */
    static List<SystemAlert> alerts = new ArrayList<>();
    /**
     * Username to password, as read by loadCredentials from panel_credentials.json;
     * loadCredentials and unload change it here.
     */
    public static Map<String, String> panelCredentials = new HashMap<>();
    /**
     * Holds at most the newest 500 entries. addLog swaps in a new list when trimming, so a
     * reference held elsewhere can go stale.
     */
    static List<ActionLog> actionLogs = new ArrayList<>();
    /**
     * Timers scanned by tickSchedules every 5 s; each due entry gets its nextRun advanced before
     * its action runs.
     */
    static List<ScheduleEntry> schedules = new ArrayList<>();
    /**
     * Definitions keyed by normalizeLineKey of their id, so "ml-1" is stored under "ML1";
     * loadLineDefinitions rebuilds the map.
     */
    static Map<String, MetroLineDefinition> lineDefinitions = new HashMap<>();

    /**
     * Set by init and cleared by unload. A null path makes loading and saving return early, and
     * isWorldLoaded also tests it.
     */
    private static Path configPath;
    private static Path credentialsPath;
    private static Path lineDefinitionsPath;
    /**
     * Target of the execute hand-offs from the timer thread, and the world path source in init.
     */
    private static MinecraftServer currentServer;
    /**
     * Single thread created by startScheduler. It runs the 5 s schedule tick and delayed saves,
     * and both only pass work to the server thread.
     */
    private static ScheduledExecutorService scheduler;
    // Batching simple para evitar escritura en disco por cada cambio.
    private static final Object SAVE_LOCK = new Object();
    /**
     * True while a delayed flush is pending, so further saves inside the window are absorbed into
     * it; it is tested and set under SAVE_LOCK.
     */
    private static volatile boolean saveScheduled = false;
    /**
     * Time of the last successful flush, in ms. saveToDisk compares against it to choose between
     * writing now and later.
     */
    private static volatile long lastSaveMs = 0;

    // Identificador de sesión del servidor. Se regenera al iniciar el servidor.
    private static String sessionId;

    /**
     * Inicializa el gestor con el path de datos del mundo y carga estado/credenciales.
     *
     * @param server servidor activo.
     */
    public static void init(MinecraftServer server) {
        // Inicializa rutas y estado persistente por servidor.
        currentServer = server;
        // The JSON files go in a "data" folder resolved from the path the server returns for
        // field_24188. A failure to create it is only logged.
        Path worldDir = server.method_27050(class_5218.field_24188).resolve("data");
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            System.err.println("[MetroMadrid] No se pudo crear el directorio de datos: " + e.getMessage());
        }
        configPath = worldDir.resolve("metro_madrid.json");
        credentialsPath = worldDir.resolve("panel_credentials.json");
        lineDefinitionsPath = worldDir.resolve("metro_lines.json");

        // An existing file is parsed. Otherwise the collections are reset and an empty file is
        // written straight away, so the next start finds one.
        if (Files.exists(configPath)) {
            loadFromDisk();
        } else {
            // Si no hay JSON del mundo, arrancamos con estado vacío.
            stations = new HashMap<>();
            stationMetadata = new HashMap<>();
            alerts = new ArrayList<>();
            actionLogs = new ArrayList<>();
            schedules = new ArrayList<>();
            saveToDisk();
        }
        // Credentials and lines are read after the world file, and each creates its own file with
        // defaults when it is absent.
        loadCredentials();
        loadLineDefinitions();
        // The timer starts only once currentServer is set, because its tick calls
        // currentServer.execute.
        startScheduler();
        // A new random id for each start; between unload and the next init getSessionId returns
        // null.
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Descarga el estado del mod, libera rutas/servidor activo y detiene el scheduler.
     */
    public static void unload() {
        // The flush must come before configPath is nulled, because flushToDisk does nothing
        // without a path.
        flushToDisk();
        configPath = null;
        credentialsPath = null;
        lineDefinitionsPath = null;
        currentServer = null;
        // The collections are cleared in place rather than replaced, so views already handed out
        // by the snapshot getters now read as empty.
        stations.clear();
        stationMetadata.clear();
        alerts.clear();
        panelCredentials.clear();
        actionLogs.clear();
        schedules.clear();
        lineDefinitions.clear();
        // Any pending delayed save is discarded here; the flush above has already written the
        // state.
        stopScheduler();
        // A debounced save dropped by shutdownNow never clears the flag itself.
        saveScheduled = false;
        sessionId = null;
    }

    /**
     * Identificador de la sesión actual (se regenera en cada arranque del servidor).
     */
    public static String getSessionId() {
        return sessionId;
    }

    public static boolean isWorldLoaded() {
        // True only between init and unload.
        return currentServer != null && configPath != null;
    }

    /**
     * Snapshot ligero para diagnostico del panel.
     */
    public static Map<String, Object> getDiagnosticsSnapshot() {
        // Builds a map with generatedAt, a list of counters per station and a list of issues.
        // Nothing here changes state.
        Map<String, Object> out = new HashMap<>();
        List<Map<String, Object>> stationStats = new ArrayList<>();
        List<Map<String, Object>> issues = new ArrayList<>();
        long now = System.currentTimeMillis();

        // Upper-cased station id to {total, on} counts of tracked blocks whose type is "button".
        // For example, two buttons of "SOL" with one of them on gives "SOL" -> {2, 1}. Blocks with
        // no station id are not counted.
        Map<String, int[]> buttonStats = new HashMap<>();
        BlockTracker.getBlocks().forEach(block -> {
            if (!"button".equalsIgnoreCase(block.blockType())) {
                return;
            }
            String sid = block.stationId();
            if (sid == null || sid.isBlank()) {
                return;
            }
            int[] stats = buttonStats.computeIfAbsent(sid.toUpperCase(), key -> new int[]{0, 0});
            stats[0]++;
            if (block.on()) {
                stats[1]++;
            }
        });

        // Estadisticas por estacion y deteccion simple de errores.
        stations.forEach((stationId, groups) -> {
            // Counters per station. A group whose type is not light, redstone or door counts only
            // toward total and disabled.
            int total = 0;
            int lightsTotal = 0;
            int lightsOn = 0;
            int redstoneTotal = 0;
            int redstoneOn = 0;
            int doorTotal = 0;
            int doorOn = 0;
            int buttonTotal = 0;
            int buttonOn = 0;
            int disabled = 0;

            for (Map.Entry<String, GroupData> entry : groups.entrySet()) {
                total++;
                GroupData data = entry.getValue();
                if (!data.isEnabled()) {
                    disabled++;
                }
                if ("light".equalsIgnoreCase(data.getType())) {
                    lightsTotal++;
                    if (data.isOn()) {
                        lightsOn++;
                    }
                } else if ("redstone".equalsIgnoreCase(data.getType())) {
                    redstoneTotal++;
                    if (data.isOn()) {
                        redstoneOn++;
                    }
                } else if ("door".equalsIgnoreCase(data.getType())) {
                    doorTotal++;
                    if (data.isOn()) {
                        doorOn++;
                    }
                }
            }

            // Button counts come from the block tracker, not from groups; a station with no
            // tracked buttons gets zeros.
            int[] buttons = buttonStats.getOrDefault(stationId, new int[]{0, 0});
            buttonTotal = buttons[0];
            buttonOn = buttons[1];

            Map<String, Object> stat = new HashMap<>();
            stat.put("stationId", stationId);
            stat.put("groups", total);
            stat.put("lightsTotal", lightsTotal);
            stat.put("lightsOn", lightsOn);
            stat.put("redstoneTotal", redstoneTotal);
            stat.put("redstoneOn", redstoneOn);
            stat.put("doorTotal", doorTotal);
            stat.put("doorOn", doorOn);
            stat.put("buttonTotal", buttonTotal);
            stat.put("buttonOn", buttonOn);
            stat.put("disabled", disabled);
            stationStats.add(stat);

            // A station with no metadata gets a single warning and skips the position and line
            // checks. A station with metadata can get both info issues.
            StationMetadata meta = stationMetadata.get(stationId);
            if (meta == null) {
                issues.add(issue("warning", stationId, "Sin metadatos",
                        "Esta estaci\u00f3n no tiene configuraci\u00f3n de l\u00edneas ni posici\u00f3n."));
            } else {
                if (!meta.hasManualPosition()) {
                    issues.add(issue("info", stationId, "Sin coordenadas",
                            "Define una posici\u00f3n manual para ubicarla en el mapa."));
                }
                if (meta.getLines().isEmpty()) {
                    issues.add(issue("info", stationId, "Sin l\u00edneas asignadas",
                            "A\u00f1ade la estaci\u00f3n a una l\u00ednea para colorearla en el mapa."));
                }
            }

            // One warning per station, giving how many of its groups are disabled.
            if (disabled > 0) {
                issues.add(issue("warning", stationId, "Grupos deshabilitados",
                        disabled + " grupos est\u00e1n fuera de servicio."));
            }
        });

        // Enlaces manuales huérfanos.
        stationMetadata.forEach((stationId, meta) -> {
            // Links are checked against stations, not metadata, so a link to a station that has
            // metadata but no groups is still reported.
            for (String link : meta.getManualLinks()) {
                if (!stations.containsKey(link)) {
                    issues.add(issue("info", stationId, "Enlace hu\u00e9rfano",
                            "El enlace apunta a " + link + " que no existe."));
                }
            }
        });

        // Bloques sin configurar (no compatibles/sin station/group).
        BlockTracker.getUnconfiguredBlocks().forEach(block -> {
            // Unconfigured blocks belong to no station, so their issues carry the fixed id
            // "SIN_CONFIG" and put the dimension and x,y,z in the detail.
            String coords = block.x() + "," + block.y() + "," + block.z();
            String detail = "Bloque " + block.blockType() + " sin estaci\u00f3n/grupo en " + block.dimension() + " @ " + coords;
            issues.add(issue("warning", "SIN_CONFIG", "Bloque sin configurar", detail));
        });

        out.put("generatedAt", now);
        out.put("stations", stationStats);
        out.put("issues", issues);
        return out;
    }

    /**
     * Builds one issue entry with the keys severity, stationId, title and detail.
     */
    private static Map<String, Object> issue(String severity, String stationId, String title, String detail) {
        Map<String, Object> out = new HashMap<>();
        out.put("severity", severity);
        out.put("stationId", stationId);
        out.put("title", title);
        out.put("detail", detail);
        return out;
    }

    public static Path getDataDir() {
        // Folder holding the JSON files, or null when no world is loaded.
        return configPath != null ? configPath.getParent() : null;
    }

    /**
     * Copies a data file that failed to load to NAME.bak beside it, before a save writes the
     * state in memory over it.
     */
    public static void keepUnreadable(Path file) {
        try {
            // For example, metro_madrid.json is copied to metro_madrid.json.bak, replacing an
            // older copy. A failed copy is only logged.
            Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("[MetroMadrid] No se pudo copiar " + file.getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * Carga el JSON del mundo desde disco y restaura metadatos, alertas y programaciones.
     */
    public static void loadFromDisk() {
        if (configPath == null) return;
        try (BufferedReader reader = Files.newBufferedReader(configPath)) {
            JsonElement root = JsonParser.parseReader(reader);
            // Two layouts are read: an object with a "stations" key plus optional metadata,
            // alerts, schedules and logs sections, or a bare map of station to groups. The bare
            // map resets the other collections to empty.
            if (root.isJsonObject() && root.getAsJsonObject().has("stations")) {
                JsonObject obj = root.getAsJsonObject();
                Type type = new TypeToken<Map<String, Map<String, GroupData>>>() {}.getType();
                Map<String, Map<String, GroupData>> loadedStations = GSON.fromJson(obj.get("stations"), type);

                Type metaType = new TypeToken<Map<String, StationMetadata>>() {}.getType();
                Map<String, StationMetadata> loadedMeta = obj.has("metadata") ? GSON.fromJson(obj.get("metadata"), metaType) : new HashMap<>();

                Type alertType = new TypeToken<List<SystemAlert>>() {}.getType();
                List<SystemAlert> loadedAlerts = obj.has("alerts") ? GSON.fromJson(obj.get("alerts"), alertType) : new ArrayList<>();

                Type scheduleType = new TypeToken<List<ScheduleEntry>>() {}.getType();
                List<ScheduleEntry> loadedSchedules = obj.has("schedules") ? GSON.fromJson(obj.get("schedules"), scheduleType) : new ArrayList<>();

                Type logType = new TypeToken<List<ActionLog>>() {}.getType();
                List<ActionLog> loadedLogs = obj.has("logs") ? GSON.fromJson(obj.get("logs"), logType) : new ArrayList<>();

                // Fields are assigned only after every section has parsed, so an error in any
                // section leaves the whole state in memory as it was. A section that Gson turns
                // into null becomes an empty collection.
                stations = loadedStations != null ? loadedStations : new HashMap<>();
                stationMetadata = loadedMeta != null ? loadedMeta : new HashMap<>();
                alerts = loadedAlerts != null ? loadedAlerts : new ArrayList<>();
                schedules = loadedSchedules != null ? loadedSchedules : new ArrayList<>();
                actionLogs = loadedLogs != null ? loadedLogs : new ArrayList<>();
            } else {
                Type type = new TypeToken<Map<String, Map<String, GroupData>>>() {}.getType();
                Map<String, Map<String, GroupData>> loaded = GSON.fromJson(root, type);
                stations = loaded != null ? loaded : new HashMap<>();
                stationMetadata = new HashMap<>();
                alerts = new ArrayList<>();
                schedules = new ArrayList<>();
                actionLogs = new ArrayList<>();
            }
            // Light intensities are clamped after either layout.
            normalizeLoadedData();
            System.out.println("[MetroMadrid] Config cargada.");
        } catch (Exception e) {
            // On any failure the state in memory stays as it was, and the file is copied aside
            // because the next save writes over it.
            System.err.println("[MetroMadrid] Error cargando config: " + e.getMessage());
            keepUnreadable(configPath);
        }
    }

    /**
     * Guarda el JSON del mundo con un pequeño debounce para evitar IO por cada cambio.
     */
    public static void saveToDisk() {
        if (configPath == null) return;
        long now = System.currentTimeMillis();
        // Writes closer together than 750 ms are merged. For example, a last flush at t=1000 and a
        // change at t=1300 gives 300 ms elapsed, so a flush is scheduled after max(100,
        // 750-300)=450 ms; with 700 ms elapsed the delay is floored at 100 ms.
        long minIntervalMs = 750;
        // Enough time has passed, so the write happens now on the calling thread.
        if (now - lastSaveMs >= minIntervalMs) {
            flushToDisk();
            return;
        }
        synchronized (SAVE_LOCK) {
            // Only the first change inside the window schedules a flush; later ones return, since
            // that flush writes the whole state.
            if (saveScheduled) {
                return;
            }
            saveScheduled = true;
        }
        // Copied to locals before use, so the task scheduled below uses the scheduler and server
        // read at this moment.
        ScheduledExecutorService currentScheduler = scheduler;
        MinecraftServer server = currentServer;
        if (currentScheduler != null) {
            long delay = Math.max(100, minIntervalMs - (now - lastSaveMs));
            // The flush is handed to the server thread, which is the one that changes the state.
            currentScheduler.schedule(() -> server.execute(() -> {
                flushToDisk();
                saveScheduled = false;
            }), delay, TimeUnit.MILLISECONDS);
        } else {
            // Fallback inmediato si el scheduler no esta disponible.
            flushToDisk();
            // Without a timer the write happens now, and the flag is reset so later saves are not
            // swallowed.
            saveScheduled = false;
        }
    }

    /**
     * Serialises all five collections into one object under the keys loadFromDisk reads, and
     * writes it over the file.
     */
    private static void flushToDisk() {
        if (configPath == null) return;
        // Holding SAVE_LOCK keeps two flushes from writing at once and keeps a flush from
        // overlapping saveToDisk's test of saveScheduled.
        synchronized (SAVE_LOCK) {
            try (BufferedWriter writer = Files.newBufferedWriter(configPath)) {
                JsonObject root = new JsonObject();
                root.add("stations", GSON.toJsonTree(stations));
                root.add("metadata", GSON.toJsonTree(stationMetadata));
                root.add("alerts", GSON.toJsonTree(alerts));
                root.add("schedules", GSON.toJsonTree(schedules));
                root.add("logs", GSON.toJsonTree(actionLogs));
                GSON.toJson(root, writer);
                // Updated only after a successful write, so after an IOException the next
                // saveToDisk flushes immediately.
                lastSaveMs = System.currentTimeMillis();
            } catch (IOException e) {
                System.err.println("[MetroMadrid] Error guardando JSON: " + e.getMessage());
            }
        }
    }

    /**
     * Recarga el estado desde disco ignorando el estado en memoria.
     */
    public static void reload() {
        // Reloads the world state and the lines; credentials keep what init loaded.
        if (configPath == null) return;
        loadFromDisk();
        loadLineDefinitions();
    }

    /**
     * Devuelve un mapa inmutable de estaciones y grupos.
     */
    public static Map<String, Map<String, GroupData>> getStations() {
        // Read-only view of the top map only. It reflects later changes, and the group maps and
        // GroupData inside can still be changed through it.
        return Collections.unmodifiableMap(stations);
    }

    /**
     * Devuelve los grupos de una estación.
     */
    public static Map<String, GroupData> getGroups(String stationId) {
        if (stationId == null) {
            return Collections.emptyMap();
        }
        // Ids match upper-cased, so "sol" and "SOL" name the same station. Null or unknown ids
        // give an empty immutable map.
        return stations.getOrDefault(stationId.toUpperCase(), Collections.emptyMap());
    }

    /**
     * Devuelve un grupo puntual o null si no existe.
     */
    public static GroupData getGroup(String stationId, String groupId) {
        // Both ids are upper-cased before the lookup. Null ids, an unknown station or an unknown
        // group give null.
        if (stationId == null || groupId == null) {
            return null;
        }
        Map<String, GroupData> groups = stations.get(stationId.toUpperCase());
        if (groups == null) {
            return null;
        }
        return groups.get(groupId.toUpperCase());
    }

    /**
     * Añade un grupo con valores por defecto según el tipo.
     */
    public static void addGroup(String station, String group, String type) {
        if (station == null || group == null) {
            return;
        }
        String stationKey = station.toUpperCase();
        String groupKey = group.toUpperCase();
        // The station entry is created with its first group.
        stations.computeIfAbsent(stationKey, k -> new HashMap<>());
        int baseIntensity = "light".equalsIgnoreCase(type) ? DEFAULT_LIGHT_INTENSITY : 0;
        // Replaces any group already under the same key. The base intensity is 15 for "light" and
        // 0 for every other type.
        stations.get(stationKey).put(groupKey, new GroupData(type, false, baseIntensity, true));
        saveToDisk();
    }

    /**
     * Elimina un grupo; si la estación queda vacía, se borra también.
     */
    public static boolean removeGroup(String stationId, String groupId) {
        if (stationId == null || groupId == null) {
            return false;
        }
        String stationKey = stationId.toUpperCase();
        String groupKey = groupId.toUpperCase();
        Map<String, GroupData> groups = stations.get(stationKey);
        // Returns false without saving when the station or the group is absent.
        if (groups == null || !groups.containsKey(groupKey)) {
            return false;
        }
        groups.remove(groupKey);
        // A station left with no groups leaves stations, but its metadata stays.
        if (groups.isEmpty()) {
            stations.remove(stationKey);
        }
        saveToDisk();
        return true;
    }

    /**
     * Elimina una estación y sus metadatos.
     */
    public static boolean removeStation(String stationId) {
        if (stationId == null || stationId.isBlank()) {
            return false;
        }
        String key = stationId.toUpperCase();
        // Metadata is removed even when the station had no groups, but the file is saved only when
        // a station entry was removed.
        boolean removed = stations.remove(key) != null;
        stationMetadata.remove(key);
        if (removed) {
            saveToDisk();
        }
        return removed;
    }

    /**
     * Actualiza estado y intensidad de un grupo.
     */
    public static void updateGroup(String stationId, String groupId, boolean on, int intensity) {
        // The ids are resolved case-insensitively through getGroup; a missing group is only
        // logged.
        GroupData data = getGroup(stationId, groupId);
        if (data == null) {
            System.out.println("[MetroMadrid] updateGroup: grupo no encontrado " + stationId + " / " + groupId);
            return;
        }
        data.setOn(on);
        // Intensity is written only for the type "light", in any case. For other types only the
        // on state changes.
        if ("light".equalsIgnoreCase(data.getType())) {
            // Negative values are stored as 0, for example -4 becomes 0.
            data.setIntensity(clampLightIntensity(intensity));
        }
        saveToDisk();
        // The log prints the intensity as passed, before clamping, and for non-light groups too.
        System.out.println("[MetroMadrid] Grupo actualizado: " + stationId + " / " + groupId + " -> on=" + on + ", intensity=" + intensity);
    }

    /**
     * Valida formato de IDs (A-Z0-9-).
     */
    public static boolean isValidId(String id) {
        // Case-sensitive: "L1-A" passes, while "l1", "" and null fail.
        return id != null && id.matches("[A-Z0-9-]+");
    }

    public static boolean hasGroup(String stationId, String groupId) {
        // A null id is looked up as a null key, which a HashMap answers with null, so null ids
        // give false.
        Map<String, GroupData> groups = stations.get(stationId != null ? stationId.toUpperCase() : null);
        if (groups == null) {
            return false;
        }
        return groups.containsKey(groupId != null ? groupId.toUpperCase() : null);
    }

    public static boolean hasStation(String stationId) {
        // Matches the upper-cased id against the station keys; null gives false.
        return stationId != null && stations.containsKey(stationId.toUpperCase());
    }

    public static Map<String, StationMetadata> getStationMetadataSnapshot() {
        // Read-only view of the top map; the StationMetadata objects inside can still be changed.
        return Collections.unmodifiableMap(stationMetadata);
    }

    public static Map<String, MetroLineDefinition> getLineDefinitionsSnapshot() {
        // Read-only view of the definitions map keyed by normalized id.
        return Collections.unmodifiableMap(lineDefinitions);
    }

    /**
     * The lookup tries the normalized id, then "L" plus a bare number, then a case-insensitive
     * name. For example, " l-3 " normalizes to "L3" and "3" becomes "L3". "Línea 3" normalizes to
     * "LNEA3" because Í is dropped, misses both, and is then found by name.
     */
    public static MetroLineDefinition getLineDefinition(String lineIdOrName) {
        if (lineIdOrName == null) {
            return null;
        }
        String key = normalizeLineKey(lineIdOrName);
        MetroLineDefinition direct = lineDefinitions.get(key);
        if (direct != null) {
            return direct;
        }
        if (key.matches("\\d+")) {
            MetroLineDefinition numericMetroLine = lineDefinitions.get("L" + key);
            if (numericMetroLine != null) {
                return numericMetroLine;
            }
        }
        // Linear scan in map order; the first definition whose name equals the trimmed input,
        // ignoring case, wins.
        for (MetroLineDefinition definition : lineDefinitions.values()) {
            if (definition.getName().equalsIgnoreCase(lineIdOrName.trim())) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Each line is resolved to a definition's name and colour, first by its name, then by treating
     * its colour field as an id or name, else it is kept as given. Null and blank-named entries
     * are skipped, and duplicates by normalized name keep the first. For example, ("3", x) and
     * ("Línea 3", y) both resolve to L3's definition and give one entry.
     */
    public static List<StationMetadata.StationLine> normalizeStationLines(List<StationMetadata.StationLine> lines) {
        List<StationMetadata.StationLine> normalized = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (lines == null) {
            // A null list gives an empty list.
            return normalized;
        }
        for (StationMetadata.StationLine line : lines) {
            if (line == null || line.getName().isBlank()) {
                continue;
            }
            StationMetadata.StationLine resolved = stationLineFromDefinition(line.getName());
            if (resolved == null) {
                resolved = stationLineFromDefinition(line.getColor());
            }
            if (resolved == null) {
                resolved = new StationMetadata.StationLine(line.getName(), line.getColor());
            }
            String key = normalizeLineKey(resolved.getName());
            if (seen.add(key)) {
                normalized.add(resolved);
            }
        }
        return normalized;
    }

    public static StationMetadata.StationLine stationLineFromDefinition(String lineIdOrName) {
        // Null when the id or name matches no definition; otherwise a new StationLine with the
        // definition's name and colour.
        MetroLineDefinition definition = getLineDefinition(lineIdOrName);
        if (definition == null) {
            return null;
        }
        return new StationMetadata.StationLine(definition.getName(), definition.getColor());
    }

    // ===== Metadatos de estaciones (líneas y enlaces manuales) =====
    /**
     * Devuelve los metadatos de una estación si existen.
     */
    public static StationMetadata getStationMetadata(String stationId) {
        if (stationId == null) {
            return null;
        }
        // Returns null for a null id or a station with no metadata.
        return stationMetadata.get(stationId.toUpperCase());
    }

    private static StationMetadata getOrCreateMetadata(String stationId) {
        // Returns null for null or blank ids so callers can stop; otherwise it creates and stores
        // an empty entry on first access.
        if (stationId == null || stationId.isBlank()) {
            return null;
        }
        String key = stationId.toUpperCase();
        return stationMetadata.computeIfAbsent(key, s -> new StationMetadata());
    }

    /**
     * Devuelve true si la estación está en mantenimiento (forzando OFF).
     */
    public static boolean isStationInMaintenance(String stationId) {
        StationMetadata meta = getStationMetadata(stationId);
        // Missing metadata counts as not in maintenance.
        return meta != null && meta.isMaintenance();
    }

    /**
     * Activa/desactiva mantenimiento. Al activar, apaga todos los grupos.
     */
    public static void setStationMaintenance(String stationId, boolean active, String note) {
        // The key can be null, and getOrCreateMetadata then returns null.
        String key = stationId != null ? stationId.toUpperCase() : null;
        StationMetadata meta = getOrCreateMetadata(key);
        if (meta == null) {
            return;
        }
        // The groups are switched off before the flag is set: station actions skip a station in
        // maintenance.
        if (active) {
            applyActionToStations(key, "off");
        }
        meta.setMaintenance(active);
        // Turning maintenance off clears the note and sets the start time to 0.
        meta.setMaintenanceNote(active ? note : "");
        meta.setMaintenanceSince(active ? System.currentTimeMillis() : 0L);
        saveToDisk();
    }

    /**
     * Aplica una acción a todos los grupos de una estación.
     */
    public static boolean applyStationAction(String stationId, String action) {
        // Returns false for blank ids, stations in maintenance or stations with no groups.
        return applyActionToStationInternal(stationId, action);
    }

    /**
     * Aplica una acción a grupos concretos (CSV).
     */
    public static boolean applyGroupAction(String stationId, String groupsCsv, String action) {
        if (stationId == null || stationId.isBlank() || groupsCsv == null || groupsCsv.isBlank()) {
            return false;
        }
        String key = stationId.toUpperCase();
        // A station in maintenance refuses group actions, the same as station actions.
        if (isStationInMaintenance(key)) {
            return false;
        }
        Map<String, GroupData> stationGroups = stations.get(key);
        if (stationGroups == null || stationGroups.isEmpty()) {
            return false;
        }
        // A null action defaults to "on" and other text is lower-cased. An action that
        // applyActionToGroup does not know changes nothing, yet still counts as applied.
        String act = action == null ? "on" : action.toLowerCase();
        boolean applied = false;
        // Splits on commas with any spaces around them, so "a1 , b2" gives "A1" and "B2". Unknown
        // groups are skipped, and the result is true if at least one group matched.
        for (String part : groupsCsv.split("\\s*,\\s*")) {
            if (part.isBlank()) {
                continue;
            }
            String groupId = part.toUpperCase();
            GroupData data = stationGroups.get(groupId);
            if (data == null) {
                continue;
            }
            applyActionToGroup(key, groupId, data, act);
            applied = true;
        }
        return applied;
    }

    /**
     * Sustituye las líneas asociadas a una estación.
     */
    public static void setStationLines(String stationId, List<StationMetadata.StationLine> lines) {
        if (stationId == null) {
            return;
        }
        String key = stationId.toUpperCase();
        // The whole list is replaced by the normalized one; a null or empty list clears the lines.
        StationMetadata meta = stationMetadata.computeIfAbsent(key, s -> new StationMetadata());
        meta.setLines(normalizeStationLines(lines));
        saveToDisk();
    }

    /**
     * Devuelve las líneas asociadas a una estación.
     */
    public static List<StationMetadata.StationLine> getStationLines(String stationId) {
        // A new empty list when there is no metadata, otherwise what getLines returns.
        StationMetadata meta = getStationMetadata(stationId);
        if (meta == null) {
            return new ArrayList<>();
        }
        return meta.getLines();
    }

    /**
     * Crea un enlace manual bidireccional entre dos estaciones.
     */
    public static void addManualLink(String stationId, String targetStation, String lineName, String color) {
        if (stationId == null || targetStation == null) {
            return;
        }
        String key = stationId.toUpperCase();
        String targetKey = targetStation.toUpperCase();
        // A station is never linked to itself.
        if (key.equals(targetKey)) {
            return;
        }
        // Both sides get metadata and the link, so each station lists the other; neither needs
        // groups in stations.
        StationMetadata meta = stationMetadata.computeIfAbsent(key, s -> new StationMetadata());
        StationMetadata target = stationMetadata.computeIfAbsent(targetKey, s -> new StationMetadata());
        meta.addLink(targetKey, lineName, color);
        target.addLink(key, lineName, color);
        saveToDisk();
    }

    // ===== Posiciones manuales =====
    /**
     * Guarda la posición manual de una estación (X/Z).
     */
    public static void setStationPosition(String stationId, Double x, Double z) {
        if (stationId == null) {
            return;
        }
        String key = stationId.toUpperCase();
        StationMetadata meta = stationMetadata.computeIfAbsent(key, s -> new StationMetadata());
        // If either coordinate is null, both are cleared.
        if (x == null || z == null) {
            meta.setManualPosition(null, null);
        } else {
            meta.setManualPosition(x, z);
        }
        saveToDisk();
    }

    /**
     * Devuelve la coordenada X manual o null si no existe.
     */
    public static Double getManualX(String stationId) {
        StationMetadata meta = getStationMetadata(stationId);
        // Null when there is no metadata or no manual X.
        return meta != null ? meta.getManualX() : null;
    }

    /**
     * Devuelve la coordenada Z manual o null si no existe.
     */
    public static Double getManualZ(String stationId) {
        StationMetadata meta = getStationMetadata(stationId);
        // Null when there is no metadata or no manual Z.
        return meta != null ? meta.getManualZ() : null;
    }

    // ===== Puntos de aparición por estación =====
    public static void setStationSpawn(String stationId, String dimension, double x, double y, double z, float yaw, float pitch) {
        if (stationId == null) {
            return;
        }
        String key = stationId.toUpperCase();
        // A spawn is only set for a station that has groups; unknown stations are ignored with no
        // feedback.
        if (!stations.containsKey(key)) {
            return;
        }
        StationMetadata meta = stationMetadata.computeIfAbsent(key, s -> new StationMetadata());
        meta.setSpawn(dimension, x, y, z, yaw, pitch);
        saveToDisk();
    }

    public static boolean clearStationSpawn(String stationId) {
        if (stationId == null) {
            return false;
        }
        StationMetadata meta = stationMetadata.get(stationId.toUpperCase());
        // Returns false when there is nothing to clear, and saves only when a spawn was removed.
        if (meta == null || !meta.hasSpawn()) {
            return false;
        }
        meta.clearSpawn();
        saveToDisk();
        return true;
    }

    public static StationSpawn getStationSpawn(String stationId) {
        StationMetadata meta = getStationMetadata(stationId);
        // Null unless a spawn is set; otherwise a record copy of its six values.
        if (meta == null || !meta.hasSpawn()) {
            return null;
        }
        return new StationSpawn(meta.getSpawnDimension(), meta.getSpawnX(), meta.getSpawnY(), meta.getSpawnZ(), meta.getSpawnYaw(), meta.getSpawnPitch());
    }

    /**
     * One option per station with groups, sorted by id; available tells whether that station has a
     * spawn.
     */
    public static List<StationSpawnOption> getStationSpawnOptions() {
        List<StationSpawnOption> options = new ArrayList<>();
        stations.keySet().stream().sorted().forEach(stationId -> {
            StationMetadata meta = stationMetadata.get(stationId);
            options.add(new StationSpawnOption(stationId, meta != null && meta.hasSpawn()));
        });
        return options;
    }

    /**
     * Immutable copy of a station spawn as returned by getStationSpawn.
     */
    public record StationSpawn(String dimension, double x, double y, double z, float yaw, float pitch) {
    }

    /**
     * One entry of getStationSpawnOptions.
     */
    public record StationSpawnOption(String stationId, boolean available) {
    }

    /**
     * Elimina el enlace manual entre dos estaciones.
     */
    public static void removeManualLink(String stationId, String targetStation) {
        if (stationId == null || targetStation == null) {
            return;
        }
        String key = stationId.toUpperCase();
        String targetKey = targetStation.toUpperCase();
        // The link is removed from both sides, and either side may lack metadata. The file is
        // saved even when nothing changed.
        StationMetadata meta = stationMetadata.get(key);
        StationMetadata target = stationMetadata.get(targetKey);
        if (meta != null) {
            meta.removeLink(targetKey);
        }
        if (target != null) {
            target.removeLink(key);
        }
        saveToDisk();
    }

    /**
     * Asigna estación/grupo al bloque indicado con el modo de puerta por defecto.
     */
    public static void assignBlockTo(class_3222 player, long posLong, String stationId, String groupId, int style) {
        // Passes door mode id 0 to the full overload.
        assignBlockTo(player, posLong, stationId, groupId, style, 0);
    }

    public static void assignBlockTo(class_3222 player, long posLong, String stationId, String groupId, int style, int doorMode) {
        // Aplica asignación de estación/grupo desde la herramienta In-Game.
        if (player == null || stationId == null || groupId == null) {
            return;
        }
        // Decodes the packed long into a block position.
        class_2338 pos = class_2338.method_10092(posLong);
        class_1937 level = player.method_37908();
        class_2680 clickedState = level.method_8320(pos);
        // En puertas se usa siempre la mitad inferior.
        if (clickedState.method_26204() instanceof ControlledDoorBlock
                && clickedState.method_28498(ControlledDoorBlock.HALF)
                && clickedState.method_11654(ControlledDoorBlock.HALF) == class_2756.field_12609) {
            class_2338 lowerPos = pos.method_10074();
            class_2680 lowerState = level.method_8320(lowerPos);
            // The target moves only if a controlled door block is also at that position; otherwise
            // the clicked half is used.
            if (lowerState.method_26204() instanceof ControlledDoorBlock) {
                pos = lowerPos;
            }
        }
        class_2586 be = level.method_8321(pos);
        if (be instanceof LightBlockEntity light) {
            LightBlockEntity target = light;
            // A light that copies from another is redirected to the root found by findRoot, so the
            // assignment lands on the root. A missing root, or a root that is not a light, leaves
            // the clicked light as the target.
            if (light.getCopySource() != null && level instanceof class_3218 serverLevel) {
                class_2338 root = LightBlockEntity.findRoot(serverLevel, pos);
                if (root != null) {
                    class_2586 rootBe = serverLevel.method_8321(root);
                    if (rootBe instanceof LightBlockEntity rootLight) {
                        target = rootLight;
                    }
                }
            }
            target.setStationAndGroup(stationId, groupId);
            // Light styles are clamped to 0..2, so 5 becomes 2 and -1 becomes 0, and then applied
            // to the connected lights through the target.
            int clampedStyle = Math.max(0, Math.min(2, style));
            target.applyStyleToConnected(level, clampedStyle);
            player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.metro_customizer.assigned_light", stationId, groupId)));
        } else if (be instanceof RedstoneBlockEntity) {
            ((RedstoneBlockEntity) be).setStationAndGroup(stationId, groupId);
            player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.metro_customizer.assigned_redstone", stationId, groupId)));
        } else if (be instanceof ControlledDoorBlockEntity) {
            // Door styles are clamped to 0..1.
            int clampedStyle = Math.max(0, Math.min(1, style));
            ControlledDoorBlockEntity.DoorMode mode = ControlledDoorBlockEntity.DoorMode.byId(doorMode);
            ControlledDoorBlockEntity door = (ControlledDoorBlockEntity) be;
            // Card-mode doors get an empty station and group. Other modes need the group to exist,
            // or the player is told and nothing changes.
            if (mode == ControlledDoorBlockEntity.DoorMode.CARD) {
                door.setStationAndGroup("", "");
            } else {
                if (!hasGroup(stationId, groupId)) {
                    player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.command.group_not_found", stationId, groupId)));
                    return;
                }
                door.setStationAndGroup(stationId, groupId);
            }
            // Settings reach the connected doors only after the station and group have been set.
            door.applySettingsToConnected(level, clampedStyle, mode);
            player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.metro_customizer.assigned_door", stationId, groupId)));
        } else if (be instanceof OperatorButtonBlockEntity) {
            ((OperatorButtonBlockEntity) be).setStationAndGroup(stationId, groupId);
            // Buttons reuse the redstone message key. Lights, redstone blocks and buttons are
            // assigned without checking that the group exists.
            player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.metro_customizer.assigned_redstone", stationId, groupId)));
        } else {
            // Any other block entity, or none, gets the not-compatible message.
            player.method_43496(MetroText.prefixed(class_2561.method_43471("message.metromadrid.metro_customizer.not_compatible")));
        }
    }

    /**
     * Une dos bloques raíz para compartir el mismo grupo/estación y recalcular copias.
     */
    public static void mergeRoots(class_3222 player, long keepPosLong, long mergePosLong) {
        // Fusiona raíces de luces.
        if (player == null) {
            return;
        }
        class_3218 level = player.method_51469();
        class_2338 keepPos = class_2338.method_10092(keepPosLong);
        class_2338 mergePos = class_2338.method_10092(mergePosLong);
        class_2586 keepBe = level.method_8321(keepPos);
        class_2586 mergeBe = level.method_8321(mergePos);
        // Both positions must hold light block entities, and the kept one must carry a station and
        // a group, which are then spread to the merged side.
        if (!(keepBe instanceof LightBlockEntity) || !(mergeBe instanceof LightBlockEntity)) {
            return;
        }

        LightBlockEntity keep = (LightBlockEntity) keepBe;
        LightBlockEntity merge = (LightBlockEntity) mergeBe;
        if (keep.getStationId().isEmpty() || keep.getGroupId().isEmpty()) {
            return;
        }

        String station = keep.getStationId();
        String group = keep.getGroupId();
        // Breadth-first walk from mergePos over face-adjacent light block entities. keepPos is
        // never entered, and parent records the light each one copies from, with mergePos hanging
        // off keepPos.
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        queue.add(mergePos);
        visited.add(mergePos);
        Map<class_2338, class_2338> parent = new HashMap<>();
        parent.put(mergePos, keepPos);

        // Recorrido en anchura por las luces conectadas, colgando cada una de su predecesora.
        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            // The cast holds because only positions with a light block entity are queued: mergePos
            // was checked above, and each neighbour is checked below.
            LightBlockEntity currentBe = (LightBlockEntity) level.method_8321(current);
            class_2338 parentPos = parent.get(current);
            // Depth is 1 under a light with no copy source, else the parent's depth plus one.
            // Breadth-first order updates a parent before its children. For example, a root keep
            // gives merge depth 1 and merge's neighbour depth 2.
            int depth = 1;
            if (parentPos != null) {
                class_2586 parentBe = level.method_8321(parentPos);
                if (parentBe instanceof LightBlockEntity) {
                    LightBlockEntity parentLight = (LightBlockEntity) parentBe;
                    depth = parentLight.getCopySource() == null ? 1 : parentLight.getCopyDepth() + 1;
                }
            }
            currentBe.setStationFromNeighbor(station, group, parentPos, depth);

            // Every connected light is taken over, whatever station or group it had before.
            for (class_2350 dir : class_2350.values()) {
                class_2338 neighbor = current.method_10093(dir);
                if (visited.contains(neighbor) || neighbor.equals(keepPos)) {
                    continue;
                }
                class_2586 be = level.method_8321(neighbor);
                if (!(be instanceof LightBlockEntity)) {
                    continue;
                }
                visited.add(neighbor);
                parent.put(neighbor, current);
                queue.add(neighbor);
            }
        }

        // The message always names the kept station and group.
        player.method_43496(MetroText.prefixed(class_2561.method_43469("message.metromadrid.metro_customizer.assigned_light", station, group)));
    }

    // ===== Alertas del sistema =====
    /**
     * Devuelve una copia de las alertas actuales.
     */
    public static List<SystemAlert> getAlerts() {
        // A copy of the list; the alert objects inside are shared.
        return new ArrayList<>(alerts);
    }

    /**
     * Añade una alerta evitando duplicados por proximidad y motivo.
     */
    public static boolean addAlert(String user, String reason, String dimension, int x, int y, int z) {
        if (reason == null || reason.isBlank()) {
            return false;
        }
        String normalized = normalizeReason(reason);
        long now = System.currentTimeMillis();
        // An alert counts as a duplicate if it is in the same dimension, within 5 blocks (dist2 ≤
        // 25, so dx=3, dy=4, dz=0 still counts) and has a similar reason. A duplicate is dropped
        // and false is returned.
        for (SystemAlert alert : alerts) {
            if (!alert.getDimension().equals(dimension)) continue;
            int dx = alert.getX() - x;
            int dy = alert.getY() - y;
            int dz = alert.getZ() - z;
            int dist2 = dx * dx + dy * dy + dz * dz;
            if (dist2 > 25) continue;
            if (similarReason(normalized, normalizeReason(alert.getReason()))) {
                return false;
            }
        }
        // New random id and the current time.
        String id = UUID.randomUUID().toString();
        alerts.add(new SystemAlert(id, user, reason, dimension, x, y, z, now));
        saveToDisk();
        return true;
    }

    /**
     * Elimina una alerta por su identificador.
     */
    public static void removeAlert(String id) {
        // Saves even when no alert has the id.
        alerts.removeIf(a -> a.getId().equals(id));
        saveToDisk();
    }

    private static String normalizeReason(String reason) {
        // Lower-cases and turns each run of characters outside a-z and 0-9 into one space, so "Luz
        // ROTA!!" becomes "luz rota". Accented letters also split words: "estación" becomes
        // "estaci n".
        return reason == null ? "" : reason.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }

    /**
     * Equal strings match; otherwise the word sets are compared by Jaccard index, shared over
     * distinct, and need at least 0.7. "luz rota anden" against "luz rota" shares 2 of 3 words
     * (0.67) and does not match. "luz rota en anden" against "luz rota anden" gives 3/4 = 0.75 and
     * matches.
     */
    private static boolean similarReason(String a, String b) {
        // Empty reasons never match, so a reason with no letters or digits is never treated as a
        // duplicate.
        if (a.isEmpty() || b.isEmpty()) return false;
        if (a.equals(b)) return true;
        Set<String> sa = new HashSet<>(List.of(a.split("\\s+")));
        Set<String> sb = new HashSet<>(List.of(b.split("\\s+")));
        if (sa.isEmpty() || sb.isEmpty()) return false;
        Set<String> inter = new HashSet<>(sa);
        inter.retainAll(sb);
        Set<String> uni = new HashSet<>(sa);
        uni.addAll(sb);
        double jaccard = (double) inter.size() / (double) uni.size();
        return jaccard >= 0.7;
    }

    // ===== Logs =====
    /**
     * Añade una entrada limitando el histórico a 500 registros.
     */
    public static void addLog(String user, String action, String detail) {
        // A null or blank user becomes "unknown", and a null action or detail becomes "".
        if (user == null || user.isBlank()) {
            user = "unknown";
        }
        if (action == null) {
            action = "";
        }
        if (detail == null) {
            detail = "";
        }
        actionLogs.add(new ActionLog(UUID.randomUUID().toString(), System.currentTimeMillis(), user, action, detail));
        // For example, at 501 entries the oldest is dropped by copying the last 500 into a new
        // list.
        if (actionLogs.size() > 500) {
            actionLogs = new ArrayList<>(actionLogs.subList(actionLogs.size() - 500, actionLogs.size()));
        }
        saveToDisk();
    }

    /**
     * Devuelve una copia de los logs actuales.
     */
    public static List<ActionLog> getLogs() {
        // A copy of the list; the entries inside are shared.
        return new ArrayList<>(actionLogs);
    }

    // ===== Timers =====
    /**
     * Devuelve una copia de las programaciones existentes.
     */
    public static List<ScheduleEntry> getSchedules() {
        // A copy of the list; the entries inside are shared, so setNextRun on one changes the
        // stored timer.
        return new ArrayList<>(schedules);
    }

    /**
     * Añade una programación y calcula la próxima ejecución.
     */
    public static String addSchedule(ScheduleEntry entry) {
        if (entry == null) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        // Rebuilt with a new random id and a computed nextRun, so any id or nextRun on the given
        // entry is ignored; the new id is returned.
        entry = new ScheduleEntry(id, entry.getMode(), entry.getIntervalMinutes(), entry.getHour(), entry.getMinute(),
                entry.getScope(), entry.getStationId(), entry.getGroupId(), entry.getAction(), entry.getIntensity(),
                computeNextRun(entry));
        schedules.add(entry);
        saveToDisk();
        return id;
    }

    /**
     * Elimina una programación por su identificador.
     */
    public static void removeSchedule(String id) {
        // Saves even when no schedule has the id.
        schedules.removeIf(s -> s.getId().equals(id));
        saveToDisk();
    }

    /**
     * Interval mode gives now plus at least one minute: intervalMinutes 0 or -5 gives now+60 000
     * ms, and 15 gives now+900 000. Any other mode is a daily time in the system zone. Asked at
     * 09:00 for 08:30, it gives 08:30 tomorrow, and at exactly 08:30:00 also tomorrow, because the
     * target must fall strictly after now.
     */
    private static long computeNextRun(ScheduleEntry entry) {
        long now = System.currentTimeMillis();
        if ("interval".equalsIgnoreCase(entry.getMode())) {
            long mins = Math.max(1, entry.getIntervalMinutes());
            return now + mins * 60_000L;
        }
        LocalDateTime nowDt = LocalDateTime.now();
        LocalDateTime target = nowDt.withHour(entry.getHour()).withMinute(entry.getMinute()).withSecond(0).withNano(0);
        if (!target.isAfter(nowDt)) {
            target = target.plusDays(1);
        }
        return target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static void startScheduler() {
        // Only one timer exists at a time; a second call while it runs does nothing.
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First run 5 s after start, then every 5 s. The task only queues tickSchedules on the
        // server thread, and catching exceptions keeps the repeating task alive.
        scheduler.scheduleAtFixedRate(() -> {
            try {
                currentServer.execute(GroupManager::tickSchedules);
            } catch (Exception e) {
                System.err.println("[MetroMadrid] Error en scheduler: " + e.getMessage());
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    private static void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow also drops a pending delayed save. The field is cleared so the next init
            // can start a new timer.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private static void tickSchedules() {
        if (currentServer == null) return;
        long now = System.currentTimeMillis();
        List<ScheduleEntry> due = new ArrayList<>();
        // Due entries are collected first, so the schedule list is not changed while it is being
        // scanned.
        for (ScheduleEntry s : schedules) {
            if (s.getNextRun() <= now) {
                due.add(s);
            }
        }
        if (due.isEmpty()) return;
        // Each due entry gets its next time before its action runs, and the save stores those
        // times, so the next tick does not fire it again.
        for (ScheduleEntry s : due) {
            s.setNextRun(computeNextRun(s));
        }
        saveToDisk();
        // Las acciones se ejecutan en el hilo del servidor.
        for (ScheduleEntry s : due) {
            // The check above runs on the server thread every 5 s and the group changes are queued
            // after it with execute, so a due schedule can fire up to about 5 s after its nextRun.
            currentServer.execute(() -> applySchedule(s));
        }
    }

    private static void applySchedule(ScheduleEntry entry) {
        // A null action becomes "on". The scope chooses the path: "all" covers every station,
        // "station" one station and "group" a comma list of groups, while any other scope does
        // nothing. The entry's intensity is not used here.
        String action = entry.getAction() == null ? "on" : entry.getAction().toLowerCase();
        switch (entry.getScope()) {
            case "all" -> {
                // Joins every station key into the comma form that applyActionToStations splits
                // again, and stations in maintenance are skipped inside. It is logged once,
                // whatever happened.
                applyActionToStations(String.join(",", stations.keySet()), action);
                addLog("timer", "schedule_all", action);
            }
            case "station" -> {
                // Logged only when the station could be acted on.
                if (applyActionToStationInternal(entry.getStationId(), action)) {
                    addLog("timer", "schedule_station", entry.getStationId() + " -> " + action);
                }
            }
            case "group" -> {
                String station = entry.getStationId();
                String group = entry.getGroupId();
                if (station == null || station.isBlank() || group == null || group.isBlank()) return;
                // A station in maintenance is skipped. Unknown groups are skipped, and each
                // matched group is logged on its own.
                if (isStationInMaintenance(station)) return;
                List<String> groups = List.of(group.split("\\s*,\\s*"));
                for (String g : groups) {
                    GroupData data = getGroup(station, g);
                    if (data == null) continue;
                    applyActionToGroup(station.toUpperCase(), g.toUpperCase(), data, action);
                    addLog("timer", "schedule_group", station + "/" + g + " -> " + action);
                }
            }
            default -> {
            }
        }
    }

    private static void applyActionToStations(String stationList, String action) {
        // Splits a comma list of station ids, skips blank parts and ignores each result.
        if (stationList == null || stationList.isBlank()) return;
        for (String station : stationList.split("\\s*,\\s*")) {
            if (station.isBlank()) continue;
            applyActionToStationInternal(station, action);
        }
    }

    /**
     * Ids are upper-cased. Returns false for blank ids, stations in maintenance or stations with
     * no groups; otherwise it returns true after passing every group on, even for an unknown
     * action.
     */
    private static boolean applyActionToStationInternal(String stationId, String action) {
        if (stationId == null || stationId.isBlank()) return false;
        String key = stationId.toUpperCase();
        if (isStationInMaintenance(key)) return false;
        Map<String, GroupData> stationGroups = stations.get(key);
        if (stationGroups == null || stationGroups.isEmpty()) return false;
        String act = action == null ? "on" : action.toLowerCase();
        for (Map.Entry<String, GroupData> entry : stationGroups.entrySet()) {
            applyActionToGroup(key, entry.getKey(), entry.getValue(), act);
        }
        return true;
    }

    private static void applyActionToGroup(String stationId, String groupId, GroupData data, String action) {
        // "on" and "off" keep the stored intensity and "toggle" flips the on state; any other
        // action changes nothing. Each updateGroup asks for a save, and the 750 ms window in
        // saveToDisk merges them.
        switch (action) {
            case "on" -> updateGroup(stationId, groupId, true, data.getIntensity());
            case "off" -> updateGroup(stationId, groupId, false, data.getIntensity());
            case "toggle" -> updateGroup(stationId, groupId, !data.isOn(), data.getIntensity());
            default -> {
            }
        }
    }

    public static int clampLightIntensity(int intensity) {
        // For example, -3 becomes 0 and 20 stays 20.
        return Math.max(0, Math.min(MAX_LIGHT_INTENSITY, intensity));
    }

    /**
     * Clamps the stored intensity of each light group and skips null stations and groups; a null
     * stations map is replaced by an empty one.
     */
    private static void normalizeLoadedData() {
        if (stations == null) {
            stations = new HashMap<>();
            return;
        }
        stations.values().forEach(groups -> {
            if (groups == null) {
                return;
            }
            groups.values().forEach(data -> {
                if (data == null) {
                    return;
                }
                if ("light".equalsIgnoreCase(data.getType())) {
                    data.setIntensity(clampLightIntensity(data.getIntensity()));
                }
            });
        });
    }

    public static boolean setLightRootStyle(class_3218 level, class_2338 clickedPos, int style) {
        // Reaplica el estilo visual a todas las luces conectadas a la raíz.
        if (level == null || clickedPos == null) {
            // Returns false when the level or position is null, no root is found, or the root is
            // not a light; otherwise it returns what applyStyleToConnected returns. The style is
            // passed on without clamping.
            return false;
        }
        class_2338 root = LightBlockEntity.findRoot(level, clickedPos);
        if (root == null) {
            return false;
        }
        class_2586 rootBe = level.method_8321(root);
        if (!(rootBe instanceof LightBlockEntity)) {
            return false;
        }
        return ((LightBlockEntity) rootBe).applyStyleToConnected(level, style);
    }

    public static boolean runScheduleById(String id, String userLabel) {
        // Runs at once without touching nextRun and logs "schedule_test" with the id under
        // userLabel or "system"; false if no schedule has the id.
        if (id == null) return false;
        ScheduleEntry found = schedules.stream().filter(s -> id.equals(s.getId())).findFirst().orElse(null);
        if (found == null) return false;
        applySchedule(found);
        addLog(userLabel != null ? userLabel : "system", "schedule_test", id);
        return true;
    }

    public static void runScheduleInline(ScheduleEntry entry, String userLabel) {
        if (entry == null) return;
        // Runs a schedule that is not stored: a copy with a null id and nextRun 0 is applied and
        // never added to schedules.
        ScheduleEntry copy = new ScheduleEntry(null, entry.getMode(), entry.getIntervalMinutes(), entry.getHour(),
                entry.getMinute(), entry.getScope(), entry.getStationId(), entry.getGroupId(), entry.getAction(),
                entry.getIntensity(), 0);
        applySchedule(copy);
        addLog(userLabel != null ? userLabel : "system", "schedule_test_inline", copy.getScope() + ":" + copy.getAction());
    }

    // ===== Credenciales panel =====
    private static void loadCredentials() {
        if (credentialsPath == null) return;
        // Si no existe el fichero, se crea con un admin por defecto.
        if (!Files.exists(credentialsPath)) {
            // A missing file is written with a single user entry, and the map is then filled from
            // whatever file is read.
            try {
                Files.createDirectories(credentialsPath.getParent());
                String defaultCreds = "{\n  \"users\": [\n    { \"username\": \"admin\", \"password\": \"CHANGE_ME\" }\n  ]\n}";
                Files.writeString(credentialsPath, defaultCreds);
            } catch (IOException e) {
                System.err.println("[MetroMadrid] No se pudo crear panel_credentials.json: " + e.getMessage());
            }
        }
        try (BufferedReader reader = Files.newBufferedReader(credentialsPath)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                return;
            }
            // A root that is not an object, or has no users array, leaves the previous map
            // untouched; otherwise the map is cleared and refilled.
            JsonArray users = root.getAsJsonObject().getAsJsonArray("users");
            if (users == null) {
                return;
            }
            panelCredentials.clear();
            users.forEach(el -> {
                if (el.isJsonObject()) {
                    JsonObject obj = el.getAsJsonObject();
                    // Entries lacking a username or password are skipped, and a repeated username
                    // keeps its last password.
                    String user = obj.has("username") ? obj.get("username").getAsString() : null;
                    String pass = obj.has("password") ? obj.get("password").getAsString() : null;
                    if (user != null && pass != null) {
                        panelCredentials.put(user, pass);
                    }
                }
            });
        } catch (Exception e) {
            System.err.println("[MetroMadrid] Error leyendo panel_credentials.json: " + e.getMessage());
        }
    }

    private static void loadLineDefinitions() {
        // Cleared first, so a failed read never mixes with old definitions.
        lineDefinitions.clear();
        if (lineDefinitionsPath == null) {
            return;
        }
        if (!Files.exists(lineDefinitionsPath)) {
            // A missing file is written with the default lines as a JSON array.
            try {
                Files.createDirectories(lineDefinitionsPath.getParent());
                Files.writeString(lineDefinitionsPath, GSON.toJson(defaultLineDefinitions()));
            } catch (IOException e) {
                System.err.println("[MetroMadrid] No se pudo crear metro_lines.json: " + e.getMessage());
            }
        }
        try (BufferedReader reader = Files.newBufferedReader(lineDefinitionsPath)) {
            Type type = new TypeToken<List<MetroLineDefinition>>() {}.getType();
            List<MetroLineDefinition> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                for (MetroLineDefinition definition : loaded) {
                    // An entry needs a non-blank id, a non-blank name after trimming, and a colour
                    // of "#" plus six hex digits once normalize has added the "#". So "30a3dc"
                    // passes as "#30a3dc", but "#fff" is dropped. A later entry with the same
                    // normalized id replaces an earlier one.
                    if (definition == null || definition.getId().isBlank()) {
                        continue;
                    }
                    definition.normalize();
                    if (definition.getName().isBlank() || !definition.getColor().matches("#[0-9a-fA-F]{6}")) {
                        continue;
                    }
                    lineDefinitions.put(normalizeLineKey(definition.getId()), definition);
                }
            }
            // If no entry survives, the defaults are used in memory and the file is left as it is.
            if (lineDefinitions.isEmpty()) {
                for (MetroLineDefinition definition : defaultLineDefinitions()) {
                    lineDefinitions.put(normalizeLineKey(definition.getId()), definition);
                }
            }
            System.out.println("[MetroMadrid] L\u00edneas cargadas: " + lineDefinitions.size());
        } catch (Exception e) {
            // On a read or parse error the defaults are added over any entries already put.
            System.err.println("[MetroMadrid] Error leyendo metro_lines.json: " + e.getMessage());
            for (MetroLineDefinition definition : defaultLineDefinitions()) {
                lineDefinitions.put(normalizeLineKey(definition.getId()), definition);
            }
        }
    }

    private static String normalizeLineKey(String value) {
        // Trims, upper-cases and drops each character outside A-Z and 0-9, so "ml-1" becomes
        // "ML1"; null gives "".
        return value == null ? "" : value.trim().toUpperCase().replaceAll("[^A-Z0-9]+", "");
    }

    private static List<MetroLineDefinition> defaultLineDefinitions() {
        // The List.of result is immutable. It seeds a new file and serves as the fallback when
        // reading fails or yields nothing.
        return List.of(
                new MetroLineDefinition("L1", "L\u00ednea 1", "#30A3DC"),
                new MetroLineDefinition("L2", "L\u00ednea 2", "#CD031D"),
                new MetroLineDefinition("L3", "L\u00ednea 3", "#FFE114"),
                new MetroLineDefinition("L4", "L\u00ednea 4", "#944248"),
                new MetroLineDefinition("L5", "L\u00ednea 5", "#96BF0D"),
                new MetroLineDefinition("L6", "L\u00ednea 6", "#A0A5A7"),
                new MetroLineDefinition("L7", "L\u00ednea 7", "#FAA64A"),
                new MetroLineDefinition("L8", "L\u00ednea 8", "#F27CA2"),
                new MetroLineDefinition("L9", "L\u00ednea 9", "#A93094"),
                new MetroLineDefinition("L10", "L\u00ednea 10", "#084594"),
                new MetroLineDefinition("L11", "L\u00ednea 11", "#008B43"),
                new MetroLineDefinition("L12", "L\u00ednea 12", "#A49A00"),
                new MetroLineDefinition("R", "Ramal", "#0E4A97"),
                new MetroLineDefinition("ML1", "Metro Ligero 1", "#0066FF"),
                new MetroLineDefinition("ML2", "Metro Ligero 2", "#892CA0"),
                new MetroLineDefinition("ML3", "Metro Ligero 3", "#FF0000")
        );
    }

    /**
     * One line as stored in metro_lines.json. Gson fills the fields through the no-arg
     * constructor, so JSON can set them to null, and the getters turn null back into "" or the
     * default colour.
     */
    public static class MetroLineDefinition {
        private String id = "";
        private String name = "";
        /**
         * Colour used when a definition gives none or a null one.
         */
        private String color = "#ffd159";

        public MetroLineDefinition() {
        }

        public MetroLineDefinition(String id, String name, String color) {
            this.id = id;
            this.name = name;
            this.color = color;
            // Trims the fields and adds a missing "#" at once, like loaded definitions.
            normalize();
        }

        public String getId() {
            return id != null ? id : "";
        }

        public String getName() {
            return name != null ? name : "";
        }

        public String getColor() {
            return color != null ? color : "#ffd159";
        }

        /**
         * Trims all three fields and adds a missing "#", so " 30A3DC " becomes "#30A3DC"; null
         * fields become "" or the default colour. GroupManager can call this private method
         * because the class is nested in it.
         */
        private void normalize() {
            id = id != null ? id.trim() : "";
            name = name != null ? name.trim() : "";
            color = color != null ? color.trim() : "#ffd159";
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
        }
    }
}
