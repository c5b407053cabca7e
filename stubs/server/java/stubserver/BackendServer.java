// Replacement for the university backend the app talks to (the real one cannot be reached here).
// Serves every path ServiceInterface calls, over HTTP and over HTTPS (keystore localhost.p12), from
// the data files in stubs/server/data; see stubs/server/data/README.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers are computed from the request: tokens belong to the user who logged in, date-bound data
 * (menus, lectures, occupancies, departures, events, news) is laid relative to today in the JVM's
 * default zone. Tokens, changed settings, push registrations and short URLs live in memory only.
 */
public class BackendServer {

    public static final int HTTP_PORT = 8643;
    public static final int HTTPS_PORT = 8644;
    private static final String IMAGE_AUTH = "Basic "
            + Base64.getEncoder().encodeToString("campusapp:campusapp-images".getBytes(StandardCharsets.UTF_8));
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final DateTimeFormatter PUB_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final DateTimeFormatter ICS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
    private static boolean started;
    /** The server that ensureStarted started, for reset. */
    private static BackendServer sRunning;

    private final Path data;
    private final int httpsPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Login token -> matriculation number. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Matriculation number -> settings written by the app (mode 1). */
    private final Map<String, JsonObject> changedSettings = new ConcurrentHashMap<>();
    /** Matriculation number -> device token of a grade-push registration. */
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<String, String> shortCodes = new ConcurrentHashMap<>();
    private final Map<String, String> longUrls = new ConcurrentHashMap<>();

    private BackendServer(Path data, int httpsPort) {
        this.data = data;
        this.httpsPort = httpsPort;
    }

