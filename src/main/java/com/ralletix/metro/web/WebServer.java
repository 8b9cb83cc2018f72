/*
 * Runs the JDK's built-in HTTP server behind the control panel: one static page, plus JSON
 * endpoints that read and change station groups, links, alerts, schedules, maintenance and
 * balances through GroupManager, FareManager, EuroManager and RoleplayManager. A request passes
 * through its handler in a fixed order: an authorization gate, readiness and method checks, body
 * parsing with the typed getters, one manager call, a log entry for most writes, and a reply
 * through respondJson or respondError. Panel endpoints use tokens issued by handleLogin and
 * checked by ensureAuthorized. Those tokens live in four concurrent stores that login, logout,
 * expiry and session change keep in step. The /api/roleplay endpoints, except the euros panel,
 * check a header key through FareManager instead. start must run before any request is served, and
 * later calls return early while the server exists.
 */
package com.ralletix.metro.web;

import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.group.ScheduleEntry;
import com.ralletix.metro.group.StationMetadata.StationLine;
import com.ralletix.metro.roleplay.EuroManager;
import com.ralletix.metro.roleplay.RoleplayManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in static
 * fields shared by every handler thread.
 */
public final class WebServer {

    /**
     * One Gson instance both parses request bodies and writes replies. Gson is thread-safe, so the
     * pooled handler threads can share it. Pretty printing adds whitespace to every response, and
     * that whitespace is counted in the length sent with the headers.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Tokens accepted right now. A token works only while it is in this set and in the three maps
     * below, and every removal path clears all four so they stay in step.
     */
    private static final Set<String> ACTIVE_TOKENS = ConcurrentHashMap.newKeySet();
    /**
     * Username bound at login. getAuthUser reads it for the log entries that mutating handlers
     * write.
     */
    private static final Map<String, String> TOKEN_USER = new ConcurrentHashMap<>();
    /**
     * Session id that GroupManager.getSessionId returned at login. ensureAuthorized drops the
     * token once the current id differs from this one.
     */
    private static final Map<String, String> TOKEN_SESSION = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last accepted request for each token. It is refreshed on every
     * success, so the timeout below counts from inactivity, not from login.
     */
    private static final Map<String, Long> TOKEN_LAST_SEEN = new ConcurrentHashMap<>();
    /**
     * 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms. The long literals keep the whole product in
     * long arithmetic.
     */
    private static final long TOKEN_TTL_MS = 12L * 60L * 60L * 1000L;

    /**
     * Read once when the class initializes, so edits to the resource only show after the class is
     * loaded again. Every GET to the root context returns this same string.
     */
    private static final String DASHBOARD_HTML = loadDashboardHtml();

    /**
     * Parsed panel layout that getLayoutConfig reuses for up to 5000 ms after layoutCacheTime. It
     * stays null until the first layout request.
     */
    private static Map<String, Object> layoutCache = null;
    private static long layoutCacheTime = 0;

    /**
     * Becomes non-null once HttpServer.create succeeds, and start uses it as its run-once guard.
     */
    private static HttpServer SERVER;

    private WebServer() {
    }

