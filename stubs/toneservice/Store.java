// Tone service stand-in: its in-memory store (the catalogue read from catalogue.tsv; users, pins,
// SMS, credit, owned tones, tone boxes and orders made at run time) with the service's rules and
// answer codes.
package toneservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    static final String OK = "000000", WRONG_PASSWORD = "301003", OWNED = "302011", NO_CREDIT = "310001",
            NO_TONE_SERVICE = "308001", BOX_REFUSED = "302003", WRONG_RANGE = "200005",
            NOT_FOUND = "302001", BAD_CALLER = "308002";
    static final String SERVICE_WORD = "Ri-Navaz";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Category { String path, name, picture; }
    static final class Singer { String id, name, picture; }
    static final class Banner { String picture, type, info; }
    static final class Tone { String id, code, name, singer, uploadTime, category, info; long price, orderTimes; boolean offer; }
    static final class Owned { String personId, toneId, downTime; }
    static final class Box { String id, timeType, setType, start, end, setTime, caller; final List<String> toneIds = new ArrayList<>(); }
    static final class Order { String phone, kind, toneCode, to, time; long price; }

    static final class User {
        final String phone;
        String pwd;
        long credit;
        final List<Owned> tones = new ArrayList<>();
        final List<Box> boxes = new ArrayList<>();

        User(String phone) {
            this.phone = phone;
        }
    }

    private final Path file;
    private final SecureRandom random = new SecureRandom();
    private String pictures, audio, noPicture;
    private final List<String> carrier = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final Map<String, Singer> singers = new LinkedHashMap<>();
    private final List<Tone> tones = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>(), sms = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextPerson, nextBox;

    Store(Path file) throws IOException {
        this.file = file;
        load();
    }

    /** Reads the catalogue and forgets everything made at run time. */
    synchronized void load() throws IOException {
        carrier.clear(); categories.clear(); singers.clear(); tones.clear(); banners.clear();
        users.clear(); pins.clear(); sms.clear(); orders.clear();
        nextPerson = 500001;
        nextBox = 100001;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "pictures": pictures = f[1]; break;
                case "audio": audio = f[1]; break;
                case "nopicture": noPicture = f[1]; break;
                case "carrier": carrier.addAll(Arrays.asList(f).subList(1, f.length)); break;
                case "category": {
                    Category c = new Category();
                    c.path = f[1]; c.name = f[2]; c.picture = f[3];
                    categories.add(c);
                    break;
                }
                case "singer": {
                    Singer s = new Singer();
                    s.id = f[1]; s.name = f[2]; s.picture = f[3];
                    singers.put(s.id, s);
                    break;
                }
                case "tone": {
                    Tone t = new Tone();
                    t.id = f[1]; t.code = f[2]; t.name = f[3]; t.singer = f[4]; t.price = Long.parseLong(f[5]);
                    t.uploadTime = f[6]; t.orderTimes = Long.parseLong(f[7]); t.category = f[8];
                    t.offer = f[9].equals("1"); t.info = f[10];
                    tones.add(t);
                    break;
                }
                case "banner": {
                    Banner b = new Banner();
                    b.picture = f[1]; b.type = f[2]; b.info = f[3];
                    banners.add(b);
                    break;
                }
                default: throw new IOException("unknown record in " + file + ": " + f[0]);
            }
        }
    }

    // ---- catalogue ----

    synchronized String categoriesJson() {
        List<String> items = new ArrayList<>();
        for (Category c : categories)
            items.add(Json.obj("name", c.name, "pathOfUrl", c.path, "imageAddress", pictures + c.picture + ".png"));
        return Json.obj("content", Json.arr(items));
    }

    synchronized String bannersJson() {
        List<String> items = new ArrayList<>();
        for (Banner b : banners)
            items.add(Json.obj("image", "http://" + pictures + b.picture + ".png", "typeInfo", b.info, "bannerType", b.type));
        return Json.obj("slider", Json.arr(items));
    }

    /** All tones, the offers, or one category's (null for a path that names no category). */
    synchronized List<Tone> tones(String list) {
        if (list != null && !list.equals("rbt_Offers") && categories.stream().noneMatch(c -> c.path.equals(list)))
            return null;
        List<Tone> out = new ArrayList<>();
        for (Tone t : tones)
            if (list == null || (list.equals("rbt_Offers") ? t.offer : t.category.equals(list))) out.add(t);
        return out;
    }

    /** Tones whose code is the given code first, then those whose name or singer holds the words. */
    synchronized List<Tone> search(String code, String name, String singer) {
        List<Tone> byCode = new ArrayList<>(), others = new ArrayList<>();
        for (Tone t : tones) {
            if (!blank(code) && t.code.equalsIgnoreCase(code.trim())) byCode.add(t);
            else if (holds(t.name, name) || holds(singers.get(t.singer).name, singer)) others.add(t);
        }
        byCode.addAll(others);
        return byCode;
    }

    synchronized List<Singer> singers() {
        return new ArrayList<>(singers.values());
    }

    synchronized String toneJson(Tone t) {
        Singer s = singers.get(t.singer);
        return Json.obj("toneID", t.id, "toneCode", t.code, "toneName", t.name, "singerName", s.name,
                "singerAddress", singerAddress(s), "toneAddress", audio + t.code + ".wav",
                "price", String.valueOf(t.price), "info", t.info);
    }

    /** The app shows singerCover as the name and loads singerName as the picture's address. */
    synchronized String singerJson(Singer s) {
        return Json.obj("singerName", s.picture.equals("none") ? "none" : pictures + s.picture + ".png", "singerCover", s.name);
    }

    /** A field to sort by, or null for a name the record lacks. */
    synchronized Comparable<?> field(Object record, String name) {
        if (record instanceof Singer) {
            Singer s = (Singer) record;
            return name.equals("singerCover") ? s.name : name.equals("singerName") ? s.picture : null;
        }
        Tone t = (Tone) record;
        switch (name) {
            case "orderTimes": return t.orderTimes;
            case "uploadTime": return t.uploadTime;
            case "toneID": return Long.parseLong(t.id);
            case "toneCode": return t.code;
            case "toneName": return t.name;
            case "singerName": return singers.get(t.singer).name;
            case "price": return t.price;
            default: return null;
        }
    }

    synchronized boolean hasPicture(String name) {
        return categories.stream().anyMatch(c -> c.picture.equals(name)) || banners.stream().anyMatch(b -> b.picture.equals(name))
                || singers.values().stream().anyMatch(s -> s.picture.equals(name));
    }

    synchronized boolean isNoPicture(String path) {
        return noPicture.endsWith(path);
    }

    synchronized boolean hasTone(String code) {
        return tones.stream().anyMatch(t -> t.code.equals(code));
    }

    // ---- registration and login ----

    /** Makes a pin and sends it as an SMS: "0" when it went out, "1" for a malformed number. */
    synchronized String requestPin(String phone) {
        if (phone == null || !phone.matches("9\\d{9}")) return "1";
        String pin = String.format("%06d", random.nextInt(1_000_000));
        pins.put(phone, pin);
        // No SMS leaves the process. The message is only kept in the sms map, where lastSms reads
        // it back, whereas a real pin request reaches the phone.
        sms.put(phone, SERVICE_WORD + ": " + pin);
        return "0";
    }

    /** "1" wrong pin, "3" a number the carrier doesn't serve, otherwise the user's password. */
    synchronized String register(String phone, String seed) {
        String pin = phone == null ? null : pins.get(phone);
        if (pin == null || seed == null || !sha256(pin).equalsIgnoreCase(seed.trim())) return "1";
        pins.remove(phone);
        if (!served(phone)) return "3";
        User u = users.computeIfAbsent(phone, User::new);
        if (u.pwd == null) {
            String letters = "abcdefghjkmnpqrstuvwxyz23456789";
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(letters.charAt(random.nextInt(letters.length())));
            u.pwd = b.toString();
        }
        return u.pwd;
    }

    synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    synchronized String login(String phone, String pwd) {
        return user(phone, pwd) != null ? OK : WRONG_PASSWORD;
    }

    // ---- the user's tones, orders and presents ----

    /** The user's tones as records, or null when phone and password don't match. */
    synchronized List<String> userTones(String phone, String pwd) {
        User u = user(phone, pwd);
        if (u == null) return null;
        List<String> out = new ArrayList<>();
        for (Owned o : u.tones) out.add(recordJson(o));
        return out;
    }

    synchronized String order(String phone, String pwd, String code, String id) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Tone t = tone(code, id);
        if (t == null) return NOT_FOUND;
        if (owned(u, t) != null) return OWNED;
        if (u.credit < t.price) return NO_CREDIT;
        charge(u, t, "order", phone);
        own(u, t);
        return OK;
    }

    synchronized String present(String phone, String pwd, String to, String code, String id) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Tone t = tone(code, id);
        if (t == null) return NOT_FOUND;
        if (!served(to)) return NO_TONE_SERVICE;
        User friend = users.get(to);
        if (friend != null && owned(friend, t) != null) return OWNED;
        if (u.credit < t.price) return NO_CREDIT;
        charge(u, t, "present", to);
        own(users.computeIfAbsent(to, User::new), t);
        return OK;
    }

    /** Deletes one of the user's tones (by personID), from every box too. */
    synchronized String deleteTone(String phone, String pwd, String personId) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Owned o = u.tones.stream().filter(x -> x.personId.equals(personId)).findFirst().orElse(null);
        if (o == null) return NOT_FOUND;
        u.tones.remove(o);
        for (Box b : u.boxes) b.toneIds.remove(o.toneId);
        u.boxes.removeIf(b -> b.toneIds.isEmpty());
        return OK;
    }

    /** Makes one of the user's tones the default: the only tone of the default box. */
    synchronized String setDefault(String phone, String pwd, String code, String id) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Tone t = tone(code, id);
        if (t == null || owned(u, t) == null) return NOT_FOUND;
        Box b = u.boxes.stream().filter(Store::isDefault).findFirst().orElse(null);
        if (b == null) {
            String day = now().substring(0, 10);
            b = newBox(u, "1", "2", day + " 00:00:00", day + " 23:59:59", null);
        }
        b.toneIds.clear();
        b.toneIds.add(t.id);
        return OK;
    }

    // ---- tone boxes ----

    /** The user's boxes, the default box first, or null when phone and password don't match. */
    synchronized List<String> boxes(String phone, String pwd) {
        User u = user(phone, pwd);
        if (u == null) return null;
        List<String> out = new ArrayList<>();
        for (Box b : u.boxes) if (isDefault(b)) out.add(boxJson(b));
        for (Box b : u.boxes) if (!isDefault(b)) out.add(boxJson(b));
        return out;
    }

    /** A box's tones as records (none for a box the user lacks), or null when phone and password don't match. */
    synchronized List<String> boxTones(String phone, String pwd, String boxId) {
        User u = user(phone, pwd);
        if (u == null) return null;
        List<String> out = new ArrayList<>();
        Box b = box(u, boxId);
        if (b != null)
            for (String toneId : b.toneIds)
                for (Owned o : u.tones) if (o.toneId.equals(toneId)) out.add(recordJson(o));
        return out;
    }

    synchronized String addToBox(String phone, String pwd, String boxId, String code, String id) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Box b = box(u, boxId);
        Tone t = tone(code, id);
        if (b == null || t == null || owned(u, t) == null || b.toneIds.contains(t.id)) return BOX_REFUSED;
        b.toneIds.add(t.id);
        return OK;
    }

    /** Takes a tone out of a box; a box left without tones is gone. */
    synchronized String removeFromBox(String phone, String pwd, String boxId, String code, String id) {
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Box b = box(u, boxId);
        Tone t = tone(code, id);
        if (b == null || t == null || !b.toneIds.remove(t.id)) return NOT_FOUND;
        if (b.toneIds.isEmpty()) u.boxes.remove(b);
        return OK;
    }

    /**
     * Makes a box for one of the user's tones. Times are "yyyy-MM-dd HH:mm:ss": daily boxes carry
     * the clock, weekly ones the weekday (1 Monday .. 7 Sunday) as the day of January 2001, whose
     * first day was a Monday. Returns null for an unknown action.
     */
    synchronized String configure(String phone, String pwd, String code, String id, String action,
                                  String caller, String start, String end) {
        if (!List.of("default", "daily", "weekly", "startAndEnd").contains(String.valueOf(action))) return null;
        User u = user(phone, pwd);
        if (u == null) return WRONG_PASSWORD;
        Tone t = tone(code, id);
        if (t == null || owned(u, t) == null) return NOT_FOUND;
        caller = caller == null ? "" : caller.trim();
        if (!caller.isEmpty() && !caller.matches("9\\d{9}")) return BAD_CALLER;
        start = start == null ? "" : start.trim();
        end = end == null ? "" : end.trim();
        String day = now().substring(0, 10), timeType;
        switch (action) {
            case "default":
                if (caller.isEmpty()) return setDefault(phone, pwd, code, id);
                timeType = "1";
                start = day + " 00:00:00";
                end = day + " 23:59:59";
                break;
            case "daily":
                if (!clock(start) || !clock(end) || start.compareTo(end) >= 0) return WRONG_RANGE;
                timeType = "2";
                start = day + " " + start;
                end = day + " " + end;
                break;
            case "weekly":
                if (!start.matches("[1-7]") || !end.matches("[1-7]")) return WRONG_RANGE;
                timeType = "3";
                start = "2001-01-0" + start + " 00:00:00";
                end = "2001-01-0" + end + " 23:59:59";
                break;
            case "startAndEnd":
                try {
                    if (!LocalDateTime.parse(start, STAMP).isBefore(LocalDateTime.parse(end, STAMP))) return WRONG_RANGE;
                } catch (DateTimeParseException e) {
                    return WRONG_RANGE;
                }
                timeType = "6";
                break;
            default:
                throw new IllegalArgumentException(action);
        }
        newBox(u, timeType, caller.isEmpty() ? "2" : "4", start, end, caller.isEmpty() ? null : caller).toneIds.add(t.id);
        return OK;
    }

    // ---- test support ----

    /** Adds credit to a number the carrier serves; null for another number. */
    synchronized String credit(String phone, long amount) {
        if (!served(phone)) return null;
        users.computeIfAbsent(phone, User::new).credit += amount;
        return account(phone);
    }

    synchronized String account(String phone) {
        User u = phone == null ? null : users.get(phone);
        if (u == null) return null;
        List<String> items = new ArrayList<>();
        for (Order o : orders)
            if (o.phone.equals(phone))
                items.add(Json.obj("kind", o.kind, "toneCode", o.toneCode, "to", o.to, "price", o.price, "time", o.time));
        return Json.obj("phoneNumber", phone, "registered", u.pwd != null, "credit", u.credit,
                "tones", u.tones.size(), "boxes", u.boxes.size(), "orders", Json.arr(items));
    }

    // ---- helpers ----

    private User user(String phone, String pwd) {
        User u = phone == null ? null : users.get(phone);
        return u != null && u.pwd != null && u.pwd.equals(pwd) ? u : null;
    }

    private boolean served(String phone) {
        return phone != null && phone.matches("9\\d{9}") && carrier.stream().anyMatch(phone::startsWith);
    }

    private Tone tone(String code, String id) {
        for (Tone t : tones)
            if (t.code.equals(code) && (blank(id) || t.id.equals(id))) return t;
        return null;
    }

    private static Owned owned(User u, Tone t) {
        return u.tones.stream().filter(o -> o.toneId.equals(t.id)).findFirst().orElse(null);
    }

    private void own(User u, Tone t) {
        Owned o = new Owned();
        o.personId = String.valueOf(nextPerson++);
        o.toneId = t.id;
        o.downTime = now();
        u.tones.add(o);
    }

    private void charge(User u, Tone t, String kind, String to) {
        u.credit -= t.price;
        t.orderTimes++;
        Order o = new Order();
        o.phone = u.phone; o.kind = kind; o.toneCode = t.code; o.to = to; o.price = t.price; o.time = now();
        orders.add(o);
    }

    private static Box box(User u, String id) {
        return u.boxes.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
    }

    private Box newBox(User u, String timeType, String setType, String start, String end, String caller) {
        Box b = new Box();
        b.id = String.valueOf(nextBox++);
        b.timeType = timeType; b.setType = setType; b.start = start; b.end = end; b.caller = caller; b.setTime = now();
        u.boxes.add(b);
        return b;
    }

    private static boolean isDefault(Box b) {
        return b.timeType.equals("1") && b.setType.equals("2");
    }

    private String recordJson(Owned o) {
        Tone t = tones.stream().filter(x -> x.id.equals(o.toneId)).findFirst().get();
        Singer s = singers.get(t.singer);
        return Json.obj("toneID", t.id, "toneCode", t.code, "toneName", t.name, "singerName", s.name,
                "singerAddress", singerAddress(s), "downTime", o.downTime, "personID", o.personId);
    }

    private static String boxJson(Box b) {
        return Json.obj("toneBoxID", b.id, "timeType", b.timeType, "setType", b.setType, "startTime", b.start,
                "endTime", b.end, "setTime", b.setTime, "callerNumber", b.caller);
    }

    private String singerAddress(Singer s) {
        return s.picture.equals("none") ? noPicture : pictures + s.picture + ".png";
    }

    private static boolean clock(String s) {
        try {
            LocalTime.parse(s);
            return s.matches("\\d\\d:\\d\\d:\\d\\d");
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static boolean holds(String value, String words) {
        return !blank(words) && value.toLowerCase(Locale.ROOT).contains(words.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
