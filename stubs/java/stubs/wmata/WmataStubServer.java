// A plain stand-in for the WMATA web API (api.wmata.com), which is not served here: a small local HTTP
// server answering the same JSON shapes from invented data in the class-path file wmata/data.json.
package stubs.wmata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a local HTTP imitation of the transit web API. start loads a JSON file from the class
 * path, binds to the loopback address and sends every request through handle, which checks for a
 * key, picks a response builder by path and writes the resulting JsonObject as JSON. Unlike the
 * real service, every answer comes from that fixed file, and arrival predictions are computed from
 * the clock with a regular timetable instead of live vehicle data.
 */
public final class WmataStubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Only arrivals within this many minutes are predicted. */
    private static final int HORIZON_MINUTES = 60;
    /** Arrivals predicted per route/direction (bus) or line/direction (rail). */
    private static final int ARRIVALS_PER_DIRECTION = 2;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;

    private WmataStubServer(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static WmataStubServer start(int port) {
        JsonObject data = loadData();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "wmata-stub");
                t.setDaemon(true);
                return t;
            });
            WmataStubServer stub = new WmataStubServer(server, executor, data);
            server.createContext("/", stub::handle);
            server.setExecutor(executor);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the WMATA stand-in server on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        WmataStubServer stub = start(port);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }

    private static JsonObject loadData() {
        try (InputStream in = WmataStubServer.class.getResourceAsStream("/wmata/data.json")) {
            if (in == null) {
                throw new IllegalStateException("wmata/data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read wmata/data.json", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String key = query.get("api_key");
            if (key == null || key.isEmpty()) {
                key = ex.getRequestHeaders().getFirst("api_key");
            }
            // Any non-blank key is accepted, whereas the real service rejects keys that are not
            // valid subscription keys.
            if (key == null || key.trim().isEmpty()) {
                send(ex, 401, error(401, "Access denied due to missing subscription key (api_key)."));
                return;
            }
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, error(405, "Method not allowed."));
                return;
            }
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String lower = path.toLowerCase(Locale.ROOT);
            long nowSec = System.currentTimeMillis() / 1000L;
            JsonObject body;
            if (lower.equals("bus.svc/json/jroutes")) {
                body = routes();
            } else if (lower.equals("bus.svc/json/jroutedetails")) {
                body = routeDetails(query.get("routeid"));
            } else if (lower.equals("nextbusservice.svc/json/jpredictions")) {
                body = busPredictions(query.get("stopid"), nowSec);
            } else if (lower.equals("rail.svc/json/jlines")) {
                body = lines();
            } else if (lower.equals("rail.svc/json/jstations")) {
                body = stations(query.get("linecode"));
            } else if (lower.startsWith("stationprediction.svc/json/getprediction/")) {
                body = trainPredictions(path.substring(path.lastIndexOf('/') + 1), nowSec);
            } else if (lower.equals("incidents.svc/json/incidents")) {
                body = new JsonObject();
                // The incident list is returned unchanged from the data file on every call, while
                // the real service reports current incidents.
                body.add("Incidents", data.getAsJsonArray("Incidents").deepCopy());
            } else if (lower.equals("incidents.svc/json/busincidents")) {
                body = busIncidents(query.get("route"));
            } else {
                body = null;
            }
            if (body == null) {
                send(ex, 404, error(404, "Resource not found."));
            } else if (body.has("statusCode")) {
                send(ex, body.get("statusCode").getAsInt(), body);
            } else {
                send(ex, 200, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(500, "Internal error: " + e));
        }
    }

    /** Query parameters with lower-case names; the first value wins. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
        }
        return params;
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", status);
        o.addProperty("message", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- bus

    private JsonObject routes() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("busRoutes")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("RouteID", r.get("RouteID"));
            o.add("Name", r.get("Name"));
            o.add("LineDescription", r.get("LineDescription"));
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("Routes", list);
        return body;
    }

    private JsonObject findBy(String arrayName, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private JsonObject routeDetails(String routeId) {
        JsonObject route = findBy("busRoutes", "RouteID", routeId);
        if (route == null) {
            return error(404, "Unknown RouteID: " + routeId);
        }
        JsonObject body = new JsonObject();
        body.add("RouteID", route.get("RouteID"));
        body.add("Name", route.get("Name"));
        List<String> stopIds = strings(route.getAsJsonArray("stops"));
        JsonArray directions = route.getAsJsonArray("directions");
        for (int d = 0; d < directions.size(); d++) {
            JsonObject dir = directions.get(d).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("TripHeadsign", dir.get("TripHeadsign"));
            o.add("DirectionText", dir.get("DirectionText"));
            o.add("DirectionNum", dir.get("DirectionNum"));
            o.add("Shape", new JsonArray());
            JsonArray stops = new JsonArray();
            for (int i = 0; i < stopIds.size(); i++) {
                String id = stopIds.get(d == 0 ? i : stopIds.size() - 1 - i);
                JsonObject stop = findBy("busStops", "StopID", id);
                JsonObject s = new JsonObject();
                s.add("StopID", stop.get("StopID"));
                s.add("Name", stop.get("Name"));
                s.add("Lon", stop.get("Lon"));
                s.add("Lat", stop.get("Lat"));
                JsonArray served = new JsonArray();
                for (JsonObject r : routesServing(id)) served.add(r.get("RouteID"));
                s.add("Routes", served);
                stops.add(s);
            }
            o.add("Stops", stops);
            body.add("Direction" + d, o);
        }
        return body;
    }

    private List<JsonObject> routesServing(String stopId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("busRoutes")) {
            JsonObject r = e.getAsJsonObject();
            if (strings(r.getAsJsonArray("stops")).contains(stopId)) list.add(r);
        }
        return list;
    }

    /**
     * Buses leave the first stop of a direction every headway, starting offsetMinutes (plus half a headway for
     * direction 1) after the epoch, and reach the k-th stop of that direction k * minutesBetweenStops later.
     */
    private JsonObject busPredictions(String stopId, long nowSec) {
        JsonObject stop = findBy("busStops", "StopID", stopId);
        if (stop == null) {
            return error(404, "Unknown StopID: " + stopId);
        }
        String id = stop.get("StopID").getAsString();
        List<JsonObject> predictions = new ArrayList<>();
        JsonArray allRoutes = data.getAsJsonArray("busRoutes");
        for (JsonObject route : routesServing(id)) {
            int routeIndex = indexOf(allRoutes, route);
            List<String> stopIds = strings(route.getAsJsonArray("stops"));
            long headway = route.get("headwayMinutes").getAsLong() * 60;
            long between = route.get("minutesBetweenStops").getAsLong() * 60;
            long offset = route.get("offsetMinutes").getAsLong() * 60;
            int vehicleBase = route.get("vehicleBase").getAsInt();
            JsonArray directions = route.getAsJsonArray("directions");
            for (int d = 0; d < directions.size(); d++) {
                JsonObject dir = directions.get(d).getAsJsonObject();
                int k = d == 0 ? stopIds.indexOf(id) : stopIds.size() - 1 - stopIds.indexOf(id);
                long firstAtStop = offset + d * headway / 2 + k * between;
                // Unlike the real service, which predicts from live vehicle positions, arrivals
                // here follow a fixed timetable. Ceiling division picks the first trip arriving at
                // or after now. For example, with a headway of 600 s, firstAtStop 120 and now
                // 1000, (1000 - 120 + 599) / 600 gives trip 2, so the arrival is 1320 and Minutes
                // is 5.
                long trip = Math.floorDiv(nowSec - firstAtStop + headway - 1, headway);
                for (int n = 0; n < ARRIVALS_PER_DIRECTION; n++, trip++) {
                    long arrival = firstAtStop + trip * headway;
                    int minutes = (int) ((arrival - nowSec) / 60);
                    if (minutes >= HORIZON_MINUTES) break;
                    long tripStartMinute = (arrival - k * between) / 60;
                    JsonObject p = new JsonObject();
                    p.add("RouteID", route.get("RouteID"));
                    p.add("DirectionText", dir.get("predictionText"));
                    p.add("DirectionNum", dir.get("DirectionNum"));
                    p.addProperty("Minutes", minutes);
                    // VehicleID and TripID are built from the trip number and route index, so they
                    // stay stable for a given trip but do not match real vehicles or trips.
                    p.addProperty("VehicleID", String.valueOf(vehicleBase + Math.floorMod(trip * 2 + d, 40)));
                    p.addProperty("TripID", String.format(Locale.ROOT, "%d%02d%d", tripStartMinute, routeIndex, d));
                    predictions.add(p);
                }
            }
        }
        predictions.sort(Comparator.comparingInt(p -> p.get("Minutes").getAsInt()));
        JsonArray list = new JsonArray();
        predictions.forEach(list::add);
        JsonObject body = new JsonObject();
        body.add("StopName", stop.get("Name"));
        body.add("Predictions", list);
        return body;
    }

    private static int indexOf(JsonArray array, JsonObject o) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == o) return i;
        }
        return -1;
    }

    private JsonObject busIncidents(String route) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("BusIncidents")) {
            JsonObject incident = e.getAsJsonObject();
            if (route == null || route.isEmpty()
                    || strings(incident.getAsJsonArray("RoutesAffected")).stream().anyMatch(route::equalsIgnoreCase)) {
                list.add(incident.deepCopy());
            }
        }
        JsonObject body = new JsonObject();
        body.add("BusIncidents", list);
        return body;
    }

    // ---------------------------------------------------------------- rail

    private JsonObject lines() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("railLines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String f : new String[] {"LineCode", "DisplayName", "StartStationCode", "EndStationCode",
                    "InternalDestination1", "InternalDestination2"}) {
                o.add(f, l.get(f));
            }
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("Lines", list);
        return body;
    }

    /** Line codes of a station, in the order the lines appear in the data. */
    private List<String> lineCodes(String stationCode) {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("railLines")) {
            JsonObject l = e.getAsJsonObject();
            if (strings(l.getAsJsonArray("stations")).contains(stationCode)) codes.add(l.get("LineCode").getAsString());
        }
        return codes;
    }

    private JsonObject stations(String lineCode) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("railStations")) {
            JsonObject s = e.getAsJsonObject();
            String code = s.get("Code").getAsString();
            List<String> codes = lineCodes(code);
            if (lineCode != null && !lineCode.isEmpty()
                    && codes.stream().noneMatch(lineCode::equalsIgnoreCase)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("Code", s.get("Code"));
            o.add("Name", s.get("Name"));
            o.add("StationTogether1", s.get("StationTogether1"));
            o.add("StationTogether2", s.get("StationTogether2"));
            for (int i = 0; i < 4; i++) {
                if (i < codes.size()) {
                    o.addProperty("LineCode" + (i + 1), codes.get(i));
                } else {
                    o.add("LineCode" + (i + 1), JsonNull.INSTANCE);
                }
            }
            o.add("Lat", s.get("Lat"));
            o.add("Lon", s.get("Lon"));
            o.add("Address", s.get("Address").deepCopy());
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("Stations", list);
        return body;
    }

    /**
     * Trains of group "1" run towards the line's end station and reach the i-th listed station
     * i * minutesBetweenStations after leaving the first listed one; group "2" runs the other way, half a headway
     * out of step. Stations flagged "closed" in the data get no trains.
     */
    private JsonObject trainPredictions(String codesParam, long nowSec) {
        List<JsonObject> requested = new ArrayList<>();
        if (codesParam.equalsIgnoreCase("All")) {
            for (JsonElement e : data.getAsJsonArray("railStations")) requested.add(e.getAsJsonObject());
        } else {
            for (String code : codesParam.split(",")) {
                JsonObject s = findBy("railStations", "Code", code.trim());
                if (s != null && !requested.contains(s)) requested.add(s);
            }
            if (requested.isEmpty()) {
                return error(404, "Unknown station code(s): " + codesParam);
            }
        }
        JsonArray trains = new JsonArray();
        for (JsonObject station : requested) {
            // The "closed" flag is a field of the data file only, and such stations get an empty
            // list of trains instead of any status the real service might give.
            if (station.has("closed") && station.get("closed").getAsBoolean()) continue;
            String code = station.get("Code").getAsString();
            List<JsonObject> here = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("railLines")) {
                JsonObject line = e.getAsJsonObject();
                List<String> codes = strings(line.getAsJsonArray("stations"));
                int i = codes.indexOf(code);
                if (i < 0) continue;
                long headway = line.get("headwayMinutes").getAsLong() * 60;
                long between = line.get("minutesBetweenStations").getAsLong() * 60;
                long offset = line.get("offsetMinutes").getAsLong() * 60;
                for (int group = 1; group <= 2; group++) {
                    String destCode = line.get(group == 1 ? "EndStationCode" : "StartStationCode").getAsString();
                    if (destCode.equals(code)) continue;
                    String destName = line.get(group == 1 ? "endStationName" : "startStationName").getAsString();
                    int k = group == 1 ? i : codes.size() - 1 - i;
                    long firstAtStation = offset + (group - 1) * headway / 2 + k * between;
                    long n = Math.floorDiv(nowSec - firstAtStation + headway - 1, headway);
                    for (int t = 0; t < ARRIVALS_PER_DIRECTION; t++, n++) {
                        int minutes = (int) ((firstAtStation + n * headway - nowSec) / 60);
                        if (minutes >= HORIZON_MINUTES) break;
                        JsonObject o = new JsonObject();
                        o.add("Car", line.get("cars"));
                        o.addProperty("Destination", destName);
                        o.addProperty("DestinationCode", destCode);
                        o.addProperty("DestinationName", destName);
                        o.addProperty("Group", String.valueOf(group));
                        o.add("Line", line.get("LineCode"));
                        o.addProperty("LocationCode", code);
                        o.add("LocationName", station.get("Name"));
                        // Only "ARR" is produced for a zero-minute arrival. The real service also
                        // reports values such as "BRD" for a train that is boarding.
                        o.addProperty("Min", minutes == 0 ? "ARR" : String.valueOf(minutes));
                        o.addProperty("minutes", minutes);
                        here.add(o);
                    }
                }
            }
            here.sort(Comparator.<JsonObject, String>comparing(o -> o.get("Group").getAsString())
                    .thenComparingInt(o -> o.get("minutes").getAsInt()));
            for (JsonObject o : here) {
                o.remove("minutes");
                trains.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.add("Trains", trains);
        return body;
    }
}