    public static void start() {
        // A second call does nothing, so the port is not bound twice.
        if (SERVER != null) {
            return;
        }
        try {
            // Boolean.getBoolean reads a JVM system property and is true only when it equals
            // "true", ignoring case. In every other case the panel listens on loopback only.
            final String bindHost = Boolean.getBoolean("metromadrid.web.public") ? "0.0.0.0" : "127.0.0.1";
            // Backlog 0 asks for the system default queue length. If the port is taken, create
            // throws IOException before SERVER is assigned, so SERVER stays null and a later start
            // can try again.
            SERVER = HttpServer.create(new InetSocketAddress(bindHost, 3000), 0);
            // HttpServer picks the context with the longest matching path prefix. Every path not
            // claimed by an /api context below therefore gets the dashboard page, not just "/"
            // itself.
            SERVER.createContext("/", new StaticHandler(DASHBOARD_HTML, "text/html; charset=utf-8"));
            SERVER.createContext("/api/login", WebServer::handleLogin);
            SERVER.createContext("/api/logout", WebServer::handleLogout);
            SERVER.createContext("/api/groups", WebServer::handleGroups);
            SERVER.createContext("/api/blocks", WebServer::handleBlocks);
            SERVER.createContext("/api/stationMetadata", WebServer::handleStationMetadata);
            SERVER.createContext("/api/lines", WebServer::handleLines);
            SERVER.createContext("/api/updateGroup", WebServer::handleUpdateGroup);
            SERVER.createContext("/api/summary", WebServer::handleSummary);
            SERVER.createContext("/api/stationAction", WebServer::handleStationAction);
            SERVER.createContext("/api/setStationPosition", WebServer::handleSetStationPosition);
            SERVER.createContext("/api/setStationLine", WebServer::handleSetStationLine);
            SERVER.createContext("/api/addStationLink", WebServer::handleAddStationLink);
            SERVER.createContext("/api/removeStationLink", WebServer::handleRemoveStationLink);
            SERVER.createContext("/api/alerts", WebServer::handleAlerts);
            SERVER.createContext("/api/resolveAlert", WebServer::handleResolveAlert);
            SERVER.createContext("/api/logs", WebServer::handleLogs);
            SERVER.createContext("/api/schedules", WebServer::handleSchedules);
            SERVER.createContext("/api/testSchedule", WebServer::handleTestSchedule);
            SERVER.createContext("/api/layout", WebServer::handleLayout);
            SERVER.createContext("/api/setMaintenance", WebServer::handleSetMaintenance);
            SERVER.createContext("/api/diagnostics", WebServer::handleDiagnostics);
            SERVER.createContext("/api/status", WebServer::handleStatus);
            SERVER.createContext("/api/roleplay/tickets", WebServer::handleRoleplayTickets);
            // Longest-prefix matching sends /api/roleplay/tickets/add and /set to their own
            // handlers rather than to the tickets handler registered just above.
            SERVER.createContext("/api/roleplay/tickets/add", WebServer::handleRoleplayTicketsAdd);
            SERVER.createContext("/api/roleplay/tickets/set", WebServer::handleRoleplayTicketsSet);
            SERVER.createContext("/api/roleplay/euros", WebServer::handleRoleplayEuros);
            SERVER.createContext("/api/roleplay/euros/add", WebServer::handleRoleplayEurosAdd);
            SERVER.createContext("/api/roleplay/tasks", WebServer::handleRoleplayTasks);
            SERVER.createContext("/api/roleplay/euros/panel", WebServer::handleRoleplayEurosPanel);
            // A cached pool runs each exchange on its own thread, so handlers can run at the same
            // time. The token stores are concurrent collections for that reason.
            SERVER.setExecutor(Executors.newCachedThreadPool());
            SERVER.start();
            // The message names localhost even when the property has bound the server to all
            // interfaces.
            System.out.println("[MetroMadrid] Panel web disponible en http://localhost:3000");
        } catch (IOException e) {
            // A failure is only printed. The caller gets no exception and the panel simply stays
            // down.
            System.err.println("[MetroMadrid] No se pudo iniciar el servidor web: " + e.getMessage());
        }
    }

    /**
     * The page is looked up from the classpath root. A missing resource or a read error yields a
     * small placeholder page instead of an exception, so class initialization does not fail at
     * this point.
     */
    private static String loadDashboardHtml() {
        // Lee el HTML desde archivo recurso
        try (InputStream is = WebServer.class.getResourceAsStream("/web/panel.html")) {
            if (is == null) {
                return "<html><body><h1>Panel no disponible</h1></body></html>";
            }
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "<html><body><h1>Error cargando panel</h1></body></html>";
        }
    }

    private static void handleLogin(HttpExchange exchange) throws IOException {
        // Login checks the method before anything else because it needs no token, unlike the panel
        // handlers that start with ensureAuthorized.
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Recibe usuario y contraseña, responde token si son correctos
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        // getRawString trims both values, so spaces around the stored password can never match,
        // and a non-string username or password becomes null.
        String user = getRawString(payload.get("username"));
        String pass = getRawString(payload.get("password"));
        Map<String, String> creds = GroupManager.panelCredentials;
        String session = GroupManager.getSessionId();
        // The session check runs before the credentials are compared. While no world is loaded,
        // every attempt gets 503, even one with a wrong password.
        if (session == null) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        // A null password fails equals and falls through to 401.
        if (creds != null && creds.containsKey(user) && creds.get(user).equals(pass)) {
            // A random UUID becomes the token. It goes into all four stores at once, and the
            // current time starts its inactivity window.
            String token = UUID.randomUUID().toString();
            ACTIVE_TOKENS.add(token);
            TOKEN_USER.put(token, user);
            TOKEN_SESSION.put(token, session);
            TOKEN_LAST_SEEN.put(token, System.currentTimeMillis());
            GroupManager.addLog(user, "login", "Acceso al panel");
            respondJson(exchange, Map.of("ok", true, "token", token, "user", user));
        } else {
            respondError(exchange, 401, "Credenciales incorrectas");
        }
    }

    private static void handleLogout(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Invalida el token de sesión
        String token = getAuthToken(exchange);
        // Logout replies {"ok":true} even when the header is missing or the token is unknown,
        // since removing absent keys changes nothing.
        if (token != null) {
            ACTIVE_TOKENS.remove(token);
            TOKEN_USER.remove(token);
            TOKEN_SESSION.remove(token);
            TOKEN_LAST_SEEN.remove(token);
        }
        respondJson(exchange, Map.of("ok", true));
    }

