/*
 * Stand-in (working replacement) of the app's server-side services, written from the app's calls
 * and from how it reads the replies: accounts, events with their uploaded files, comments, friends,
 * friend requests with their messages, and chat, all held in memory. Replies are plain text or
 * JSON text (built here by hand); ids go out as JSON strings.
 */
package standin.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

class Services {

    /** pointData returns the events within this distance of the centre, nearest first. */
    static final double NEAR_METRES = 10000;
    static final int THUMBNAIL_SIDE = 100;
    static final int SECONDARY_SIDE = 480;

    static class Account {
        long aid;
        String nick, mobile, password, headPath = "";
        long integral;
    }

    static class Event {
        long eid, aid;
        String type, content, latlng, site, time, flag, path = "", thumbPath = "";
    }

    static class Comment {
        long eid, aid;
        String content, time;
    }

    /** A friend request; state 0 waiting, 1 agreed, 2 refused. */
    static class Request {
        long from, to;
        int state;
        Message message;
    }

    /** A message in the receiver's list (a friend request or the answer to one). */
    static class Message {
        long sendid, acceptid;
        String sendtime, content, isPass;
    }

    static class Chat {
        long sendid, acceptid;
        String sendtime, content;
        boolean read;
    }

    final File folder;
    private long nextAid = 1, nextEid = 1, nextFile = 1;
    private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Request> requests = new ArrayList<Request>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Chat> chats = new ArrayList<Chat>();
    private final Set<String> friends = new HashSet<String>();

    Services(File folder) {
        this.folder = folder;
    }

    /** The reply text of service.method, or null when there is no such method. */
    @SuppressWarnings("unchecked")
    synchronized String call(String service, String method, Map<String, Object> p)
            throws IOException {
        switch (service + "." + method) {
        case "AccountService.login":
            return login(str(p, "mobile"), str(p, "password"));
        case "AccountService.register":
            return register((Map<String, String>) p.get("accountExchange"));
        case "AccountService.info":
            return info(id(p, "accountId"), null);
        case "AccountService.info1":
            return info(id(p, "accountId"), id(p, "friendAid"));
        case "FilterDataService.pointData":
            return pointData(Double.parseDouble(str(p, "lat")), Double.parseDouble(str(p, "lng")),
                    str(p, "type"));
        case "FilterDataService.myPointData":
            return myPointData(id(p, "accountId"),
                    (Map<String, String>) p.get("paginationExchange"));
        case "FilterDataService.delMyPointData":
            return delMyPointData(id(p, "eventId"));
        case "FilterDataService.headPortrait":
            return headPortrait(id(p, "accountId"));
        case "FilterDataService.writeComment":
            return writeComment((Map<String, String>) p.get("commentExchange"));
        case "FilterDataService.commentsData":
            return commentsData(id(p, "eventId"));
        case "FilterDataService.myFriendsData":
            return myFriendsData(id(p, "accountId"));
        case "FilterDataService.searchFriendsData":
            return searchFriendsData(id(p, "accountId"), str(p, "searchNick"));
        case "FilterDataService.addFriendsData":
            return addFriendsData(id(p, "aid"), id(p, "addAid"));
        case "FilterDataService.acceptAddFriendData":
            return acceptAddFriendData(id(p, "aid"), id(p, "addAid"));
        case "FilterDataService.deleteFriendsData":
            return friends.remove(pair(id(p, "accountId"), id(p, "friendAid"))) ? "删除好友成功！" : "";
        case "FilterDataService.myMessageData":
            return myMessageData(id(p, "accountId"));
        case "FilterDataService.handleMessageData":
            return handleMessageData(id(p, "sendid"), id(p, "acceptid"),
                    "1".equals(str(p, "isAgree")));
        case "FilterDataService.getChatMsgsData":
            return getChatMsgsData(id(p, "sendid"), id(p, "acceptid"));
        case "FilterDataService.updateIsreadData":
            return updateIsreadData(id(p, "sendid"), id(p, "acceptid"), str(p, "sendtime"));
        case "FilterDataService.sendChatMsgData":
            return sendChatMsgData(id(p, "sendid"), id(p, "acceptid"), str(p, "content"),
                    str(p, "sendtime"));
        case "FileTransferService.uploadStringFile":
            return uploadStringFile((Map<String, String>) p.get("stringFileExchange"));
        default:
            return null;
        }
    }

    // ---- accounts

