/*
 * Stand-in for the app's backend, a server that cannot be had here: a small HTTP server on
 * loopback. "getholiday" works the public holidays of germany (with the states' own holidays),
 * uk and us out by their rules and takes the German school vacations from vacations.tsv beside
 * this file; it answers 304 when If-Modified-Since is not older than the data's last update.
 * "activate", the licence check, always refuses. The start and the tests start it and point the
 * app at it with the system property "lanvalin.backend".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

public class HolidayBackend {

    private static final String[] COUNTRIES = {"germany", "uk", "us"};
    private static final String[] STATES = {"Baden-Württemberg", "Bayern", "Berlin", "Brandenburg", "Bremen",
            "Hamburg", "Hessen", "Mecklenburg-Vorpommern", "Niedersachsen", "Nordrhein-Westfalen", "Rheinland-Pfalz",
            "Saarland", "Sachsen", "Sachsen-Anhalt", "Schleswig-Holstein", "Thüringen"};

    /** A holiday: its titles, how its date follows from the year, and where it is kept. */
    private static final class Rule {
        final String country, de, en, states;
        final IntFunction<LocalDate> date;

        Rule(String country, String de, String en, String states, IntFunction<LocalDate> date) {
            this.country = country;
            this.de = de;
            this.en = en;
            this.states = states;
            this.date = date;
        }
    }

    private static final List<Rule> RULES = new ArrayList<>();

    static {
        de("Neujahr", "New Year's Day", null, y -> LocalDate.of(y, 1, 1));
        de("Heilige Drei Könige", "Epiphany", "Baden-Württemberg|Bayern|Sachsen-Anhalt", y -> LocalDate.of(y, 1, 6));
        de("Internationaler Frauentag", "International Women's Day", "Berlin|Mecklenburg-Vorpommern", y -> LocalDate.of(y, 3, 8));
        de("Karfreitag", "Good Friday", null, y -> easter(y).minusDays(2));
        de("Ostersonntag", "Easter Sunday", "Brandenburg", HolidayBackend::easter);
        de("Ostermontag", "Easter Monday", null, y -> easter(y).plusDays(1));
        de("Tag der Arbeit", "Labour Day", null, y -> LocalDate.of(y, 5, 1));
        de("Christi Himmelfahrt", "Ascension Day", null, y -> easter(y).plusDays(39));
        de("Pfingstsonntag", "Whit Sunday", "Brandenburg", y -> easter(y).plusDays(49));
        de("Pfingstmontag", "Whit Monday", null, y -> easter(y).plusDays(50));
        de("Fronleichnam", "Corpus Christi", "Baden-Württemberg|Bayern|Hessen|Nordrhein-Westfalen|Rheinland-Pfalz|Saarland",
                y -> easter(y).plusDays(60));
        de("Mariä Himmelfahrt", "Assumption Day", "Saarland", y -> LocalDate.of(y, 8, 15));
        de("Weltkindertag", "World Children's Day", "Thüringen", y -> LocalDate.of(y, 9, 20));
        de("Tag der Deutschen Einheit", "German Unity Day", null, y -> LocalDate.of(y, 10, 3));
        de("Reformationstag", "Reformation Day", "Brandenburg|Bremen|Hamburg|Mecklenburg-Vorpommern|Niedersachsen|Sachsen"
                + "|Sachsen-Anhalt|Schleswig-Holstein|Thüringen", y -> LocalDate.of(y, 10, 31));
        de("Allerheiligen", "All Saints' Day", "Baden-Württemberg|Bayern|Nordrhein-Westfalen|Rheinland-Pfalz|Saarland",
                y -> LocalDate.of(y, 11, 1));
        de("Buß- und Bettag", "Day of Repentance and Prayer", "Sachsen",
                y -> LocalDate.of(y, 11, 22).with(TemporalAdjusters.previous(DayOfWeek.WEDNESDAY)));
        de("1. Weihnachtstag", "Christmas Day", null, y -> LocalDate.of(y, 12, 25));
        de("2. Weihnachtstag", "Boxing Day", null, y -> LocalDate.of(y, 12, 26));

        // England and Wales: a bank holiday on a weekend moves to the next free weekday.
        rule("uk", "Neujahr", "New Year's Day", y -> ukSubstitute(LocalDate.of(y, 1, 1), null));
        rule("uk", "Karfreitag", "Good Friday", y -> easter(y).minusDays(2));
        rule("uk", "Ostermontag", "Easter Monday", y -> easter(y).plusDays(1));
        rule("uk", "Bankfeiertag Anfang Mai", "Early May bank holiday", y -> nth(y, 5, DayOfWeek.MONDAY, 1));
        rule("uk", "Bankfeiertag im Frühling", "Spring bank holiday", y -> nth(y, 5, DayOfWeek.MONDAY, -1));
        rule("uk", "Bankfeiertag im Sommer", "Summer bank holiday", y -> nth(y, 8, DayOfWeek.MONDAY, -1));
        rule("uk", "1. Weihnachtstag", "Christmas Day", y -> ukSubstitute(LocalDate.of(y, 12, 25), LocalDate.of(y, 12, 26)));
        rule("uk", "2. Weihnachtstag", "Boxing Day", y -> ukSubstitute(LocalDate.of(y, 12, 26),
                ukSubstitute(LocalDate.of(y, 12, 25), LocalDate.of(y, 12, 26))));

        // Federal holidays: a fixed date on a Saturday is kept on the Friday, on a Sunday on the Monday.
        rule("us", "Neujahr", "New Year's Day", y -> usObserved(LocalDate.of(y, 1, 1)));
        rule("us", "Martin Luther King Jr. Day", "Martin Luther King Jr. Day", y -> nth(y, 1, DayOfWeek.MONDAY, 3));
        rule("us", "Presidents' Day", "Presidents' Day", y -> nth(y, 2, DayOfWeek.MONDAY, 3));
        rule("us", "Memorial Day", "Memorial Day", y -> nth(y, 5, DayOfWeek.MONDAY, -1));
        rule("us", "Juneteenth", "Juneteenth", y -> usObserved(LocalDate.of(y, 6, 19)));
        rule("us", "Unabhängigkeitstag", "Independence Day", y -> usObserved(LocalDate.of(y, 7, 4)));
        rule("us", "Tag der Arbeit", "Labor Day", y -> nth(y, 9, DayOfWeek.MONDAY, 1));
        rule("us", "Columbus Day", "Columbus Day", y -> nth(y, 10, DayOfWeek.MONDAY, 2));
        rule("us", "Veteranentag", "Veterans Day", y -> usObserved(LocalDate.of(y, 11, 11)));
        rule("us", "Thanksgiving", "Thanksgiving Day", y -> nth(y, 11, DayOfWeek.THURSDAY, 4));
        rule("us", "1. Weihnachtstag", "Christmas Day", y -> usObserved(LocalDate.of(y, 12, 25)));
    }

    private static void de(String de, String en, String states, IntFunction<LocalDate> date) {
        RULES.add(new Rule("germany", de, en, states, date));
    }

    private static void rule(String country, String de, String en, IntFunction<LocalDate> date) {
        RULES.add(new Rule(country, de, en, null, date));
    }

    /** Easter Sunday of the Gregorian calendar. */
    static LocalDate easter(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(y, month, day);
    }

    /** The n-th (from 1, or -1 for the last) given weekday of a month. */
    static LocalDate nth(int y, int month, DayOfWeek day, int n) {
        LocalDate first = LocalDate.of(y, month, 1);
        return n < 0 ? first.with(TemporalAdjusters.lastInMonth(day)) : first.with(TemporalAdjusters.dayOfWeekInMonth(n, day));
    }

    /** A bank holiday on a weekend moves to the next weekday that is not the other holiday's day. */
    static LocalDate ukSubstitute(LocalDate date, LocalDate other) {
        LocalDate d = date;
        while (d.getDayOfWeek().getValue() > 5 || (!d.equals(date) && d.equals(other))) {
            d = d.plusDays(1);
        }
        return d;
    }

    static LocalDate usObserved(LocalDate date) {
        switch (date.getDayOfWeek()) {
            case SATURDAY: return date.minusDays(1);
            case SUNDAY: return date.plusDays(1);
            default: return date;
        }
    }

    private final HttpServer server;
    private final String lastUpdate;
    /** state, German title, English title, first day (MM-dd), last day (MM-dd) */
    private final List<String[]> vacations = new ArrayList<>();

    private HolidayBackend() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                HolidayBackend.class.getResourceAsStream("vacations.tsv"), StandardCharsets.UTF_8))) {
            lastUpdate = in.readLine().split("\t")[1];
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    vacations.add(line.split("\t"));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of loopback and sets the system property that points the
     * app at it.
     */
    public static HolidayBackend start() throws IOException {
        HolidayBackend backend = new HolidayBackend();
        System.setProperty("lanvalin.backend", "http://127.0.0.1:" + backend.server.getAddress().getPort() + "/app.php/");
        return backend;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer = "";
        try {
            if (exchange.getRequestURI().getPath().endsWith("/getholiday")) {
                String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
                if (since != null && since.trim().compareTo(lastUpdate) >= 0) {
                    status = 304;
                } else {
                    JSONObject json = new JSONObject(request);
                    answer = holidays(json.getString("country"), json.getString("year")).toString();
                }
            } else {
                // The licence check refuses every code.
                status = 403;
                answer = new JSONObject().put("status", "error").put("message", "code refused").toString();
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * One value per country and year: the app keeps one country's holidays at a time, so country
     * "all" answers as germany, its default country; year "all" stands for this year and the four
     * after.
     */
    JSONObject holidays(String country, String year) throws JSONException {
        int thisYear = LocalDate.now().getYear();
        JSONArray values = new JSONArray();
        for (String c : COUNTRIES) {
            if (!c.equals("all".equals(country) ? "germany" : country)) {
                continue;
            }
            int from = "all".equals(year) ? thisYear : Integer.parseInt(year);
            int to = "all".equals(year) ? thisYear + 4 : from;
            for (int y = from; y <= to; y++) {
                values.put(countryYear(c, y));
            }
        }
        return new JSONObject().put("last_update", lastUpdate).put("values", values);
    }

    private JSONObject countryYear(String country, int y) throws JSONException {
        JSONArray global = new JSONArray();
        for (Rule rule : RULES) {
            if (rule.country.equals(country) && rule.states == null) {
                global.put(event(rule.de, rule.en, rule.date.apply(y), rule.date.apply(y)));
            }
        }
        JSONObject value = new JSONObject().put("globalevents", new JSONObject().put("event", global));
        if (!"germany".equals(country)) {
            return value;
        }
        JSONArray states = new JSONArray();
        for (String state : STATES) {
            JSONObject stateObj = new JSONObject().put("title", state);
            JSONArray local = new JSONArray();
            for (Rule rule : RULES) {
                if (rule.states != null && ("|" + rule.states + "|").contains("|" + state + "|")) {
                    local.put(event(rule.de, rule.en, rule.date.apply(y), rule.date.apply(y)));
                }
            }
            JSONArray stateVacations = new JSONArray();
            for (String[] v : vacations) {
                if (v[0].equals(state)) {
                    LocalDate start = MonthDay.parse("--" + v[3]).atYear(y);
                    LocalDate end = MonthDay.parse("--" + v[4]).atYear(y);
                    stateVacations.put(event(v[1], v[2], start, end.isBefore(start) ? end.plusYears(1) : end));
                }
            }
            if (local.length() > 0) {
                stateObj.put("localevents", new JSONObject().put("event", local));
            }
            if (stateVacations.length() > 0) {
                stateObj.put("vacations", new JSONObject().put("event", stateVacations));
            }
            states.put(stateObj);
        }
        return value.put("states", new JSONObject().put("state", states));
    }

    private static JSONObject event(String de, String en, LocalDate start, LocalDate end) throws JSONException {
        return new JSONObject().put("title", new JSONObject().put("de", de).put("en", en))
                .put("startdate", start.toString()).put("enddate", end.toString());
    }
}