    /**
     * The only /api endpoint here that checks neither a token nor a roleplay key. It reports the
     * world state and the server clock.
     */
    private static void handleStatus(HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        long now = System.currentTimeMillis();
        boolean worldLoaded = GroupManager.isWorldLoaded();
        respondJson(exchange, Map.of("worldLoaded", worldLoaded, "serverTime", now));
    }

    private static void handleGroups(HttpExchange exchange) throws IOException {
        // Devuelve todas las estaciones con sus grupos
        if (!ensureAuthorized(exchange)) {
            return;
        }
        // Authorization runs before this method check, so a request without a valid token gets 401
        // even when its method is wrong. The same order holds in every handler except login,
        // logout and status.
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Serialized inline with the same steps as respondJson. Unlike most read endpoints there
        // is no world-loaded check, so the reply is whatever GroupManager.getStations yields.
        byte[] json = GSON.toJson(GroupManager.getStations()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    private static void handleBlocks(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Same inline response path as handleGroups, over the BlockTracker snapshots that
        // handleSummary also counts.
        byte[] json = GSON.toJson(BlockTracker.getBlocks()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    private static void handleStationMetadata(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        // Readiness is checked before the method, so a wrong method while no world is loaded gets
        // 503 rather than 405.
        if (!GroupManager.isWorldLoaded()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        respondJson(exchange, GroupManager.getStationMetadataSnapshot());
    }

    private static void handleLines(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!GroupManager.isWorldLoaded()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Only the values of the definitions map are sent, so the reply is a JSON array and the
        // map keys are dropped.
        respondJson(exchange, GroupManager.getLineDefinitionsSnapshot().values());
    }

    private static void handleSummary(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!GroupManager.isWorldLoaded()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Map<String, GroupData>> stations = GroupManager.getStations();
        int stationCount = stations.size();
        int groupsTotal = 0;
        int lightsTotal = 0;
        int lightsOn = 0;
        int redstoneTotal = 0;
        int redstoneOn = 0;
        int doorTotal = 0;
        int doorOn = 0;
        int buttonTotal = 0;
        int buttonOn = 0;

        // Each group counts once in groups, and type matching ignores case. A type other than
        // light, redstone or door adds only to that total. Example: groups of type LIGHT (on),
        // door (off) and sign give groups 3, lightsTotal 1, lightsOn 1, doorTotal 1, doorOn 0.
        for (Map<String, GroupData> groups : stations.values()) {
            for (GroupData data : groups.values()) {
                groupsTotal++;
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
        }

        // Buttons are not groups. They are counted from the tracked block snapshots, filtered by
        // blockType.
        for (BlockTracker.BlockSnapshot block : BlockTracker.getBlocks()) {
            if (!"button".equalsIgnoreCase(block.blockType())) {
                continue;
            }
            buttonTotal++;
            if (block.on()) {
                buttonOn++;
            }
        }

        // A HashMap is used because the twelve entries exceed the ten key-value pairs that Map.of
        // accepts.
        Map<String, Object> summary = new HashMap<>();
        summary.put("stations", stationCount);
        summary.put("groups", groupsTotal);
        summary.put("lightsTotal", lightsTotal);
        summary.put("lightsOn", lightsOn);
        summary.put("redstoneTotal", redstoneTotal);
        summary.put("redstoneOn", redstoneOn);
        summary.put("doorTotal", doorTotal);
        summary.put("doorOn", doorOn);
        summary.put("buttonTotal", buttonTotal);
        summary.put("buttonOn", buttonOn);
        // recentUpdate and serverTime carry the same clock reading.
        long now = System.currentTimeMillis();
        summary.put("recentUpdate", now);
        summary.put("serverTime", now);
        respondJson(exchange, summary);
    }

    private static void handleStationAction(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        // The user is looked up after authorization, so it is normally present. The "system"
        // fallback below covers a null.
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Acción masiva sobre una estación
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        // getString upper-cases the id, so "abc" and "ABC" name the same station. The action is
        // only trimmed and keeps its case when passed to applyStationAction.
        String station = getString(payload.get("stationId"));
        String action = getRawString(payload.get("action"));
        if (station == null || action == null) {
            sendBadRequest(exchange, "Faltan campos");
            return;
        }
        // A false result from GroupManager, whatever the cause, becomes 400, and no log entry is
        // written.
        if (!GroupManager.applyStationAction(station, action)) {
            sendBadRequest(exchange, "No se pudo aplicar la acción");
            return;
        }
        // The action is lower-cased only in the log text.
        GroupManager.addLog(user != null ? user : "system", "stationAction",
                station + " -> " + action.toLowerCase());
        respondJson(exchange, Map.of("ok", true));
    }

    private static void handleUpdateGroup(HttpExchange exchange) throws IOException {
        // Actualiza un grupo individual: estado e intensidad
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        String group = getString(payload.get("groupId"));
        // on must be a JSON boolean. The string "true" reads as null, and the request is rejected
        // as missing fields.
        Boolean on = getBoolean(payload.get("on"));
        Double intensity = getDouble(payload.get("intensity"));
        if (station == null || group == null || on == null) {
            sendBadRequest(exchange, "Faltan campos obligatorios");
            return;
        }
        // The group is looked up before the maintenance check. An unknown group gets 400 even in a
        // station under maintenance, while a known one there gets 409.
        GroupData data = GroupManager.getGroup(station, group);
        if (data == null) {
            sendBadRequest(exchange, "Grupo no encontrado");
            return;
        }
        if (GroupManager.isStationInMaintenance(station)) {
            respondError(exchange, 409, "Estación en mantenimiento");
            return;
        }
        // Body numbers are doubles. intValue truncates toward zero and saturates at the int range,
        // and negatives then clamp to 0. Examples: 42.9 gives 42, -3.5 gives -3 and then 0, and
        // 1e12 gives Integer.MAX_VALUE. A missing intensity keeps the group's current value.
        int nextIntensity = intensity != null ? clamp(intensity.intValue(), 0, Integer.MAX_VALUE) : data.getIntensity();
        GroupManager.updateGroup(station, group, on, nextIntensity);
        GroupManager.addLog(user != null ? user : "system", "groupAction",
                station + "/" + group + " -> " + (on ? "on" : "off") + " @" + nextIntensity);
        respondJson(exchange, Map.of("ok", true));
    }

    private static void handleSetStationLine(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        if (station == null) {
            sendBadRequest(exchange, "Estación requerida");
            return;
        }
        // parseLines may return an empty list when nothing usable is sent, and that list is passed
        // on unchanged to setStationLines.
        List<StationLine> lines = parseLines(payload);
        GroupManager.setStationLines(station, lines);
        GroupManager.addLog(user != null ? user : "system", "setStationLine", station);
        respondJson(exchange, Map.of("ok", true));
    }

    private static void handleAddStationLink(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        String target = getString(payload.get("targetId"));
        // Line name and color are optional and may reach addManualLink as null. Only the two
        // station ids are required, and both are upper-cased.
        String lineName = getRawString(payload.get("lineName"));
        String color = getRawString(payload.get("color"));
        if (station == null || target == null) {
            sendBadRequest(exchange, "Estación destino requerida");
            return;
        }
        GroupManager.addManualLink(station, target, lineName, color);
        GroupManager.addLog(user != null ? user : "system", "addLink", station + " -> " + target);
        respondJson(exchange, Map.of("ok", true));
    }

    private static void handleRemoveStationLink(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        String target = getString(payload.get("targetId"));
        if (station == null || target == null) {
            sendBadRequest(exchange, "Estación destino requerida");
            return;
        }
        // Uses the same upper-cased id pair as addManualLink. The handler replies ok without
        // inspecting any result from the removal.
        GroupManager.removeManualLink(station, target);
        GroupManager.addLog(user != null ? user : "system", "removeLink", station + " -> " + target);
        respondJson(exchange, Map.of("ok", true));
    }

    private static void handleAlerts(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Devuelve las alertas activas
        respondJson(exchange, GroupManager.getAlerts());
    }

    private static void handleResolveAlert(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Marca una alerta como resuelta
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        // Alert ids are trimmed but not upper-cased, unlike station ids, so their case must match.
        String id = getRawString(payload.get("id"));
        if (id == null) {
            sendBadRequest(exchange, "ID requerido");
            return;
        }
        // Replies ok without checking whether an alert with that id existed.
        GroupManager.removeAlert(id);
        GroupManager.addLog(user != null ? user : "system", "resolveAlert", id);
        respondJson(exchange, Map.of("ok", true));
    }

    /**
     * Read-only endpoint: the reply is whatever GroupManager.getLogs returns, serialized as is.
     */
    private static void handleLogs(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Devuelve historial de logs
        respondJson(exchange, GroupManager.getLogs());
    }

    private static void handleSchedules(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        // One path serves three methods: GET lists, POST creates, and DELETE removes. Any other
        // method falls through to 405.
        String method = exchange.getRequestMethod();
        if ("GET".equalsIgnoreCase(method)) {
            respondJson(exchange, GroupManager.getSchedules());
            return;
        }
        if ("POST".equalsIgnoreCase(method)) {
            // Crea nuevo schedule
            Map<String, Object> payload = readJsonBody(exchange);
            if (payload == null) {
                sendBadRequest(exchange, "JSON inválido");
                return;
            }
            ScheduleEntry entry = parseSchedule(payload);
            if (entry == null) {
                sendBadRequest(exchange, "Datos inválidos");
                return;
            }
            // The entry was built with a null id, and addSchedule supplies the id that the reply
            // returns.
            String id = GroupManager.addSchedule(entry);
            GroupManager.addLog(user != null ? user : "system", "schedule_create",
                    entry.getAction() + " " + entry.getScope());
            respondJson(exchange, Map.of("ok", true, "id", id));
            return;
        }
        if ("DELETE".equalsIgnoreCase(method)) {
            // Elimina un schedule
            Map<String, Object> payload = readJsonBody(exchange);
            if (payload == null) {
                sendBadRequest(exchange, "JSON inválido");
                return;
            }
            // DELETE takes the id from a JSON body rather than the query string, so clients must
            // send a body carrying it.
            String id = getRawString(payload.get("id"));
            if (id == null) {
                sendBadRequest(exchange, "ID requerido");
                return;
            }
            GroupManager.removeSchedule(id);
            GroupManager.addLog(user != null ? user : "system", "schedule_delete", id);
            respondJson(exchange, Map.of("ok", true));
            return;
        }
        sendMethodNotAllowed(exchange);
    }

    private static void handleTestSchedule(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Prueba un schedule guardado (por id) o uno enviado en el cuerpo
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String id = getRawString(payload.get("id"));
        // A present id selects the stored schedule and ignores every other field. The boolean from
        // runScheduleById is returned with status 200 either way.
        if (id != null) {
            boolean ok = GroupManager.runScheduleById(id, user);
            respondJson(exchange, Map.of("ok", ok));
            return;
        }
        ScheduleEntry entry = parseSchedule(payload);
        if (entry == null) {
            sendBadRequest(exchange, "Datos inválidos");
            return;
        }
        // Without an id the body is checked the same way as a POST to /api/schedules, then run
        // once without being stored.
        GroupManager.runScheduleInline(entry, user);
        respondJson(exchange, Map.of("ok", true));
    }

    /**
     * Served through getLayoutConfig, so a change to the layout file shows up within about five
     * seconds.
     */
    private static void handleLayout(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Devuelve la configuración del panel, caché corto
        respondJson(exchange, getLayoutConfig());
    }

    private static void handleSetMaintenance(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        String user = getAuthUser(exchange);
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Activar/desactivar mantenimiento de una estación
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        Boolean active = getBoolean(payload.get("active"));
        String note = getRawString(payload.get("note"));
        if (station == null || active == null) {
            sendBadRequest(exchange, "Datos incompletos");
            return;
        }
        // The note is cut to its first 160 UTF-16 chars, so a 200-char note keeps characters 0 to
        // 159. A missing note stays null.
        if (note != null && note.length() > 160) {
            note = note.substring(0, 160);
        }
        GroupManager.setStationMaintenance(station, active, note);
        // The log action name records the new state. The note itself is not logged.
        GroupManager.addLog(user != null ? user : "system",
                active ? "maintenance_on" : "maintenance_off",
                station);
        respondJson(exchange, Map.of("ok", true));
    }

    /**
     * Same gate order as the other snapshot reads: token, then world, then method.
     */
    private static void handleDiagnostics(HttpExchange exchange) throws IOException {
        // Devuelve el diagnóstico del sistema
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!GroupManager.isWorldLoaded()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        respondJson(exchange, GroupManager.getDiagnosticsSnapshot());
    }

    private static void handleRoleplayTickets(HttpExchange exchange) throws IOException {
        // Roleplay endpoints use the header key instead of panel tokens, so they work without a
        // login and ignore X-Auth-Token.
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        // Needs both a loaded world and a ready FareManager, and either one missing gives the same
        // 503 text.
        if (!GroupManager.isWorldLoaded() || !FareManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Devuelve saldo de tickets de un usuario o de todos
        String query = exchange.getRequestURI().getRawQuery();
        // The raw query is decoded inside queryValue. A blank or absent discordId returns the full
        // snapshot instead of one account.
        String discordId = queryValue(query, "discordId");
        if (discordId != null && !discordId.isBlank()) {
            var account = FareManager.getByDiscordId(discordId);
            Map<String, Object> response = new HashMap<>();
            response.put("ok", true);
            // A HashMap accepts a null account, which Map.of would reject with a
            // NullPointerException.
            response.put("account", account);
            respondJson(exchange, response);
            return;
        }
        respondJson(exchange, FareManager.snapshot());
    }

    private static void handleRoleplayTicketsAdd(HttpExchange exchange) throws IOException {
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        if (!GroupManager.isWorldLoaded() || !FareManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Suma tickets a un usuario
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String discordId = getRawString(payload.get("discordId"));
        Double amountRaw = getDouble(payload.get("amount"));
        String reason = getRawString(payload.get("reason"));
        if (discordId == null || amountRaw == null) {
            sendBadRequest(exchange, "discordId y amount requeridos");
            return;
        }
        // intValue truncates toward zero, so 2.7 adds 2. No sign check is made here, so a negative
        // amount is passed on as is.
        var account = FareManager.addByDiscordId(discordId, amountRaw.intValue(), reason);
        respondJson(exchange, Map.of("ok", true, "account", account));
    }

    private static void handleRoleplayTicketsSet(HttpExchange exchange) throws IOException {
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        if (!GroupManager.isWorldLoaded() || !FareManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Sobrescribe el saldo de tickets de un usuario
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String discordId = getRawString(payload.get("discordId"));
        Double amountRaw = getDouble(payload.get("amount"));
        String reason = getRawString(payload.get("reason"));
        if (discordId == null || amountRaw == null) {
            sendBadRequest(exchange, "discordId y amount requeridos");
            return;
        }
        // Parsing matches the add endpoint, including the truncation of amount to an int. Only the
        // FareManager call differs.
        var account = FareManager.setByDiscordId(discordId, amountRaw.intValue(), reason);
        respondJson(exchange, Map.of("ok", true, "account", account));
    }

    private static void handleRoleplayEuros(HttpExchange exchange) throws IOException {
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        // Only EuroManager readiness is checked, not the world state that the ticket endpoints
        // also require.
        if (!EuroManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Devuelve saldo de euros de un usuario o de todos
        String discordId = queryValue(exchange.getRequestURI().getRawQuery(), "discordId");
        if (discordId != null && !discordId.isBlank()) {
            Map<String, Object> response = new HashMap<>();
            response.put("ok", true);
            response.put("account", EuroManager.getByDiscordId(discordId));
            respondJson(exchange, response);
            return;
        }
        respondJson(exchange, EuroManager.snapshot());
    }

    private static void handleRoleplayEurosAdd(HttpExchange exchange) throws IOException {
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        if (!EuroManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        // Suma euros a un usuario
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String discordId = getRawString(payload.get("discordId"));
        Double amountRaw = getDouble(payload.get("amount"));
        String reason = getRawString(payload.get("reason"));
        // Positivity is tested on the int value, but the long value is what gets credited. 0.5 is
        // rejected because it truncates to 0. 3e9 saturates to a positive int, passes, and credits
        // 3000000000.
        if (discordId == null || amountRaw == null || amountRaw.intValue() <= 0) {
            sendBadRequest(exchange, "discordId y amount positivo requeridos");
            return;
        }
        EuroManager.EuroAccount account = EuroManager.addByDiscordId(discordId, amountRaw.longValue(), reason);
        // A null account from EuroManager becomes 404.
        if (account == null) {
            respondError(exchange, 404, "Cuenta Discord no vinculada");
            return;
        }
        respondJson(exchange, Map.of("ok", true, "account", account));
    }

    /**
     * No readiness check here. The RoleplayManager config is returned wrapped under the config
     * key.
     */
    private static void handleRoleplayTasks(HttpExchange exchange) throws IOException {
        if (!ensureRoleplayAuthorized(exchange)) {
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        respondJson(exchange, Map.of("ok", true, "config", RoleplayManager.config()));
    }

    /**
     * Returns the same snapshot as /api/roleplay/euros without a discordId, but gated by a panel
     * token instead of the roleplay key.
     */
    private static void handleRoleplayEurosPanel(HttpExchange exchange) throws IOException {
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!EuroManager.isReady()) {
            respondError(exchange, 503, "Servidor sin mundo cargado");
            return;
        }
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        respondJson(exchange, EuroManager.snapshot());
    }

    private static ScheduleEntry parseSchedule(Map<String, Object> payload) {
        // Returns null, which callers turn into 400, in two cases. Either mode, scope or action is
        // missing or not a string, or mode or scope is outside the accepted words.
        String mode = getRawString(payload.get("mode"));
        String scope = getRawString(payload.get("scope"));
        String action = getRawString(payload.get("action"));
        if (mode == null || scope == null || action == null) {
            return null;
        }
        // Absent or non-numeric interval, hour and minute default to 0. Numeric values are
        // truncated but not range-checked here.
        int interval = payload.get("interval") instanceof Number n ? n.intValue() : 0;
        int hour = payload.get("hour") instanceof Number n ? n.intValue() : 0;
        int minute = payload.get("minute") instanceof Number n ? n.intValue() : 0;
        // Station and group ids are upper-cased. This method does not require them for any scope.
        String station = getString(payload.get("stationId"));
        String group = getString(payload.get("groupId"));
        // A missing intensity takes GroupManager.DEFAULT_LIGHT_INTENSITY, and every value then
        // passes through clampLightIntensity.
        int intensityRaw = payload.get("intensity") instanceof Number n ? n.intValue() : GroupManager.DEFAULT_LIGHT_INTENSITY;
        int intensity = GroupManager.clampLightIntensity(intensityRaw);
        // Matching ignores case, but the entry keeps the trimmed string as sent, so "Daily" is
        // stored as "Daily".
        if (!mode.equalsIgnoreCase("interval") && !mode.equalsIgnoreCase("daily")) {
            return null;
        }
        if (!scope.equalsIgnoreCase("all") && !scope.equalsIgnoreCase("station") && !scope.equalsIgnoreCase("group")) {
            return null;
        }
        return new ScheduleEntry(null, mode, interval, hour, minute, scope, station, group, action, intensity, 0L);
    }

    private static Map<String, Object> getLayoutConfig() {
        long now = System.currentTimeMillis();
        // Within 5000 ms of the last load the cached map is returned, even when it is the empty
        // one. After a read at t=0, requests up to t=4999 ms get the cache, and t=5000 reads the
        // file again.
        if (layoutCache != null && (now - layoutCacheTime) < 5000) {
            return layoutCache;
        }
        try {
            // Lee panel_layout.json del directorio de datos; si no hay, mapa vacío
            Path dataDir = GroupManager.getDataDir();
            if (dataDir != null) {
                Path path = dataDir.resolve("panel_layout.json");
                if (Files.exists(path)) {
                    try (Reader reader = Files.newBufferedReader(path)) {
                        // Parsed as a generic map, so numbers come back as Double and nested
                        // objects as maps.
                        Map<String, Object> map = GSON.fromJson(reader, Map.class);
                        if (map != null) {
                            layoutCache = map;
                            layoutCacheTime = now;
                            return map;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, is printed and falls through to the empty-map
            // path below.
            System.err.println("[MetroMadrid] No se pudo leer panel_layout.json: " + e.getMessage());
        }
        // The empty result is also cached with a fresh timestamp, so the next reread waits for the
        // same five-second window.
        layoutCache = Map.of();
        layoutCacheTime = now;
        return layoutCache;
    }

    private static void handleSetStationPosition(HttpExchange exchange) throws IOException {
        // Actualiza la posición manual de la estación en el mapa
        if (!ensureAuthorized(exchange)) {
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendMethodNotAllowed(exchange);
            return;
        }
        Map<String, Object> payload = readJsonBody(exchange);
        if (payload == null) {
            sendBadRequest(exchange, "JSON inválido");
            return;
        }
        String station = getString(payload.get("stationId"));
        Double x = getDouble(payload.get("x"));
        Double z = getDouble(payload.get("z"));
        if (station == null) {
            sendBadRequest(exchange, "Estación requerida");
            return;
        }
        // Both coordinates must be numbers to set a position. If either is missing or not numeric,
        // both are sent as null. No log entry is written for this change.
        if (x != null && z != null) {
            GroupManager.setStationPosition(station, x, z);
        } else {
            GroupManager.setStationPosition(station, null, null);
        }
        respondJson(exchange, Map.of("ok", true));
    }

    /**
     * Gson returns null for an empty body, this returns null for a malformed one or a non-object,
     * and every caller turns null into a 400. Because the target is Map.class, JSON numbers arrive
     * as Double, which is why the getters test for Number.
     */
    private static Map<String, Object> readJsonBody(HttpExchange exchange) throws IOException {
        // The body stream is closed after reading. An IOException while reading is not caught and
        // leaves the method to the handler's caller.
        try (InputStream is = exchange.getRequestBody()) {
            String body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = GSON.fromJson(body, Map.class);
            return map;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Upper-cases without trimming, so " abc" becomes " ABC". Non-strings, including numbers, give
     * null.
     */
    private static String getString(Object value) {
        return value instanceof String ? ((String) value).toUpperCase() : null;
    }

    /**
     * Trims without changing case. Used for free text, actions, lookup keys and the login fields.
     */
    private static String getRawString(Object value) {
        return value instanceof String ? ((String) value).trim() : null;
    }

    /**
     * Only a JSON true or false counts. Strings and numbers give null.
     */
    private static Boolean getBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * Returns the number widened to double, or null for non-numbers. Callers narrow it again with
     * intValue or longValue.
     */
    private static Double getDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /**
     * Splits the raw query on '&' before decoding, so an encoded %26 inside a value does not split
     * it. Parts with no '=' or an empty key are skipped, and the first matching key wins. Example:
     * "a=1&discordId=x%20y" returns "x y", and URLDecoder also turns '+' into a space.
     */
    private static String queryValue(String query, String key) {
        if (query == null || query.isBlank()) {
            return null;
        }
        for (String part : query.split("&")) {
            int idx = part.indexOf('=');
            if (idx <= 0) {
                continue;
            }
            String decodedKey = URLDecoder.decode(part.substring(0, idx), StandardCharsets.UTF_8);
            if (!key.equals(decodedKey)) {
                continue;
            }
            return URLDecoder.decode(part.substring(idx + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Reads one of two shapes: a "lines" array of objects, or, when "lines" is absent or not an
     * array, the single lineName, lineId and color fields.
     */
    private static List<StationLine> parseLines(Map<String, Object> payload) {
        List<StationLine> lines = new ArrayList<>();
        Object provided = payload.get("lines");
        if (provided instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof Map<?, ?> map) {
                    String name = getRawString(map.get("name"));
                    String id = getRawString(map.get("id"));
                    String color = getRawString(map.get("color"));
                    // The id is preferred over the name for the definition lookup, and a defined
                    // line wins over any color sent.
                    StationLine defined = GroupManager.stationLineFromDefinition(id != null ? id : name);
                    if (defined != null) {
                        lines.add(defined);
                    } else if (name != null && !name.isBlank()) {
                        lines.add(new StationLine(name, color));
                    }
                }
            }
        } else {
            String lineName = getRawString(payload.get("lineName"));
            String lineId = getRawString(payload.get("lineId"));
            String color = getRawString(payload.get("color"));
            StationLine defined = GroupManager.stationLineFromDefinition(lineId != null ? lineId : lineName);
            if (defined != null) {
                lines.add(defined);
            } else if (lineName != null && !lineName.isBlank()) {
                lines.add(new StationLine(lineName, color));
            }
        }
        return lines;
    }

    /**
     * Always replies with status 200 and an exact Content-Length. Error replies go through
     * respondError instead.
     */
    private static void respondJson(HttpExchange exchange, Object body) throws IOException {
        byte[] json = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    private static void sendBadRequest(HttpExchange exchange, String msg) throws IOException {
        respondError(exchange, 400, msg);
    }

    private static void sendMethodNotAllowed(HttpExchange exchange) throws IOException {
        respondError(exchange, 405, "Método no permitido");
    }

    /**
     * The body is always an object with a single "error" key, and the status code carries the kind
     * of failure.
     */
    private static void respondError(HttpExchange exchange, int status, String msg) throws IOException {
        Map<String, String> response = new HashMap<>();
        response.put("error", msg);
        byte[] json = GSON.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(json);
        }
    }

    private static boolean ensureAuthorized(HttpExchange exchange) throws IOException {
        // Sends the 401 itself whenever it returns false, so callers only need to return.
        String currentSession = GroupManager.getSessionId();
        String token = getAuthToken(exchange);
        // With no current session the token is refused but left in place, so it is judged again
        // once a session exists.
        if (token != null && ACTIVE_TOKENS.contains(token) && currentSession != null) {
            long now = System.currentTimeMillis();
            long lastSeen = TOKEN_LAST_SEEN.getOrDefault(token, 0L);
            // A token with no timestamp counts as expired. Example: last seen at T, a request at T
            // + 43,200,001 ms is refused, and the token is removed from all four stores.
            if (lastSeen <= 0 || (now - lastSeen) > TOKEN_TTL_MS) {
                // Expiración por inactividad
                ACTIVE_TOKENS.remove(token);
                TOKEN_USER.remove(token);
                TOKEN_SESSION.remove(token);
                TOKEN_LAST_SEEN.remove(token);
                respondError(exchange, 401, "Sesión expirada");
                return false;
            }
            String tokenSession = TOKEN_SESSION.get(token);
            // Success refreshes the timestamp, which makes the timeout a sliding window of
            // inactivity.
            if (currentSession.equals(tokenSession)) {
                TOKEN_LAST_SEEN.put(token, now);
                return true;
            }
            // Si el token pertenece a una sesión anterior, lo invalidamos y obligamos a relogear
            ACTIVE_TOKENS.remove(token);
            TOKEN_USER.remove(token);
            TOKEN_SESSION.remove(token);
            TOKEN_LAST_SEEN.remove(token);
        }
        respondError(exchange, 401, "No autorizado");
        return false;
    }

    /**
     * The key is checked by FareManager.isApiKeyValid. A missing header is passed to it as null.
     */
    private static boolean ensureRoleplayAuthorized(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("X-MMS-Roleplay-Key");
        if (FareManager.isApiKeyValid(key)) {
            return true;
        }
        respondError(exchange, 401, "No autorizado");
        return false;
    }

    /**
     * The JDK server matches header names ignoring case, and getFirst returns null when the header
     * is absent.
     */
    private static String getAuthToken(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("X-Auth-Token");
    }

    /**
     * Returns null for a missing or unknown token, and callers then log as "system".
     */
    private static String getAuthUser(HttpExchange exchange) {
        String token = getAuthToken(exchange);
        if (token == null) {
            return null;
        }
        return TOKEN_USER.get(token);
    }

    /**
     * Pins value into [min, max]: clamp(-5, 0, 10) is 0 and clamp(15, 0, 10) is 10.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Serves a fixed body for GET only, encoding the text to UTF-8 on each request. Every other
     * method, HEAD included, gets 405.
     */
    private record StaticHandler(String body, String contentType) implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                sendMethodNotAllowed(exchange);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

}
