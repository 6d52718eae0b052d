package standin.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's state, held in memory: the records of stubs/backend/seed.json (read with
 * Gson into the classes below, field names as in the file) plus what the running server adds
 * (sessions, orders). Everything an answer says is computed from here.
 */
public class State {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    /** the zone the stand-in prices, stamps and expires in: China time, as charges are billed. */
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    public Version version;
    public Ad ad;
    public List<User> users = new ArrayList<User>();
    public List<Operator> operators = new ArrayList<Operator>();
    public List<Tariff> tariffs = new ArrayList<Tariff>();
    public List<Station> stations = new ArrayList<Station>();
    public List<Comment> comments = new ArrayList<Comment>();
    public List<Coupon> coupons = new ArrayList<Coupon>();

    /** token -> session; not in the seed. */
    public transient Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /** charge and booking orders; none at the seed. */
    public transient List<Order> orders = new ArrayList<Order>();
    /** the clock everything is measured, priced and stamped with: System.currentTimeMillis unless a test gives its own. */
    public transient java.util.function.LongSupplier clock = System::currentTimeMillis;

    /** The clock's present time in ZONE. */
    public LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(clock.getAsLong()), ZONE);
    }

    /** The clock's present time as the app's times read, yyyy-MM-dd HH:mm:ss in ZONE. */
    public String time() {
        return ChargeApi.format(clock.getAsLong(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Reads the seed from the path in system property standin.seed, else stubs/backend/seed.json. */
    public static State load() {
        String path = System.getProperty("standin.seed", DEFAULT_SEED);
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Gson().fromJson(text, State.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    public static class Version {
        public int type;
        public int code;
        public String name;
        public String path;
        public int forceFlag;
    }

    public static class Ad {
        public int id;
        public String start;
        public String end;
        public boolean isShow;
        public String image;
        public String page;
        public String title;
        public String text;
    }

    public static class User {
        public int id;
        public String phone;
        public String password;
        public String realName;
        /** 0 common user, 1 enterprise account. */
        public int role;
        public double balance;
        public String email;
        public String signature;
        public String headImg;
        public int carCertified;
        public List<Integer> favorites = new ArrayList<Integer>();
        /** the token of the last login, null before one. */
        public transient String token;
        public transient String lastLoginTime;
        /**
         * the mobile of the profile (JsonUser "phone"): null means the login phone; an enterprise
         * sub-account (role 2) logs in with a name and binds a mobile (ProfileApi).
         */
        public String mobile;
    }

    public static class Session {
        public String token;
        public int userId;
        public long issuedAt;
        public long expiresAt;

        public boolean expired(long now) {
            return now >= expiresAt;
        }
    }

    public static class Operator {
        public int id;
        public String name;
    }

    public static class Tariff {
        public int id;
        public int agentId;
        public String name;
        public List<Period> periods = new ArrayList<Period>();
        public Parking parking;
        public Appointment appointment;
    }

    public static class Period {
        public String start;
        public String end;
        public double elecPrice;
        public double servicePrice;
    }

    public static class Parking {
        public int chargingFree;
        public int freeTime;
        public int unitPrice;
        public int unitTime;
    }

    public static class Appointment {
        public int unitTime;
        public double unitPrice;
        public int maxTime;
    }

    public static class Station {
        public int id;
        public String city;
        public String name;
        public String address;
        public double lat;
        public double lng;
        public int agentId;
        public int tariffId;
        public int type;
        public boolean open;
        public boolean bookSupport;
        public String servicePhone;
        public List<String> photos = new ArrayList<String>();
        public List<Pile> piles = new ArrayList<Pile>();
    }

    public static class Pile {
        public int id;
        public String sn;
        public String name;
        /** "AC" or "DC". */
        public String kind;
        public int power;
        public int current;
        public int minVoltage;
        public int maxVoltage;
        public List<Gun> guns = new ArrayList<Gun>();

        public boolean isDc() {
            return "DC".equals(kind);
        }
    }

    public static class Gun {
        public int no;
        /** "idle", "busy" (used by someone outside this app) or "fault". */
        public String status;
        /** the gun is plugged into a car (the device's part: set by StandInBackend.plugIn). */
        public transient boolean plugged;
        /** the parking lock of the gun's space has been lowered (/charge/groundlock.do). */
        public transient boolean lockDown;
    }

    public static class Comment {
        public int id;
        public int stationId;
        public int userId;
        public int mark;
        public String time;
        public String text;
        public List<String> images = new ArrayList<String>();
        public List<Integer> praisedBy = new ArrayList<Integer>();
        public List<Reply> replies = new ArrayList<Reply>();
    }

    public static class Reply {
        public int id;
        public int userId;
        public String text;
        public String time;
        /** the user answered; 0 (as in the seed) for an answer to the comment itself. */
        public int toUserId;
        /** true for an answer to the comment itself (the app's specialFlag). */
        public boolean special;
    }

    public static class Coupon {
        public int id;
        public String name;
        public double amount;
        public double creditAmount;
        public int type;
        public int quantity;
        public String validStart;
        public String validEnd;
        public int stationId;
        public List<Owner> owners = new ArrayList<Owner>();
    }

    public static class Owner {
        public int userId;
        /** "unused" or "used". */
        public String state;
    }

    /** A charge (orderType 1) or booking (orderType 0) of a user. */
    public static class Order {
        public String orderNo;
        public int userId;
        public int orderType;
        public int stationId;
        public int pileId;
        public int gunNo;
        public long startedAt;
        public boolean over;
        public int receiveFlag;
        // booking
        /** the booked minutes: a booking ends at startedAt + minutes, or when cancelled. */
        public int minutes;
        /** the booking's cost (yuan). */
        public double amount;
        /** when the booking was cancelled, 0 if it was not. */
        public long cancelledAt;

        /** Not over; a booking only until its time has passed. */
        public boolean open(long now) {
            return !over && (orderType != 0 || now < startedAt + minutes * 60000L);
        }
        // charge (orderType 1): the limit asked for, how it ended and its bill
        /** 1 kWh, 2 minutes, 3 yuan, 4 until full. */
        public int chargingType;
        /** the limit in the unit of chargingType, -1 for none. */
        public int chargingNumber = -1;
        public String stopCode;
        /** when it ended (limit, stop or start timeout); 0 while open. */
        public long endedAt;
        /** orderStatus once ended: 2 charge ended, 4 start timed out. */
        public int endStatus;
        /** the bill, fixed when it ended (kWh, yuan); debited from the user's balance. */
        public double energy, elecFee, serviceFee;
        // parking (ParkingApi): the car at the gun from the charge's start until the gun is hung back
        /** when the car left (the gun was hung back after the charge); 0 while it is parked. */
        public long leftAt;
        /** the parking bill (yuan), 0 when the parking stayed within the free time. */
        public double parkingFee;
        /** the parking fee was debited from the balance. */
        public boolean parkingPaid;
    }

    // ---- look-ups ----

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    public Station station(int id) {
        for (Station s : stations) {
            if (s.id == id) return s;
        }
        return null;
    }

    public Operator operator(int id) {
        for (Operator o : operators) {
            if (o.id == id) return o;
        }
        return null;
    }

    public Tariff tariff(int id) {
        for (Tariff t : tariffs) {
            if (t.id == id) return t;
        }
        return null;
    }

    public List<Comment> commentsOf(int stationId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.stationId == stationId) list.add(c);
        }
        return list;
    }

    public List<Order> openOrdersOf(int userId) {
        ChargeApi.settle(this);
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.userId == userId && o.open(clock.getAsLong())) list.add(o);
        }
        return list;
    }

    /**
     * A gun is free when the seed says idle and no open order of this server holds it (charges due
     * to end by the clock are ended first, as in openOrdersOf).
     */
    public boolean gunIdle(Pile pile, Gun gun) {
        ChargeApi.settle(this);
        if (!"idle".equals(gun.status)) return false;
        for (Order o : orders) {
            if (o.open(clock.getAsLong()) && o.pileId == pile.id && o.gunNo == gun.no) return false;
        }
        return true;
    }

    public int favoriteCount(int stationId) {
        int n = 0;
        for (User u : users) {
            if (u.favorites.contains(stationId)) n++;
        }
        return n;
    }

    /** Image paths the server answers under /upload/: avatars, station photos, comment images. */
    public boolean knownImage(String relativePath) {
        for (User u : users) {
            if (relativePath.equals(u.headImg)) return true;
        }
        for (Station s : stations) {
            if (s.photos.contains(relativePath)) return true;
        }
        for (Comment c : comments) {
            if (c.images.contains(relativePath)) return true;
        }
        return false;
    }

    // ---- what users sent about stations and new charging points (CorrectionApi); none at the seed ----

    /** corrections of a station's position (/other/correct.do) or phone (/other/correct!phone.do). */
    public transient List<Correction> corrections = new ArrayList<Correction>();
    /** complaints about a station. */
    public transient List<Complaint> complaints = new ArrayList<Complaint>();
    /** charging points users submitted, with their photos. */
    public transient List<NewPoint> newPoints = new ArrayList<NewPoint>();
    /** the bytes of uploaded photos: path under the root (upload/otherpile/...) -> bytes. */
    public transient Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

    public static class Correction {
        public int userId;
        public int stationId;
        public String time;
        /** set by a position correction. */
        public double lat;
        public double lng;
        public String province;
        public String city;
        public String district;
        public String address;
        /** set by a phone correction. */
        public String phone;
    }

    public static class Complaint {
        public int userId;
        public int stationId;
        public String time;
        /** 1-5, 5 being "其他". */
        public int item;
        public String info;
    }

    /** A charging point a user submitted (as JsonHistory reads it); checkStatus 0 while in review. */
    public static class NewPoint {
        public int id;
        public int userId;
        public String time;
        public int checkStatus;
        public String name;
        public double lat;
        public double lng;
        public String province;
        public String city;
        public String county;
        public String address;
        public boolean isOpening;
        public boolean isFree;
        public boolean isEnable;
        public int parkingType;
        public int chargeMethod;
        public int operatorId;
        /** per group: [0] slow, [1] fast, [2] super. */
        public int[] counts = new int[3];
        public int[] chargeModels = new int[3];
        public int[] powers = new int[3];
        public String[] prices = new String[3];
        public String contactNum;
        public String notes;
        /** the photo of each of the 3 slots (a path under the root), null when empty. */
        public String[] images = new String[3];
    }

    // ---- image captchas and SMS codes (AuthApi); none at the seed ----

    /** the text of the last captcha image served for a randomStr (/code), until checked once. */
    public transient Map<String, String> captchas = new LinkedHashMap<String, String>();
    /** phone -> the last SMS code sent to it, until used or expired. */
    public transient Map<String, SmsCode> smsCodes = new LinkedHashMap<String, SmsCode>();

    public static class SmsCode {
        public String code;
        /** what it was sent for: login, register, forget, reset. */
        public String purpose;
        public long sentAt;
    }

    // ---- home-charger requests (SettingsApi); none at the seed ----

    /** the requests sent from the home-charger form (/other/buildpile.do). */
    public transient List<PileRequest> pileRequests = new ArrayList<PileRequest>();

    public static class PileRequest {
        public int userId;
        public String time;
        public String name;
        public String email;
        public String phone;
        public String remark;
    }

    // ---- vehicle certifications (CarApi) ----

    /** the car brands and types a user picks from. */
    public List<Brand> vehicleBrands = new ArrayList<Brand>();
    public List<CarType> vehicleTypes = new ArrayList<CarType>();
    /** the users' vehicle-owner certifications, with their review status. */
    public List<Certification> certifications = new ArrayList<Certification>();

    public static class Brand {
        public int id;
        public String brandName;
        /** path of the logo under the root (upload/brand/...). */
        public String logo;
    }

    public static class CarType {
        public int id;
        public String typeName;
        public int brandId;
    }

    public static class Certification {
        public int id;
        public int userId;
        public int brandId;
        public int typeId;
        public String vehicleNum;
        public String engineNum;
        public String chassisNum;
        /** the screen's index: 0 通用, 1 直流, 2 单相交流, 3 三相交流. */
        public int chargePortType;
        /** path of the driving-licence photo under the root. */
        public String photo;
        /** 1 refused, 2 in review, 3 certified. */
        public int checkStatus;
        public String time;
    }

    // ---- the wallet (WalletApi); none at the seed ----

    /** recharge orders, unpaid until the payment service (a test's markPaid) says paid. */
    public transient List<Recharge> recharges = new ArrayList<Recharge>();
    /** refunds of a balance. */
    public transient List<Refund> refunds = new ArrayList<Refund>();

    /** A recharge order as JsonReCharge reads it; its id is the tradingNo the app cancels by. */
    public static class Recharge {
        public int id;
        public String orderNo;
        public int userId;
        /** 0 WeChat, 1 Alipay. */
        public int rechargeType;
        public double amount;
        /** 0 unpaid, 1 paid, 2 cancelled. */
        public int orderStatus;
        public String createTime;
        public String confirmTime;
    }

    /** A refund of the whole balance, which it holds while pending. */
    public static class Refund {
        public int id;
        public String refundNo;
        public int userId;
        public double amount;
        /** 0 pending review, 1 refused, 2 approved, 3 refunding, 4 refunded, 5 cancelled. */
        public int status;
        public String createTime;
    }
}