    /** Arguments: HTTP port (8643), HTTPS port (8644), data folder (stubs/server/data). */
    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT;
        int https = args.length > 1 ? Integer.parseInt(args[1]) : HTTPS_PORT;
        start(http, https, Paths.get(args.length > 2 ? args[2] : "stubs/server/data"));
        System.out.println("Backend stand-in: http://localhost:" + http + "/api/ and https://localhost:" + https + "/");
    }

    /**
     * Starts the server once per JVM on the default ports. A bound port means it already runs
     * (started from another Robolectric sandbox class loader, or by the README command).
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            start(HTTP_PORT, HTTPS_PORT, Paths.get("stubs/server/data"));
        } catch (BindException e) {
            // already running
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        started = true;
    }

    /** Forgets the sessions, changed settings and push registrations, as after a restart. */
    public static synchronized void reset() {
        if (sRunning != null) {
            sRunning.tokens.clear();
            sRunning.changedSettings.clear();
            sRunning.pushTokens.clear();
            sRunning.devices.clear();
        }
    }

    /** The device token registered for the grade push of a matriculation number, or null. */
    public static synchronized String registeredDevice(String number) {
        return sRunning == null ? null : sRunning.pushTokens.get(number);
    }

    private static void start(int httpPort, int httpsPort, Path data) throws Exception {
        BackendServer backend = new BackendServer(data, httpsPort);
        sRunning = backend;
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(data.resolveSibling("localhost.p12"))));
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    // ---- request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(request, path.substring("/api/".length()));
            } else if (path.startsWith("/img/") || path.startsWith("/pages/")) {
                file(request, path);
            } else if (path.startsWith("/ics/")) {
                ics(request, path.substring("/ics/".length()));
            } else if (path.startsWith("/s/")) {
                String longUrl = longUrls.get(path.substring("/s/".length()));
                if (longUrl == null) {
                    send(request, 404, "text/plain", "not found");
                } else {
                    exchange.getResponseHeaders().set("Location", longUrl);
                    send(request, 302, null, null);
                }
            } else if (path.equals("/yourls-api.php")) {
                shorten(request);
            } else if (path.equals("/device")) {
                devices.add(str(request.body(), "deviceToken"));
                send(request, 200, "text/plain", "OK");
            } else {
                send(request, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(new Request(exchange), 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void api(Request r, String name) throws IOException {
        switch (name) {
            case "appconfiguration":
                json(r, 200, pick(load("config.json", r), "data_service_apps"));
                break;
            case "menu-items":
                json(r, 200, pick(load("config.json", r), "menu_items"));
                break;
            case "rooms/buildings":
                dataSet(r, "rooms.json", false, d -> pick(d, "buildings"));
                break;
            case "rooms":
                dataSet(r, "rooms.json", false, d -> pick(d, "rooms"));
                break;
            case "rooms/accessibility":
                dataSet(r, "rooms.json", false, d -> pick(d, "accessibility"));
                break;
            case "rooms/occupancies":
                dataSet(r, "courses.json", true, this::occupancies);
                break;
            case "lectures/current":
                dataSet(r, "courses.json", true, d -> lecturesToday(d, false));
                break;
            case "lectures/canceled":
                dataSet(r, "courses.json", true, d -> lecturesToday(d, true));
                break;
            case "dates":
                dataSet(r, "events.json", true, d -> wrap("events", events(d, r)));
                break;
            case "news":
                dataSet(r, "news.json", true, this::news);
                break;
            case "actions":
                dataSet(r, "actions.json", false, d -> wrap("news", d));
                break;
            case "libraries":
                dataSet(r, "libraries.json", false, JsonElement::getAsJsonObject);
                break;
            case "menues":
                dataSet(r, "menus.json", true, this::menus);
                break;
            case "timetable":
                json(r, 200, timetable(load("timetable.json", r)));
                break;
            case "lectures/detail":
                lectureDetail(r, r.query.get("verid"));
                break;
            case "persons":
                persons(r);
                break;
            case "persons/details":
                personDetails(r);
                break;
            case "imprint":
            case "info":
                send(r, 200, "text/html; charset=utf-8", Files.readString(data.resolve("pages/" + name + ".html")));
                break;
            case "login":
                login(r);
                break;
            case "logout":
                if (tokens.remove(String.valueOf(str(r.body(), "token"))) == null) {
                    send(r, 401, "text/plain", "unknown token");
                } else {
                    send(r, 200, "text/plain", "OK");
                }
                break;
            case "grades":
                grades(r);
                break;
            case "schedules":
                schedules(r);
                break;
            case "libraryCard":
                libraryCard(r);
                break;
            case "wusel/settings":
                settings(r);
                break;
            case "push":
                push(r);
                break;
            case "matriculationnumber/control":
                studyCardCheck(r);
                break;
            default:
                send(r, 404, "text/plain", "not found");
        }
    }

    /**
     * A data set with a version: the client's last_modified equal to it gives 304, anything else
     * the whole set with its version. Date-bound sets change version at local midnight.
     */
    private void dataSet(Request r, String file, boolean dateBound, Function<JsonElement, JsonObject> answer)
            throws IOException {
        long version = Files.getLastModifiedTime(data.resolve(file)).toMillis();
        if (dateBound) {
            version = Math.max(version, midnight(today()));
        }
        if (String.valueOf(version).equals(r.query.get("last_modified"))) {
            send(r, 304, null, null);
            return;
        }
        JsonObject out = answer.apply(load(file, r));
        out.addProperty("last_modified", String.valueOf(version));
        json(r, 200, out);
    }

    // ---- rooms and lectures ----

    private JsonObject occupancies(JsonElement courses) {
        long from = midnight(today());
        long to = midnight(today().plusDays(14));
        JsonArray out = new JsonArray();
        for (JsonElement c : courses.getAsJsonArray()) {
            JsonObject course = c.getAsJsonObject();
            for (JsonElement d : lectureDates(course)) {
                JsonObject date = d.getAsJsonObject();
                if (!date.has("room_id")) {
                    continue;
                }
                for (JsonElement day : date.getAsJsonArray("date_list")) {
                    if (day.getAsLong() >= from && day.getAsLong() < to) {
                        JsonObject occupancy = new JsonObject();
                        occupancy.add("room_id", date.get("room_id"));
                        occupancy.add("day", day);
                        occupancy.add("start_time", date.get("start_time"));
                        occupancy.add("end_time", date.get("end_time"));
                        occupancy.addProperty("organizer", instructorName(course));
                        occupancy.add("title", course.get("title"));
                        out.add(occupancy);
                    }
                }
            }
        }
        return wrap("occupancies", out);
    }

    /** Today's lectures of the catalogue: those held (canceled false) or canceled today. */
    private JsonObject lecturesToday(JsonElement courses, boolean canceled) {
        LocalDate today = today();
        JsonArray lectures = new JsonArray();
        for (JsonElement c : courses.getAsJsonArray()) {
            JsonObject course = c.getAsJsonObject();
            Map<LocalDate, String> canceledDays = canceledDays(course);
            if (canceledDays.containsKey(today) != canceled) {
                continue;
            }
            for (JsonElement d : course.getAsJsonArray("dates")) {
                JsonObject date = d.getAsJsonObject();
                if (has(date.getAsJsonArray("days"), today.getDayOfWeek().getValue())) {
                    JsonObject lecture = new JsonObject();
                    lecture.add("verid", course.get("verid"));
                    lecture.add("number", course.get("number"));
                    lecture.add("title", course.get("title"));
                    lecture.addProperty("start", str(date, "start_time") + ":00");
                    lecture.addProperty("finish", str(date, "end_time") + ":00");
                    lecture.addProperty("comment", canceledDays.get(today));
                    lecture.add("room", date.get("room"));
                    lecture.add("room_id", date.get("room_id"));
                    lecture.add("instructors", course.get("instructors"));
                    lectures.add(lecture);
                }
            }
        }
        JsonObject out = wrap(canceled ? "canceled" : "current", lectures);
        out.addProperty("day", midnight(today));
        return out;
    }

    private void lectureDetail(Request r, String verid) throws IOException {
        JsonObject course = course(load("courses.json", r), verid);
        if (course == null) {
            send(r, 404, "text/plain", "unknown lecture");
            return;
        }
        JsonObject detail = course.deepCopy();
        detail.remove("verid");
        detail.remove("dates");
        detail.remove("canceled");
        detail.add("lecture_dates", lectureDates(course));
        json(r, 200, wrap("lecture_detail", detail));
    }

    /**
     * The course's weekly slots in the current semester, each with every local midnight it meets
     * on (canceled days left out).
     */
    private JsonArray lectureDates(JsonObject course) {
        int semester = semesterIndex(today());
        LocalDate from = semesterStart(semester);
        LocalDate to = semesterStart(semester + 1).minusDays(1);
        Map<LocalDate, String> canceled = canceledDays(course);
        JsonArray out = new JsonArray();
        for (JsonElement d : course.getAsJsonArray("dates")) {
            JsonObject date = d.getAsJsonObject().deepCopy();
            JsonArray weekDays = date.remove("days").getAsJsonArray();
            JsonArray dateList = new JsonArray();
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                if (has(weekDays, day.getDayOfWeek().getValue()) && !canceled.containsKey(day)) {
                    dateList.add(midnight(day));
                }
            }
            date.addProperty("start_date", midnight(from));
            date.addProperty("end_date", midnight(to));
            date.add("date_list", dateList);
            out.add(date);
        }
        return out;
    }

    /** Canceled day (offset from today in the data) -> comment. */
    private Map<LocalDate, String> canceledDays(JsonObject course) {
        Map<LocalDate, String> days = new HashMap<>();
        if (course.has("canceled")) {
            for (JsonElement e : course.getAsJsonArray("canceled")) {
                days.put(today().plusDays(e.getAsJsonObject().get("day").getAsLong()), str(e.getAsJsonObject(), "comment"));
            }
        }
        return days;
    }

    private static JsonObject course(JsonElement courses, String verid) {
        for (JsonElement c : courses.getAsJsonArray()) {
            if (c.getAsJsonObject().get("verid").getAsString().equals(verid)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static String instructorName(JsonObject course) {
        JsonObject instructor = course.getAsJsonArray("instructors").get(0).getAsJsonObject();
        String academic = str(instructor, "academic");
        return (academic == null ? "" : academic + " ") + str(instructor, "first_name") + " " + str(instructor, "last_name");
    }

    // ---- events, news, menus, timetable ----

    private JsonArray events(JsonElement events, Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : events.getAsJsonArray()) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            LocalDate day = today().plusDays(event.remove("day").getAsLong());
            event.addProperty("start", at(day, str(event, "start")));
            event.addProperty("end", at(day, str(event, "end")));
            event.addProperty("ics", r.base + "/ics/" + str(event, "share_id"));
            out.add(event);
        }
        return out;
    }

    private JsonObject news(JsonElement news) {
        JsonArray out = new JsonArray();
        for (JsonElement n : news.getAsJsonArray()) {
            JsonObject item = n.getAsJsonObject().deepCopy();
            LocalDate day = today().minusDays(item.remove("days_ago").getAsLong());
            item.addProperty("pubDate", PUB_DATE.format(day.atTime(9, 0).atZone(zone())));
            out.add(item);
        }
        return wrap("news", out);
    }

    /** Each canteen's plan laid onto today and the following weekdays, one plan day after the other. */
    private JsonObject menus(JsonElement menus) {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate day = today(); days.size() < 10; day = day.plusDays(1)) {
            if (days.isEmpty() || day.getDayOfWeek().getValue() <= 5) {
                days.add(day);
            }
        }
        JsonArray canteens = new JsonArray();
        for (JsonElement c : menus.getAsJsonObject().getAsJsonArray("canteens")) {
            JsonObject canteen = c.getAsJsonObject().deepCopy();
            JsonArray plan = canteen.remove("plan").getAsJsonArray();
            JsonArray dayList = new JsonArray();
            for (int i = 0; i < days.size(); i++) {
                JsonObject day = new JsonObject();
                day.addProperty("day", midnight(days.get(i)));
                day.add("menu", plan.get(i % plan.size()));
                dayList.add(day);
            }
            canteen.add("day", dayList);
            canteens.add(canteen);
        }
        return wrap("canteens", canteens);
    }

    /** The next three departures of every line after now, from its headway ("every" minutes, at minute "at"). */
    private JsonObject timetable(JsonElement timetable) {
        ZonedDateTime now = ZonedDateTime.now(zone());
        ZonedDateTime midnight = now.toLocalDate().atStartOfDay(zone());
        long minute = Duration.between(midnight, now).toMinutes() + 1;
        JsonArray campuses = new JsonArray();
        for (JsonElement c : timetable.getAsJsonObject().getAsJsonArray("campus")) {
            JsonObject campus = c.getAsJsonObject().deepCopy();
            JsonArray departures = new JsonArray();
            for (JsonElement l : campus.remove("lines").getAsJsonArray()) {
                JsonObject line = l.getAsJsonObject();
                long every = line.get("every").getAsLong();
                long first = line.get("at").getAsLong() + Math.floorDiv(minute - line.get("at").getAsLong() + every - 1, every) * every;
                for (int i = 0; i < 3; i++) {
                    ZonedDateTime time = midnight.plusMinutes(first + i * every);
                    JsonObject departure = new JsonObject();
                    departure.add("stop_name", line.get("stop_name"));
                    departure.addProperty("time", time.toLocalTime().toString());
                    departure.addProperty("departure_time", time.toInstant().toEpochMilli());
                    departure.add("type", line.get("type"));
                    departure.add("line", line.get("line"));
                    departure.add("direction", line.get("direction"));
                    departures.add(departure);
                }
            }
            campus.add("departures", departures);
            campuses.add(campus);
        }
        return wrap("campus", campuses);
    }

    private void ics(Request r, String shareId) throws IOException {
        for (JsonElement e : events(load("events.json", r), r)) {
            JsonObject event = e.getAsJsonObject();
            if (shareId.equals(str(event, "share_id"))) {
                String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//campus backend stand-in//DE\r\nBEGIN:VEVENT\r\n"
                        + "UID:" + shareId + "@localhost\r\n"
                        + "DTSTAMP:" + icsTime(Instant.now().toEpochMilli()) + "\r\n"
                        + "DTSTART:" + icsTime(event.get("start").getAsLong()) + "\r\n"
                        + "DTEND:" + icsTime(event.get("end").getAsLong()) + "\r\n"
                        + "SUMMARY:" + icsText(str(event, "title")) + "\r\n"
                        + "CATEGORIES:" + icsText(str(event.getAsJsonObject("category"), "title")) + "\r\n"
                        + "LOCATION:" + icsText(str(event, "location")) + "\r\n"
                        + "DESCRIPTION:" + icsText(str(event, "description").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").replace("{at}", "@").trim()) + "\r\n"
                        + "END:VEVENT\r\nEND:VCALENDAR\r\n";
                send(r, 200, "text/calendar; charset=utf-8", ics);
                return;
            }
        }
        send(r, 404, "text/plain", "unknown event");
    }

    private static String icsTime(long millis) {
        return ICS_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
    }

    private static String icsText(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    // ---- persons ----

    private void persons(Request r) throws IOException {
        String letter = r.query.get("letter");
        String search = r.query.get("search");
        JsonArray out = new JsonArray();
        for (JsonElement p : load("persons.json", r).getAsJsonArray()) {
            JsonObject person = p.getAsJsonObject().deepCopy();
            String first = str(person, "first_name");
            String last = str(person, "last_name");
            boolean match = letter != null
                    ? fold(last).regionMatches(true, 0, letter, 0, 1)
                    : search != null && ((last + ", " + first).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))
                            || (first + " " + last).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)));
            if (match) {
                person.remove("org_units");
                out.add(person);
            }
        }
        json(r, 200, wrap("persons", out));
    }

    /** "Özdemir" -> "Ozdemir", so umlauts fall under the plain letter. */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private void personDetails(Request r) throws IOException {
        JsonArray persons = load("persons.json", r).getAsJsonArray();
        JsonArray out = new JsonArray();
        JsonArray uids = r.body().has("uid_list") ? r.body().getAsJsonArray("uid_list") : new JsonArray();
        for (JsonElement uid : uids) {
            for (JsonElement p : persons) {
                if (uid.getAsString().equals(str(p.getAsJsonObject(), "uid"))) {
                    out.add(p);
                }
            }
        }
        json(r, 200, wrap("persons", out));
    }

    // ---- login and the token's user ----

    private void login(Request r) throws IOException {
        JsonObject user = user(r, str(r.body(), "matriculation_number"));
        if (user == null || !str(user, "password").equals(str(r.body(), "password"))) {
            send(r, 401, "text/plain", "wrong matriculation number or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "matriculation_number"));
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.add("name", user.get("name"));
        out.add("birthday", user.get("birthday"));
        out.addProperty("last_modified", String.valueOf(Files.getLastModifiedTime(data.resolve("users.json")).toMillis()));
        json(r, 200, out);
    }

    /**
     * The user the body's token belongs to; answers 401 and gives null for an unknown token or one
     * of another matriculation number than the body names.
     */
    private JsonObject owner(Request r) throws IOException {
        String number = tokens.get(String.valueOf(str(r.body(), "token")));
        String named = str(r.body(), "matriculation_number");
        if (number == null || (named != null && !named.equals(number))) {
            send(r, 401, "text/plain", "login required");
            return null;
        }
        return user(r, number);
    }

    private JsonObject user(Request r, String number) throws IOException {
        for (JsonElement u : load("users.json", r).getAsJsonArray()) {
            if (u.getAsJsonObject().get("matriculation_number").getAsString().equals(number)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private void grades(Request r) throws IOException {
        JsonObject user = owner(r);
        if (user == null) {
            return;
        }
        int current = semesterIndex(today());
        JsonArray semesters = new JsonArray();
        for (JsonElement s : user.getAsJsonArray("grades")) {
            JsonObject semester = new JsonObject();
            semester.addProperty("semester_id", semesterId(current + s.getAsJsonObject().get("semester").getAsInt()));
            JsonArray exams = new JsonArray();
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("exams")) {
                JsonObject exam = e.getAsJsonObject().deepCopy();
                exam.addProperty("exam_date", midnight(today().plusDays(exam.get("exam_date").getAsLong())));
                exam.addProperty("change_date", midnight(today().plusDays(exam.get("change_date").getAsLong())));
                exams.add(exam);
            }
            semester.add("exams", exams);
            semesters.add(semester);
        }
        json(r, 200, wrap("semester", semesters));
    }

    private void schedules(Request r) throws IOException {
        JsonObject user = owner(r);
        if (user == null) {
            return;
        }
        JsonElement courses = load("courses.json", r);
        JsonObject out = new JsonObject();
        out.addProperty("semester_id", semesterId(semesterIndex(today())));
        for (String list : new String[] {"allowed", "in_selection"}) {
            JsonArray classes = new JsonArray();
            for (JsonElement verid : user.getAsJsonArray(list)) {
                JsonObject course = course(courses, verid.getAsString());
                JsonObject lecture = new JsonObject();
                lecture.add("number", course.get("number"));
                lecture.add("verid", course.get("verid"));
                lecture.add("title", course.get("title"));
                lecture.add("instructors", course.get("instructors"));
                lecture.add("lecture_dates", lectureDates(course));
                classes.add(lecture);
            }
            out.add(list, classes);
        }
        json(r, 200, out);
    }

    private void libraryCard(Request r) throws IOException {
        JsonObject user = owner(r);
        if (user == null) {
            return;
        }
        if (!user.has("library_card")) {
            send(r, 404, "text/plain", "no library card");
            return;
        }
        json(r, 200, wrap("card_number", user.get("library_card")));
    }

    /** Mode 0 reads a number's settings without a token; mode 1 writes the token owner's. */
    private void settings(Request r) throws IOException {
        JsonObject body = r.body();
        String number = str(body, "matriculation_number");
        JsonObject settings;
        if (body.has("settings_mode") && body.get("settings_mode").getAsInt() == 1) {
            if (owner(r) == null) {
                return;
            }
            settings = new JsonObject();
            for (String key : new String[] {"grades_read", "grades_push", "schedule"}) {
                settings.addProperty(key, body.has(key) && body.get(key).getAsBoolean());
            }
            changedSettings.put(number, settings);
        } else {
            JsonObject user = user(r, number);
            if (user == null) {
                send(r, 404, "text/plain", "unknown matriculation number");
                return;
            }
            settings = changedSettings.getOrDefault(number, user.getAsJsonObject("settings"));
        }
        JsonObject out = settings.deepCopy();
        out.addProperty("matriculation_number", number);
        json(r, 200, wrap("settings", out));
    }

    /** Registers or ends the token owner's grade push. */
    private void push(Request r) throws IOException {
        JsonObject user = owner(r);
        if (user == null) {
            return;
        }
        String number = str(user, "matriculation_number");
        if (r.body().has("push") && r.body().get("push").getAsBoolean()) {
            pushTokens.put(number, str(r.body(), "device_token"));
        } else {
            pushTokens.remove(number);
        }
        send(r, 200, "text/plain", "OK");
    }

    private void studyCardCheck(Request r) throws IOException {
        JsonObject user = user(r, r.query.get("matriculationNumber"));
        if (user == null) {
            send(r, 404, "text/plain", "unknown matriculation number");
            return;
        }
        JsonObject out = new JsonObject();
        out.add("matriculation_number", user.get("matriculation_number"));
        out.add("blocked", user.get("blocked"));
        json(r, 200, out);
    }

    // ---- URL shortener, pages and images ----

    private void shorten(Request r) throws IOException {
        String code = shortCodes.computeIfAbsent(r.query.get("url"), u -> {
            synchronized (longUrls) {
                String next = Integer.toString(longUrls.size() + 1, 36);
                longUrls.put(next, u);
                return next;
            }
        });
        json(r, 200, wrap("shorturl", new JsonPrimitive(r.base + "/s/" + code)));
    }

    /** Pages and pictures with Last-Modified; room and card pictures need the app's Basic credentials. */
    private void file(Request r, String path) throws IOException {
        Path folder = data.resolve(path.startsWith("/img/") ? "img" : "pages").normalize();
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(r, 404, "text/plain", "not found");
            return;
        }
        if ((path.startsWith("/img/rooms/") || path.startsWith("/img/cards/"))
                && !IMAGE_AUTH.equals(r.exchange.getRequestHeaders().getFirst("Authorization"))) {
            r.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"images\"");
            send(r, 401, "text/plain", "authorization required");
            return;
        }
        Instant modified = Files.getLastModifiedTime(file).toInstant();
        r.exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(modified.atZone(ZoneOffset.UTC)));
        send(r, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    // ---- helpers ----

    /** A data file with {base} (this server as the client addressed it) and {tls} (the HTTPS port, scheme http) filled in. */
    private JsonElement load(String file, Request r) throws IOException {
        String text = Files.readString(data.resolve(file)).replace("{base}", r.base).replace("{tls}", r.tls);
        return JsonParser.parseString(text);
    }

    private void json(Request r, int status, JsonObject body) throws IOException {
        send(r, status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(Request r, int status, String type, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            r.exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean noBody = bytes.length == 0 || r.exchange.getRequestMethod().equals("HEAD");
        r.exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) {
            r.exchange.getResponseBody().write(bytes);
        }
    }

    private static JsonObject pick(JsonElement object, String key) {
        return wrap(key, object.getAsJsonObject().get(key));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean has(JsonArray numbers, int number) {
        for (JsonElement e : numbers) {
            if (e.getAsInt() == number) {
                return true;
            }
        }
        return false;
    }

    /** The JVM's default zone at the time of the request: the app under test runs in the same JVM. */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private LocalDate today() {
        return LocalDate.now(zone());
    }

    private long midnight(LocalDate day) {
        return day.atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    private long at(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(zone()).toInstant().toEpochMilli();
    }

    /** Semesters counted on: index/2 is the year, even = summer "YYYY1" (Apr–Sep), odd = winter "YYYY2" (Oct–Mar). */
    private static int semesterIndex(LocalDate day) {
        int month = day.getMonthValue();
        return month >= 4 && month <= 9 ? day.getYear() * 2 : (month >= 10 ? day.getYear() : day.getYear() - 1) * 2 + 1;
    }

    private static String semesterId(int index) {
        return (index / 2) + (index % 2 == 0 ? "1" : "2");
    }

    private static LocalDate semesterStart(int index) {
        return LocalDate.of(index / 2, index % 2 == 0 ? 4 : 10, 1);
    }

    /** One exchange: query parameters, the JSON body read once, and the base URLs the data is filled with. */
    private final class Request {
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<>();
        final String base;
        final String tls;
        private JsonObject body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost:" + exchange.getLocalAddress().getPort();
            }
            base = (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
            tls = "http://" + host.replaceFirst(":\\d+$", "") + ":" + httpsPort;
        }

        JsonObject body() throws IOException {
            if (body == null) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
                body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            }
            return body;
        }
    }
}
