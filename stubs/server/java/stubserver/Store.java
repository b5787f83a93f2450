/*
 * Stand-in for the app's remote server, kept in memory, for tests and the start command.
 * Store: all of its state (accounts, tokens, themes, likes, collections, follows, comments,
 * products, bookings, transaction records, SMS codes, chat messages) and the entity classes. Every method is
 * synchronized on the store; the server also holds that lock while a call is handled, so a
 * handler may read and change the state directly. Products and their advisers come from the
 * data file stubserver/products.txt on the class path (stubs/server/data).
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final class Account {
        public final int id;
        public String phone;
        /** As the app sends it: MD5(MD5(plain)), lower-case hex. null: cannot log in. */
        public String passwordHash;
        public String nickname;
        public String head;
        public String unit = "";
        public String identity = "";
        /** 0 not certified, 1 certified, 2 refused. */
        public int certification;
        /** As the app would send it; null: none set. */
        public String payPassword;
        /** Yuan. */
        public int balance;
        public final List<BankCard> cards = new ArrayList<>();
        /** The token of the latest login. */
        public String token;

        Account(int id) {
            this.id = id;
            this.head = "head/" + id + ".png";
        }
    }

    public static final class BankCard {
        public final int id;
        public final String type;
        public final String code;

        BankCard(int id, String type, String code) {
            this.id = id;
            this.type = type;
            this.code = code;
        }
    }

    /** A strategy (type 1) or a viewpoint (type 2). */
    public static final class Theme {
        public final int id;
        public final int authorId;
        public final int type;
        public String title, target, reason, content;
        /** 0: none. */
        public int productId;
        public final long time;

        Theme(int id, int authorId, int type, long time) {
            this.id = id;
            this.authorId = authorId;
            this.type = type;
            this.time = time;
        }
    }

    /** A comment on a theme; byUserId is the user it replies to, 0 for none. */
    public static final class Comment {
        public final int id, themeId, userId, byUserId;
        public final String content;
        public final long time;

        Comment(int id, int themeId, int userId, int byUserId, String content, long time) {
            this.id = id;
            this.themeId = themeId;
            this.userId = userId;
            this.byUserId = byUserId;
            this.content = content;
            this.time = time;
        }
    }

    public static final class Product {
        public final int id;
        public String name, profit, term, size, reason, phone, detail;
        public int adviserId;

        Product(int id) {
            this.id = id;
        }

        /** The detail page's path under /app/. */
        public String page() {
            return "product/" + id + ".html";
        }
    }

    /** A chat message from userId to toUserId. */
    public static final class ChatMessage {
        public final int userId, toUserId;
        public final String content;
        public final long time;

        ChatMessage(int userId, int toUserId, String content, long time) {
            this.userId = userId;
            this.toUserId = toUserId;
            this.content = content;
            this.time = time;
        }
    }

    /** A booking of a product. */
    public static final class Order {
        public final int id, userId, productId;
        public final String username, phone;
        public final long money, time;

        Order(int id, int userId, int productId, String username, String phone, long money, long time) {
            this.id = id;
            this.userId = userId;
            this.productId = productId;
            this.username = username;
            this.phone = phone;
            this.money = money;
            this.time = time;
        }
    }

    /** A transaction record. */
    public static final class Record {
        public final int id, userId, money;
        public final String content, type;
        public final long time;

        Record(int id, int userId, int money, String content, String type, long time) {
            this.id = id;
            this.userId = userId;
            this.money = money;
            this.content = content;
            this.type = type;
            this.time = time;
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Theme> themes = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Record> records = new ArrayList<>();
    /** Pairs in the order made: {follower, followee}, {user, theme}, {user, theme}. */
    final List<int[]> follows = new ArrayList<>();
    final List<int[]> likes = new ArrayList<>();
    final List<int[]> collections = new ArrayList<>();
    /** kind + ":" + phone -> code. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** WeChat openid -> account id. */
    final Map<String, Integer> wechat = new HashMap<>();
    /** Invite codes already used (user/invitecode). */
    final java.util.Set<String> usedInviteCodes = new java.util.HashSet<>();
    /** user id + ":" + adviser id -> chat id. */
    final Map<String, Integer> chats = new HashMap<>();
    /** Chat messages in the order sent. */
    final List<ChatMessage> messages = new ArrayList<>();

    private final Map<String, Integer> lastIds = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store() {
        loadProducts("/stubserver/products.txt");
    }

    synchronized int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    // ---- accounts and logins ----

    /** A new account; plainPassword null makes one that cannot log in. */
    public synchronized Account createAccount(String phone, String plainPassword, String nickname) {
        if (accountByPhone(phone) != null) {
            throw new IllegalArgumentException("phone already registered: " + phone);
        }
        Account a = new Account(nextId("account"));
        a.phone = phone;
        a.passwordHash = plainPassword == null ? null : md5(md5(plainPassword));
        a.nickname = nickname;
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(int id) {
        return accounts.get(id);
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.equals(phone)) return a;
        }
        return null;
    }

    /** Gives the account a new login token (the old ones stay valid). */
    public synchronized String issueToken(Account a) {
        String token = hex(32);
        tokens.put(token, a.id);
        a.token = token;
        return token;
    }

    public synchronized Account accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public synchronized void certify(Account a) {
        a.certification = 1;
    }

    /** Changes the balance and writes a transaction record. */
    public synchronized Record addBalance(Account a, int amount, String content) {
        a.balance += amount;
        Record r = new Record(nextId("record"), a.id, amount, content, amount >= 0 ? "收入" : "支出", now());
        records.add(r);
        return r;
    }

    public synchronized BankCard addBankCard(Account a, String type, String code) {
        BankCard c = new BankCard(nextId("card"), type, code);
        a.cards.add(c);
        return c;
    }

    /** The WeChat identity the stand-in derives from an authorisation code. */
    public static String openid(String code) {
        return "wx" + md5("wechat:" + code).substring(0, 26);
    }

    /** From now on wx/login with this code logs into the account. */
    public synchronized void bindWechat(Account a, String code) {
        wechat.put(openid(code), a.id);
    }

    public synchronized Account wechatAccount(String code) {
        Integer id = wechat.get(openid(code));
        return id == null ? null : accounts.get(id);
    }

    // ---- SMS codes ----

    /** A new random 6-digit code for kind ("register", "pwd", "bankphone", "paypwd") and phone. */
    public synchronized String newSmsCode(String kind, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(kind + ":" + phone, code);
        return code;
    }

    public synchronized String smsCode(String kind, String phone) {
        return smsCodes.get(kind + ":" + phone);
    }

    /** Whether a code was sent; it is used up. */
    synchronized boolean useSmsCode(String kind, String phone) {
        return smsCodes.remove(kind + ":" + phone) != null;
    }

    // ---- follows, likes, collections ----

    public synchronized boolean follow(Account follower, Account followee) {
        return mark(follows, follower.id, followee.id);
    }

    public synchronized boolean unfollow(Account follower, Account followee) {
        return unmark(follows, follower.id, followee.id);
    }

    public synchronized boolean isFollowing(Account follower, Account followee) {
        return has(follows, follower.id, followee.id);
    }

    /** Whom a follows, latest first. */
    public synchronized List<Account> following(Account a) {
        List<Account> l = new ArrayList<>();
        for (int[] p : reversed(follows)) if (p[0] == a.id) l.add(accounts.get(p[1]));
        return l;
    }

    /** Who follows a, latest first. */
    public synchronized List<Account> fans(Account a) {
        List<Account> l = new ArrayList<>();
        for (int[] p : reversed(follows)) if (p[1] == a.id) l.add(accounts.get(p[0]));
        return l;
    }

    public synchronized boolean praise(Account a, Theme t) {
        return mark(likes, a.id, t.id);
    }

    public synchronized boolean collect(Account a, Theme t) {
        return mark(collections, a.id, t.id);
    }

    static boolean has(List<int[]> pairs, int a, int b) {
        for (int[] p : pairs) if (p[0] == a && p[1] == b) return true;
        return false;
    }

    static boolean mark(List<int[]> pairs, int a, int b) {
        if (has(pairs, a, b)) return false;
        pairs.add(new int[] {a, b});
        return true;
    }

    static boolean unmark(List<int[]> pairs, int a, int b) {
        return pairs.removeIf(p -> p[0] == a && p[1] == b);
    }

    /** How many pairs end in b. */
    static int count(List<int[]> pairs, int b) {
        int n = 0;
        for (int[] p : pairs) if (p[1] == b) n++;
        return n;
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    // ---- themes and comments ----

    public synchronized Theme addTheme(Account author, int type, String title, String target, String reason,
                                       String content, int productId) {
        Theme t = new Theme(nextId("theme"), author.id, type, now());
        t.title = title;
        t.target = target;
        t.reason = reason;
        t.content = content;
        t.productId = productId;
        themes.put(t.id, t);
        return t;
    }

    public synchronized Theme theme(int id) {
        return themes.get(id);
    }

    /** Removes the theme with its likes, collections and comments. */
    public synchronized void deleteTheme(Theme t) {
        themes.remove(t.id);
        likes.removeIf(p -> p[1] == t.id);
        collections.removeIf(p -> p[1] == t.id);
        comments.removeIf(c -> c.themeId == t.id);
    }

    public synchronized int themeCount(Account a) {
        int n = 0;
        for (Theme t : themes.values()) if (t.authorId == a.id) n++;
        return n;
    }

    public synchronized Comment addComment(Account a, Theme t, int byUserId, String content) {
        Comment c = new Comment(nextId("comment"), t.id, a.id, byUserId, content, now());
        comments.add(c);
        return c;
    }

    public synchronized int commentCount(Theme t) {
        int n = 0;
        for (Comment c : comments) if (c.themeId == t.id) n++;
        return n;
    }

    // ---- products and bookings ----

    public synchronized Product product(int id) {
        return products.get(id);
    }

    public synchronized List<Product> products() {
        return new ArrayList<>(products.values());
    }

    public synchronized Order addOrder(Account a, Product p, String username, String phone, long money) {
        Order o = new Order(nextId("order"), a.id, p.id, username, phone, money, now());
        orders.put(o.id, o);
        return o;
    }

    /** a's bookings, oldest first. */
    public synchronized List<Order> orders(Account a) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == a.id) l.add(o);
        return l;
    }

    public synchronized int chatId(Account user, Account adviser) {
        return chats.computeIfAbsent(user.id + ":" + adviser.id, k -> nextId("chat"));
    }

    public synchronized ChatMessage addMessage(Account from, Account to, String content) {
        ChatMessage m = new ChatMessage(from.id, to.id, content, now());
        messages.add(m);
        return m;
    }

    /** The messages between a and b, oldest first. */
    public synchronized List<ChatMessage> messages(Account a, Account b) {
        List<ChatMessage> l = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (m.userId == a.id && m.toUserId == b.id || m.userId == b.id && m.toUserId == a.id) l.add(m);
        }
        return l;
    }

    /** Lines: name|profit|term|size|reason|phone|adviser|adviser phone|detail; # starts a comment. */
    private void loadProducts(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("missing " + resource);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if (f.length != 9) throw new IllegalStateException("bad line in " + resource + ": " + line);
                Product p = new Product(nextId("product"));
                p.name = f[0];
                p.profit = f[1];
                p.term = f[2];
                p.size = f[3];
                p.reason = f[4];
                p.phone = f[5];
                Account adviser = accountByPhone(f[7]);
                if (adviser == null) {
                    adviser = createAccount(f[7], null, f[6]);
                    adviser.identity = "投资顾问";
                    adviser.certification = 1;
                }
                p.adviserId = adviser.id;
                p.detail = f[8];
                products.put(p.id, p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis();
    }

    /** Time as the app shows it: 2024-05-01 09:30. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** 32 lower-case hex digits. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int digits) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < digits) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }
}