    private String login(String mobile, String password) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile) && a.password.equals(password)) {
                return obj("aid", a.aid, "nick", a.nick);
            }
        }
        return "fail";
    }

    private String register(Map<String, String> f) {
        if (f == null || empty(f.get("mobile")) || empty(f.get("password"))) {
            return "注册失败";
        }
        for (Account a : accounts.values()) {
            if (a.mobile.equals(f.get("mobile"))) {
                return "手机用户已存在";
            }
        }
        Account a = new Account();
        a.aid = nextAid++;
        a.mobile = f.get("mobile");
        a.password = f.get("password");
        a.nick = f.get("nick") == null ? "" : f.get("nick");
        a.integral = empty(f.get("integral")) ? 0 : Long.parseLong(f.get("integral"));
        accounts.put(a.aid, a);
        return "注册成功";
    }

    /** Own info (friend null, status "") or another account's, with status 1, 0 or -1. */
    private String info(long me, Long friend) {
        Account a = accounts.get(friend == null ? me : friend);
        if (a == null) {
            return obj("msg", "No");
        }
        String status = "";
        if (friend != null) {
            status = friends.contains(pair(me, friend)) ? "1"
                    : waiting(friend, me) != null ? "0" : "-1";
        }
        int img = 0, voice = 0, video = 0;
        for (Event e : events.values()) {
            if (e.aid == a.aid) {
                img += "image".equals(e.flag) ? 1 : 0;
                voice += "voice".equals(e.flag) ? 1 : 0;
                video += "video".equals(e.flag) ? 1 : 0;
            }
        }
        return obj("msg", "Yes", "nick", a.nick, "mobile", a.mobile, "integral", a.integral,
                "totalImgNum", img, "totalVoiceNum", voice, "totalVideoNum", video,
                "status", status);
    }

    // ---- events, files and comments

    private String uploadStringFile(Map<String, String> f) throws IOException {
        Account a = accounts.get(Long.parseLong(f.get("aid").trim()));
        String flag = f.get("flag");
        if (a == null || flag == null) {
            return "fail";
        }
        byte[] data = empty(f.get("stringFile")) ? null
                : Base64.getMimeDecoder().decode(f.get("stringFile"));
        String suffix = empty(f.get("fileSuffix")) ? "dat" : f.get("fileSuffix");
        if (flag.equals("headPortrait")) {
            if (data == null) {
                return "fail";
            }
            a.headPath = store("headPortrait/" + a.aid + "_" + nextFile++ + "." + suffix, data);
            return "success";
        }
        if (!flag.equals("image") && !flag.equals("voice") && !flag.equals("video")) {
            return "fail";
        }
        Event e = new Event();
        e.eid = nextEid++;
        e.aid = a.aid;
        e.flag = flag;
        e.type = f.get("type");
        e.content = empty(f.get("content")) ? "" : f.get("content");
        e.latlng = f.get("latlng");
        e.site = f.get("address");
        e.time = f.get("time");
        if (data != null) {
            e.path = store(flag + "/" + e.eid + "." + suffix, data);
            if (flag.equals("image")) {
                e.thumbPath = scaledPath(e.path, "Thumbnail", "_thumb");
                store(e.thumbPath.substring("files/".length()), scaled(data, suffix, THUMBNAIL_SIDE));
                store(scaledPath(e.path, "Secondary", "_secondary").substring("files/".length()),
                        scaled(data, suffix, SECONDARY_SIDE));
            }
        }
        events.put(e.eid, e);
        return "success";
    }

    private String pointData(final double lat, final double lng, String type) {
        List<Event> near = new ArrayList<Event>();
        final Map<Event, Double> distance = new LinkedHashMap<Event, Double>();
        for (Event e : events.values()) {
            if (!"全部".equals(type) && !Objects.equals(e.type, type)) {
                continue;
            }
            try {
                String[] ll = e.latlng.split(",");
                double d = metres(lat, lng, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                if (d <= NEAR_METRES) {
                    distance.put(e, d);
                    near.add(e);
                }
            } catch (RuntimeException notAPlace) {
                // posted without a location ("null,null"): on no map
            }
        }
        near.sort(Comparator.comparing(distance::get));
        List<String> out = new ArrayList<String>();
        for (Event e : near) {
            out.add(json(e));
        }
        return arr(out);
    }

    /** One page (page from 1, pageSize) of the account's events, newest first. */
    private String myPointData(long aid, Map<String, String> page) {
        List<Event> mine = new ArrayList<Event>();
        for (Event e : events.values()) {
            if (e.aid == aid) {
                mine.add(0, e);
            }
        }
        mine.sort(Comparator.comparing((Event e) -> e.time == null ? "" : e.time).reversed());
        int size = Integer.parseInt(page.get("pageSize").trim());
        int from = (Integer.parseInt(page.get("page").trim()) - 1) * size;
        List<String> out = new ArrayList<String>();
        for (int i = Math.max(from, 0); i < Math.min(from + size, mine.size()); i++) {
            out.add(json(mine.get(i)));
        }
        return arr(out);
    }

    private String delMyPointData(long eid) {
        Event e = events.remove(eid);
        if (e == null) {
            return "fail";
        }
        comments.removeIf(c -> c.eid == eid);
        if (!e.path.isEmpty()) {
            file(e.path).delete();
            if (e.flag.equals("image")) {
                file(e.thumbPath).delete();
                file(scaledPath(e.path, "Secondary", "_secondary")).delete();
            }
        }
        return "success";
    }

    private String headPortrait(long aid) {
        Account a = accounts.get(aid);
        List<String> out = new ArrayList<String>();
        if (a != null && !a.headPath.isEmpty()) {
            out.add(obj("headportraitPath", a.headPath));
        }
        return arr(out);
    }

    private String writeComment(Map<String, String> f) {
        Comment c = new Comment();
        c.eid = Long.parseLong(f.get("eid").trim());
        c.aid = Long.parseLong(f.get("aid").trim());
        c.content = f.get("content");
        c.time = f.get("time");
        if (!events.containsKey(c.eid) || !accounts.containsKey(c.aid)) {
            return "fail";
        }
        comments.add(c);
        return "success";
    }

    private String commentsData(long eid) {
        List<String> out = new ArrayList<String>();
        for (Comment c : comments) {
            if (c.eid == eid) {
                out.add(obj("aid", c.aid, "nick", nick(c.aid), "content", c.content, "time", c.time));
            }
        }
        return yes("commentsList", out);
    }

    // ---- friends and messages

    private String myFriendsData(long me) {
        List<String> out = new ArrayList<String>();
        for (Account a : accounts.values()) {
            if (friends.contains(pair(me, a.aid))) {
                out.add(obj("aid", a.aid, "gid", "1", "nick", a.nick));
            }
        }
        return yes("friends", out);
    }

    /**
     * isPass: "1" friends, "0" they asked me, "3" I asked them, "-1" they refused me, "2" none.
     */
    private String searchFriendsData(long me, String nick) {
        List<String> out = new ArrayList<String>();
        for (Account a : accounts.values()) {
            if (a.aid == me || !a.nick.contains(nick == null ? "" : nick)) {
                continue;
            }
            Request mine = latest(me, a.aid);
            String isPass = friends.contains(pair(me, a.aid)) ? "1"
                    : waiting(a.aid, me) != null ? "0"
                    : mine != null && mine.state == 0 ? "3"
                    : mine != null && mine.state == 2 ? "-1" : "2";
            out.add(obj("aid", a.aid, "nick", a.nick, "isPass", isPass));
        }
        return yes("friendsList", out);
    }

    private String addFriendsData(long me, long other) {
        if (me == other || !accounts.containsKey(me) || !accounts.containsKey(other)) {
            return "";
        }
        if (friends.contains(pair(me, other))) {
            return "你们已经是好友了！";
        }
        if (waiting(me, other) != null) {
            return "已发送过请求，请等待对方验证！";
        }
        Request r = new Request();
        r.from = me;
        r.to = other;
        r.message = message(me, other, "请求添加你为好友！", "0");
        requests.add(r);
        return "好友请求已发送，请等待对方验证！";
    }

    private String acceptAddFriendData(long me, long other) {
        if (friends.contains(pair(me, other))) {
            return "你们已经是好友了！";
        }
        Request r = waiting(other, me);
        if (r == null) {
            return "";
        }
        answer(r, true);
        return "已添加对方为好友！";
    }

    /** me answers the request that other sent; the requester gets the answer as a message. */
    private String handleMessageData(long me, long other, boolean agree) {
        Request r = waiting(other, me);
        if (r == null) {
            return "";
        }
        answer(r, agree);
        return agree ? "已同意该申请" : "已拒绝该申请";
    }

    private void answer(Request r, boolean agree) {
        r.state = agree ? 1 : 2;
        r.message.isPass = String.valueOf(r.state);
        if (agree) {
            friends.add(pair(r.from, r.to));
        }
        message(r.to, r.from, agree ? "已同意添加你为好友！" : "已拒绝你的请求！", r.message.isPass);
    }

    private String myMessageData(long me) {
        List<String> out = new ArrayList<String>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.acceptid == me) {
                out.add(obj("sendid", m.sendid, "sendNick", nick(m.sendid), "sendtime", m.sendtime,
                        "content", m.content, "isPass", m.isPass));
            }
        }
        return yes("messagesList", out);
    }

    // ---- chat

    /** The conversation in time order; each entry's acceptid names the partner. */
    private String getChatMsgsData(long me, long partner) {
        List<Chat> talk = new ArrayList<Chat>();
        for (Chat c : chats) {
            if (c.sendid == me && c.acceptid == partner || c.sendid == partner && c.acceptid == me) {
                talk.add(c);
            }
        }
        if (talk.isEmpty()) {
            return obj("msg", "No");
        }
        talk.sort(Comparator.comparing((Chat c) -> c.sendtime));
        List<String> out = new ArrayList<String>();
        for (Chat c : talk) {
            out.add(obj("sendid", c.sendid, "acceptid", partner, "sendtime", c.sendtime,
                    "sendNick", nick(c.sendid), "content", c.content));
        }
        return yes("chatmsgsList", out);
    }

    /** Marks what partner sent me up to sendtime as read. */
    private String updateIsreadData(long me, long partner, String sendtime) {
        for (Chat c : chats) {
            if (c.sendid == partner && c.acceptid == me && c.sendtime.compareTo(sendtime) <= 0) {
                c.read = true;
            }
        }
        return "success";
    }

    private String sendChatMsgData(long from, long to, String content, String sendtime) {
        if (!accounts.containsKey(from) || !accounts.containsKey(to)) {
            return "fail";
        }
        Chat c = new Chat();
        c.sendid = from;
        c.acceptid = to;
        c.content = content == null ? "" : content;
        c.sendtime = sendtime;
        chats.add(c);
        return "success";
    }

    // ---- helpers

    private Message message(long from, long to, String content, String isPass) {
        Message m = new Message();
        m.sendid = from;
        m.acceptid = to;
        m.content = content;
        m.isPass = isPass;
        m.sendtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        messages.add(m);
        return m;
    }

    private Request latest(long from, long to) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.from == from && r.to == to) {
                return r;
            }
        }
        return null;
    }

    private Request waiting(long from, long to) {
        Request r = latest(from, to);
        return r != null && r.state == 0 ? r : null;
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private String nick(long aid) {
        Account a = accounts.get(aid);
        return a == null ? "" : a.nick;
    }

    private String json(Event e) {
        Account a = accounts.get(e.aid);
        boolean img = e.flag.equals("image");
        return obj("eid", e.eid, "aid", e.aid, "mobile", a == null ? "" : a.mobile, "nick",
                nick(e.aid), "type", e.type, "content", e.content, "time", e.time, "latitude",
                e.latlng, "site", e.site, "aging", "", "agingTime", "", "process", "",
                "imgPath", img ? e.path : "", "imgTime", img && !e.path.isEmpty() ? e.time : "",
                "thumbPath", e.thumbPath, "voicePath", e.flag.equals("voice") ? e.path : "",
                "videoPath", e.flag.equals("video") ? e.path : "");
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "files/a/b.jpg" to "files/a/Thumbnail/b_thumb.jpg", as ImageLoaderUtils builds it. */
    private static String scaledPath(String path, String dir, String tail) {
        int slash = path.lastIndexOf('/'), dot = path.lastIndexOf('.');
        return path.substring(0, slash) + "/" + dir + "/" + path.substring(slash + 1, dot) + tail
                + path.substring(dot);
    }

    /** The image scaled to fit side x side (never enlarged), or the bytes as they are. */
    private static byte[] scaled(byte[] data, String suffix, int side) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) {
                return data;
            }
            double k = Math.min(1.0, (double) side / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) Math.round(src.getWidth() * k));
            int h = Math.max(1, (int) Math.round(src.getHeight() * k));
            String format = suffix.toLowerCase();
            boolean alpha = format.equals("png") || format.equals("gif");
            BufferedImage dst = new BufferedImage(w, h,
                    alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(dst, format, out) ? out.toByteArray() : data;
        } catch (IOException | RuntimeException e) {
            return data;
        }
    }

    /** Writes the file under the folder; returns its served path "files/" + relative. */
    private String store(String relative, byte[] data) throws IOException {
        File f = new File(folder, relative);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return "files/" + relative;
    }

    private File file(String served) {
        return new File(folder, served.substring("files/".length()));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("000");
    }

    private static String str(Map<String, Object> p, String name) {
        return (String) p.get(name);
    }

    private static long id(Map<String, Object> p, String name) {
        return Long.parseLong(str(p, name).trim());
    }

    /** A JSON object of name, value pairs; every value goes out as a string. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String yes(String name, List<String> items) {
        return "{\"msg\":\"Yes\"," + quote(name) + ":" + arr(items) + "}";
    }

    static String quote(Object value) {
        String s = value == null ? "" : value.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
