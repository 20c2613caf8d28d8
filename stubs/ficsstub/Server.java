/*
 * Stand-in for an internet chess server (the fics% server the app reaches on port 5000) for this
 * app's online jobs: login, lobby, online game and online statistics. Plain sockets, a thread per
 * client, state in memory (logins, seeks, offers, games, notify/censor lists, adjourned and last
 * games); moves are checked on the app's Board. Start: java ficsstub.Server [port] [accounts file].
 */
package ficsstub;

import com.velsavan.chess1.Board;
import com.velsavan.chess1.Move;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

public class Server {
    static final Map<String, Oyuncu> kayit = new HashMap<>();  // every name seen, by lower case
    static final List<Baglanti> bagli = new ArrayList<>();     // logged-in sessions
    static final Map<Integer, Ilan> ilanlar = new TreeMap<>(); // seek ads by index
    static final Map<Integer, Oyun> oyunlar = new TreeMap<>(); // played and examined games
    static final List<Teklif> teklifler = new ArrayList<>();   // match, draw, takeback, abort, adjourn
    /**
     * Only standard chess is accepted; any other word in seek or match terms is refused, unlike
     * FICS, which also offers variants such as wild and crazyhouse.
     */
    static final String VARYANT = "Only standard chess is played on this server.";

    public static void main(String[] a) throws IOException {
        File f = new File(a.length > 1 ? a[1] : "stubs/ficsstub/accounts.txt");
        // Accounts come only from this file and live in memory: a name, a plain password and a
        // fixed rating per line. There is no registering, and nothing is kept after the process
        // ends.
        if (f.exists()) for (String s : Files.readAllLines(f.toPath())) {
            String[] p = s.trim().split("\\s+");
            if (p.length == 3 && !s.startsWith("#")) {
                Oyuncu o = oyuncu(p[0]);
                o.sifre = p[1];
                o.puan = Integer.parseInt(p[2]);
            }
        }
        ServerSocket ss = new ServerSocket(a.length > 0 ? Integer.parseInt(a[0]) : 5000);
        while (true) {
            Thread t = new Thread(new Baglanti(ss.accept()));
            t.setDaemon(true);
            t.start();
        }
    }

    static class Oyuncu {
        String ad, sifre;
        int puan = -1; // -1: unregistered
        List<String> notify = new ArrayList<>(), censor = new ArrayList<>();
        List<Oyun> saklanan = new ArrayList<>(); // adjourned games
        Oyun son;                                // last finished game
        int[][] sonuc = new int[4][3];           // per Kosul.TIPLER: win, loss, draw

        String puanS() {
            return puan < 0 ? "++++" : "" + puan;
        }
    }

    static class Kosul {
        static final String[] TIPLER = {"lightning", "blitz", "standard", "untimed"};
        int t = 5, inc, rmin, rmax = 9999;
        boolean rated;
        char renk = '?';

        int tipNo() {
            int e = t + inc * 2 / 3;
            return t == 0 && inc == 0 ? 3 : e < 3 ? 0 : e < 15 ? 1 : 2;
        }

        String tanim() {
            return (rated ? "rated " : "unrated ") + TIPLER[tipNo()] + " " + t + " " + inc;
        }

        /** seek/match terms: time inc, r|u|rated|unrated, white|black, min-max; null for a variant. */
        static Kosul oku(String[] p, int i) {
            Kosul k = new Kosul();
            for (int n = 0; i < p.length; i++) {
                String s = p[i].toLowerCase();
                if (s.matches("\\d+")) {
                    if (n++ == 0) k.t = Integer.parseInt(s);
                    else k.inc = Integer.parseInt(s);
                } else if (s.matches("\\d+-\\d+")) {
                    k.rmin = Integer.parseInt(s.split("-")[0]);
                    k.rmax = Integer.parseInt(s.split("-")[1]);
                } else if (s.matches("r|rated|u|unrated")) k.rated = s.startsWith("r");
                else if (s.matches("white|black")) k.renk = s.equals("white") ? 'W' : 'B';
                else if (!s.matches("standard|standart")) return null;
            }
            return k;
        }
    }

    static class Ilan {
        int no;
        Baglanti sahip;
        Kosul k;

        String satir() {
            Oyuncu o = sahip.o;
            // The a= and f= fields are always "t" and "f" here, whereas FICS sets them from each
            // seek's manual and formula settings.
            return "<s> " + no + " w=" + o.ad + " ti=" + (o.puan < 0 ? "01" : "00") + " rt=" + Math.max(o.puan, 0)
                    + " t=" + k.t + " i=" + k.inc + " r=" + (k.rated ? "r" : "u") + " tp=" + Kosul.TIPLER[k.tipNo()]
                    + " c=" + k.renk + " rr=" + k.rmin + "-" + k.rmax + " a=t f=f";
        }
    }

    static class Teklif {
        Baglanti kim, kime;
        String tur;
        Kosul k;
        Oyun eski; // adjourned game a match resumes

        Teklif(Baglanti kim, Baglanti kime, String tur, Kosul k, Oyun eski) {
            this.kim = kim;
            this.kime = kime;
            this.tur = tur;
            this.k = k;
            this.eski = eski;
        }
    }

    static class Oyun {
        int no;
        String w, b;
        Kosul k;
        Board tahta = new Board();
        List<String[]> hamleler = new ArrayList<>(); // per ply: e2e4, verbose, time taken, SAN
        List<String> ileri;                          // examined: the moves forward steps through
        long wt, bt, son, tarih;                     // clocks (ms), last move, adjourned at
        Baglanti beyaz, siyah, inceleyen;
        Set<Baglanti> izleyen = new LinkedHashSet<>();

        Oyun(String w, String b, Kosul k) {
            this.w = w;
            this.b = b;
            this.k = k;
            wt = bt = k.t * 60000L;
        }

        List<Baglanti> herkes() {
            List<Baglanti> l = new ArrayList<>();
            for (Baglanti x : new Baglanti[]{beyaz, siyah, inceleyen}) if (x != null) l.add(x);
            l.addAll(izleyen);
            return l;
        }

        /** Plays m ("e2e4", "e7e8q"; queen when a promotion names no piece); false when illegal. */
        boolean oyna(String m, String sure) {
            int from = kare(m, 0), to = kare(m, 2), pr = m.length() > 4 ? "nbrq".indexOf(m.charAt(4)) + 1 : 4;
            for (Move x : tahta.gen()) {
                boolean terfi = (x.bits & 32) != 0;
                if (x.from != from || x.to != to || terfi && x.promote != pr) continue;
                char tas = "PNBRQK".charAt(tahta.piece[from]);
                if (!tahta.makeMove(x)) return false;
                String[] pgn = tahta.getPGN(false).split(" ");
                hamleler.add(new String[]{m.substring(0, 4) + (terfi ? "nbrq".charAt(pr - 1) : ""),
                        (x.bits & 2) != 0 ? (to > from ? "o-o" : "o-o-o")
                                : tas + "/" + m.substring(0, 2) + "-" + m.substring(2, 4) + (terfi ? "=" + "NBRQ".charAt(pr - 1) : ""),
                        sure, pgn[pgn.length - 1].replaceAll("^\\d+\\.", "")});
                return true;
            }
            return false;
        }

        void geri() {
            tahta.takeBack();
            hamleler.remove(hamleler.size() - 1);
        }

        int malzeme(int renk) {
            int s = 0;
            for (int i = 0; i < 64; i++) if (tahta.color[i] == renk) s += new int[]{1, 3, 3, 5, 9, 0}[tahta.piece[i]];
            return s;
        }

        /** The style 12 line as x sees it. */
        String s12(Baglanti x) {
            Board t = tahta;
            StringBuilder s = new StringBuilder("<12>");
            for (int i = 0; i < 64; i++) {
                char c = t.piece[i] > 5 ? '-' : "PNBRQK".charAt(t.piece[i]);
                s.append(i % 8 == 0 ? " " : "").append(t.color[i] == 1 ? Character.toLowerCase(c) : c);
            }
            int rel = x == inceleyen ? 2 : x == beyaz || x == siyah ? ((t.side == 0) == (x == beyaz) ? 1 : -1)
                    : inceleyen != null ? -2 : 0;
            String[] h = hamleler.isEmpty() ? new String[]{"", "none", "(0:00)", "none"} : hamleler.get(hamleler.size() - 1);
            s.append(t.side == 0 ? " W " : " B ").append(t.ep < 0 ? -1 : t.ep % 8);
            for (int i = 0; i < 4; i++) s.append(' ').append(t.castle >> i & 1);
            return s + " " + t.fifty + " " + no + " " + w + " " + b + " " + rel + " " + k.t + " " + k.inc + " "
                    + malzeme(0) + " " + malzeme(1) + " " + wt / 1000 + " " + bt / 1000 + " " + (t.hply / 2 + 1) + " "
                    + h[1] + " " + h[2] + " " + h[3] + " " + (x == siyah ? 1 : 0);
        }

        String satir() {
            return String.format("%3d %4s %-11s %4s %-10s [ %s%s %3d %3d] %s - %s (%d-%d) %s: %2d", no, puan(w), w,
                    puan(b), b, Kosul.TIPLER[k.tipNo()].charAt(0), k.rated ? "r" : "u", k.t, k.inc, saat(wt), saat(bt),
                    malzeme(0), malzeme(1), tahta.side == 0 ? "W" : "B", tahta.hply / 2 + 1);
        }
    }

    static Oyuncu oyuncu(String ad) {
        return kayit.computeIfAbsent(ad.toLowerCase(), x -> {
            Oyuncu o = new Oyuncu();
            o.ad = ad;
            return o;
        });
    }

    static String puan(String ad) {
        return oyuncu(ad).puanS();
    }

    static Baglanti bagli(String ad) {
        for (Baglanti b : bagli) if (b.o.ad.equalsIgnoreCase(ad)) return b;
        return null;
    }

    static boolean listede(List<String> l, String ad) {
        for (String s : l) if (s.equalsIgnoreCase(ad)) return true;
        return false;
    }

    static int bosNo(Map<Integer, ?> m) {
        int no = 1;
        while (m.containsKey(no)) no++;
        return no;
    }

    static int kare(String m, int i) {
        return (8 - (m.charAt(i + 1) - '0')) * 8 + m.charAt(i) - 'a';
    }

    static int sayi(String[] p, int i) {
        try {
            return Integer.parseInt(p[i]);
        } catch (Exception e) {
            return -1;
        }
    }

    static String saat(long ms) {
        return String.format("%d:%02d", ms / 60000, Math.abs(ms / 1000 % 60));
    }

    static void sat(StringBuilder c, String s) {
        c.append(s).append("\n\r");
    }

    static void ilanSil(Baglanti b) {
        for (Iterator<Ilan> it = ilanlar.values().iterator(); it.hasNext(); ) {
            Ilan i = it.next();
            if (i.sahip != b) continue;
            it.remove();
            for (Baglanti x : bagli) if (x.seekinfo) x.mesaj("<sr> " + i.no);
        }
    }

    static void yay(Oyun g) {
        for (Baglanti x : g.herkes()) x.mesaj(g.s12(x));
    }

    static void basla(Baglanti w, Baglanti b, Kosul k, Oyun eski) {
        Oyun g = eski != null ? eski : new Oyun(w.o.ad, b.o.ad, k);
        oyuncu(g.w).saklanan.remove(g);
        oyuncu(g.b).saklanan.remove(g);
        g.no = bosNo(oyunlar);
        g.beyaz = w;
        g.siyah = b;
        g.son = System.currentTimeMillis();
        oyunlar.put(g.no, g);
        w.oyun = b.oyun = g;
        for (Baglanti x : List.of(w, b)) {
            ilanSil(x);
            teklifler.removeIf(t -> t.kim == x || t.kime == x);
        }
        String cr = "Creating: " + g.w + " (" + puan(g.w) + ") " + g.b + " (" + puan(g.b) + ") " + k.tanim();
        String ga = "{Game " + g.no + " (" + g.w + " vs. " + g.b + ") Creating " + (k.rated ? "rated " : "unrated ")
                + Kosul.TIPLER[k.tipNo()] + " match.}";
        w.mesaj(cr, ga, g.s12(w));
        b.mesaj(cr, ga, g.s12(b));
    }

    /** Sends the end line; a result other than "*" is counted and makes the game the players' last. */
    static void bitir(Oyun g, String neden, String sonuc) {
        for (Baglanti x : g.herkes()) {
            x.mesaj("{Game " + g.no + " (" + g.w + " vs. " + g.b + ") " + neden + "} " + sonuc);
            x.izlenen.remove(g);
        }
        oyunlar.remove(g.no);
        g.beyaz.oyun = g.siyah.oyun = null;
        g.izleyen.clear();
        teklifler.removeIf(t -> !t.tur.equals("match") && (t.kim == g.beyaz || t.kim == g.siyah));
        if (sonuc.equals("*")) return;
        int i = sonuc.equals("1-0") ? 0 : sonuc.equals("0-1") ? 1 : 2;
        // Results only add to the win/loss/draw counts; no rating ever changes, unlike FICS, where
        // a rated game moves both players' ratings.
        oyuncu(g.w).sonuc[g.k.tipNo()][i]++;
        oyuncu(g.b).sonuc[g.k.tipNo()][i == 2 ? 2 : 1 - i]++;
        oyuncu(g.w).son = oyuncu(g.b).son = g;
    }

    static void incelemeBitir(Oyun g) {
        oyunlar.remove(g.no);
        g.inceleyen.oyun = null;
        for (Baglanti x : g.izleyen) {
            x.izlenen.remove(g);
            x.mesaj("Game " + g.no + " is no longer examined.");
        }
    }

    static class Baglanti implements Runnable {
        Socket s;
        OutputStream out;
        Oyuncu o;
        boolean seekinfo, shout = true;
        Oyun oyun; // played or examined
        Set<Oyun> izlenen = new HashSet<>();

        Baglanti(Socket s) {
            this.s = s;
        }

        /** One reply, one write. */
        synchronized void yaz(String t) {
            try {
                out.write(t.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
            }
        }

        void mesaj(String... satirlar) {
            yaz("\n\r" + String.join("\n\r", satirlar) + "\n\rfics% ");
        }

        public void run() {
            try {
                out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                if (!giris(in)) {
                    s.shutdownOutput();
                    while (in.readLine() != null) ;
                    return;
                }
                for (String l; (l = in.readLine()) != null; ) {
                    l = l.trim();
                    if (l.isEmpty()) continue;
                    if (l.equalsIgnoreCase("quit")) {
                        yaz("\n\rLogging you out.\n\r");
                        break;
                    }
                    StringBuilder c = new StringBuilder();
                    synchronized (Server.class) {
                        komut(l, c);
                    }
                    yaz("\n\r" + c + "fics% ");
                }
            } catch (IOException e) {
            } finally {
                synchronized (Server.class) {
                    cik();
                }
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }

        boolean giris(BufferedReader in) throws IOException {
            yaz("\n\rStand-in chess server\n\r\n\rlogin: ");
            while (true) {
                String ad = in.readLine(), msg;
                if (ad == null || ad.trim().equalsIgnoreCase("quit")) return false;
                ad = ad.trim();
                boolean guest = ad.equalsIgnoreCase("guest");
                Oyuncu k;
                synchronized (Server.class) {
                    while (guest && (ad.length() < 9 || kayit.containsKey(ad.toLowerCase()))) {
                        ad = "Guest";
                        for (int i = 0; i < 4; i++) ad += (char) ('A' + (int) (Math.random() * 26));
                    }
                    k = kayit.get(ad.toLowerCase());
                }
                if (!ad.matches("[A-Za-z]{3,17}")) {
                    yaz("\n\rSorry, a name is 3 to 17 letters.  Try again.\n\r\n\rlogin: ");
                    continue;
                }
                if (k != null && k.sifre != null) {
                    yaz("\n\rpassword: ");
                    String p = in.readLine();
                    if (p == null || !p.trim().equals(k.sifre)) {
                        yaz("\n\r**** Invalid password! ****\n\r");
                        return false;
                    }
                    ad = k.ad;
                } else {
                    yaz("\n\r" + (guest ? "Logging you in as \"" + ad + "\"; you may use this name to play unrated games."
                            : "\"" + ad + "\" is not a registered name.  You may use this name to play unrated games.")
                            + "\n\r\n\rPress return to enter the server as \"" + ad + "\":");
                    if (in.readLine() == null) return false;
                }
                synchronized (Server.class) {
                    Baglanti eski = bagli(ad);
                    msg = eski == null ? "" : "**** " + ad + " is already logged in - kicking them out. ****\n\r";
                    if (eski != null) {
                        eski.cik();
                        try {
                            eski.s.close();
                        } catch (IOException e) {
                        }
                    }
                    o = oyuncu(ad);
                    bagli.add(this);
                }
                yaz("\n\r" + msg + "**** Starting FICS session as " + o.ad + (o.puan < 0 ? "(U)" : "") + " ****\n\r\n\rfics% ");
                return true;
            }
        }

        void cik() {
            if (!bagli.remove(this)) return;
            ilanSil(this);
            teklifler.removeIf(t -> t.kim == this || t.kime == this);
            if (oyun != null && oyun.inceleyen == this) incelemeBitir(oyun);
            else if (oyun != null) bitir(oyun, o.ad + " forfeits by disconnection", oyun.beyaz == this ? "0-1" : "1-0");
            for (Oyun g : izlenen) g.izleyen.remove(this);
        }

        boolean mesgul(Baglanti x, StringBuilder c) {
            if (x.oyun != null) sat(c, (x == this ? "You are" : x.o.ad + " is") + " playing or examining a game.");
            return x.oyun != null;
        }

        void komut(String l, StringBuilder c) {
            String[] p = l.split("\\s+");
            String k = p[0].toLowerCase(), m = l.toLowerCase().replace("-", "").replace("=", "");
            if (m.matches("[a-h][1-8][a-h][1-8][nbrq]?")) {
                hamle(m, c);
                return;
            }
            Baglanti r = p.length > 1 ? bagli(p[1]) : null;
            Oyun g = oyun;
            Teklif t = null;
            switch (k) {
                // Any variable name is echoed back as set without a check; only shout and seekinfo
                // change anything, whereas FICS refuses unknown variables.
                case "set":
                case "iset":
                    String v = p.length > 2 ? p[2] : "";
                    sat(c, (p.length > 1 ? p[1] : "") + " set to " + v + ".");
                    if (p.length > 1 && p[1].equals("shout")) shout = v.equals("1");
                    if (p.length > 1 && p[1].equals("seekinfo") && (seekinfo = v.equals("1")))
                        for (Ilan i : ilanlar.values()) sat(c, i.satir());
                    break;
                // No channel lists are kept: removing a channel only echoes the line back.
                case "-":
                    sat(c, "[" + p[p.length - 1] + "] removed from your channel list.");
                    break;
                case "=notify":
                case "=censor": {
                    List<String> L = k.endsWith("notify") ? o.notify : o.censor;
                    sat(c, "-- " + k.substring(1) + " list: " + L.size() + " names --");
                    if (!L.isEmpty()) sat(c, String.join(" ", L));
                    break;
                }
                case "+notify":
                case "+censor":
                case "-notify":
                case "-censor": {
                    List<String> L = k.endsWith("notify") ? o.notify : o.censor;
                    Oyuncu h = p.length > 1 ? kayit.get(p[1].toLowerCase()) : null;
                    String ln = " your " + k.substring(1) + " list.";
                    if (h == null) sat(c, "There is no player matching that name.");
                    else if (k.startsWith("+") == listede(L, h.ad)) sat(c, "[" + h.ad + "] is " + (k.startsWith("+") ? "already" : "not") + " on" + ln);
                    else if (k.startsWith("+") && L.add(h.ad)) sat(c, "[" + h.ad + "] added to" + ln);
                    else if (L.removeIf(h.ad::equalsIgnoreCase)) sat(c, "[" + h.ad + "] removed from" + ln);
                    break;
                }
                case "seek": {
                    Ilan i = new Ilan();
                    i.k = Kosul.oku(p, 1);
                    if (i.k == null) {
                        sat(c, VARYANT);
                        break;
                    }
                    i.no = bosNo(ilanlar);
                    i.sahip = this;
                    ilanlar.put(i.no, i);
                    int n = 0;
                    for (Baglanti x : bagli) if (x.seekinfo && ++n > 0) x.mesaj(i.satir());
                    sat(c, "Your seek has been posted with index " + i.no + ".");
                    sat(c, "(" + n + " player(s) saw the seek.)");
                    break;
                }
                case "unseek":
                    ilanSil(this);
                    sat(c, "Your seeks have been removed.");
                    break;
                case "play": {
                    Ilan i = ilanlar.get(sayi(p, 1));
                    int rt = Math.max(o.puan, 0);
                    if (i == null || i.sahip == this) sat(c, "That seek is not available.");
                    else if (rt < i.k.rmin || rt > i.k.rmax) sat(c, "Match request does not fit formula for " + i.sahip.o.ad + ".");
                    else if (!mesgul(this, c) && !mesgul(i.sahip, c))
                        basla(i.k.renk == 'B' ? this : i.sahip, i.k.renk == 'B' ? i.sahip : this, i.k, null);
                    break;
                }
                case "match": {
                    if (r == null) {
                        sat(c, (p.length > 1 ? p[1] : "Nobody") + " is not logged in.");
                        break;
                    }
                    Oyun eski = null;
                    for (Oyun s : o.saklanan) if (s.w.equalsIgnoreCase(r.o.ad) || s.b.equalsIgnoreCase(r.o.ad)) eski = s;
                    esles(r, eski != null ? eski.k : Kosul.oku(p, 2), eski, c);
                    break;
                }
                case "rematch": {
                    Oyun s = o.son;
                    Baglanti x = s == null ? null : bagli(s.w.equals(o.ad) ? s.b : s.w);
                    if (x == null) {
                        sat(c, "Your last opponent is not logged in.");
                        break;
                    }
                    Kosul q = new Kosul();
                    q.t = s.k.t;
                    q.inc = s.k.inc;
                    q.rated = s.k.rated;
                    q.renk = s.w.equals(o.ad) ? 'B' : 'W';
                    esles(x, q, null, c);
                    break;
                }
                case "resume": {
                    int n = 0;
                    for (Oyun s : new ArrayList<>(o.saklanan)) {
                        Baglanti x = bagli(s.w.equals(o.ad) ? s.b : s.w);
                        if (x != null && ++n > 0) esles(x, s.k, s, c);
                    }
                    if (n == 0) sat(c, "There are no players logged in that have an adjourned game with you.");
                    break;
                }
                case "accept":
                case "decline":
                    for (Teklif x : teklifler) if (x.kime == this) t = x;
                    if (t == null) sat(c, "There are no offers to " + k + ".");
                    else if (k.equals("accept")) kabul(t, c);
                    else {
                        teklifler.remove(t);
                        t.kim.mesaj(o.ad + " declines your " + t.tur + " request.");
                        sat(c, "You decline the " + t.tur + " request from " + t.kim.o.ad + ".");
                    }
                    break;
                case "unmatch":
                    for (Teklif x : new ArrayList<>(teklifler))
                        if (x.kim == this && x.tur.equals("match") && teklifler.remove(x)) {
                            x.kime.mesaj(o.ad + " withdraws the match offer.");
                            sat(c, "You withdraw the match offer to " + x.kime.o.ad + ".");
                        }
                    if (c.length() == 0) sat(c, "You have no match offers to withdraw.");
                    break;
                case "draw":
                case "takeback":
                case "abort":
                case "adjourn": {
                    if (g == null || g.inceleyen != null) {
                        sat(c, "You are not playing a game.");
                        break;
                    }
                    Baglanti x = g.beyaz == this ? g.siyah : g.beyaz;
                    for (Teklif y : teklifler) if (y.kim == x && y.kime == this && y.tur.equals(k)) t = y;
                    if (t != null) {
                        kabul(t, c);
                        break;
                    }
                    teklifler.add(new Teklif(this, x, k, null, null));
                    x.mesaj(o.ad + switch (k) {
                        case "draw" -> " offers you a draw.";
                        // A takeback request always asks for one half move; the count that FICS's
                        // takeback command takes is not read, and accepting undoes just one ply.
                        case "takeback" -> " would like to take back 1 half move(s).";
                        default -> " would like to " + k + " the game.";
                    });
                    sat(c, Character.toUpperCase(k.charAt(0)) + k.substring(1) + " request sent.");
                    break;
                }
                case "resign":
                    if (g == null || g.inceleyen != null) sat(c, "You are not playing a game.");
                    else bitir(g, o.ad + " resigns", g.beyaz == this ? "0-1" : "1-0");
                    break;
                case "games": {
                    int n = 0;
                    for (Oyun y : oyunlar.values()) if (y.inceleyen == null && ++n > 0) sat(c, y.satir());
                    sat(c, "");
                    sat(c, "  " + n + " games displayed.");
                    break;
                }
                case "players":
                    for (Baglanti x : bagli) sat(c, String.format("%4s.%s", x.o.puanS(), x.o.ad + (x.o.puan < 0 ? "(U)" : "")));
                    sat(c, "");
                    sat(c, " " + bagli.size() + " players displayed.");
                    break;
                case "stored": {
                    Oyuncu h = p.length > 1 ? oyuncu(p[1]) : o;
                    int n = 0;
                    for (Oyun s : h.saklanan) {
                        boolean wb = s.w.equals(h.ad);
                        String rk = wb ? s.b : s.w;
                        sat(c, String.format("%2d: %s %-10s %s [ %s%s %3d %3d] %d-%d %s%d   --- %s", ++n, wb ? "W" : "B", rk,
                                bagli(rk) != null ? "Y" : "N", Kosul.TIPLER[s.k.tipNo()].charAt(0), s.k.rated ? "r" : "u",
                                s.k.t, s.k.inc, s.malzeme(0), s.malzeme(1), s.tahta.side == 0 ? "W" : "B", s.tahta.hply / 2 + 1,
                                new SimpleDateFormat("EEE MMM d, HH:mm z yyyy", Locale.US).format(new Date(s.tarih))));
                    }
                    sat(c, n == 0 ? h.ad + " has no adjourned games." : "Stored games for " + h.ad + ": " + n);
                    break;
                }
                // ping gives only the "pinging" line, with no round-trip time. eco gives only the
                // game's header line and no opening codes, unlike FICS.
                case "ping":
                case "eco": {
                    Baglanti x = p.length > 1 ? r : this;
                    if (x == null) sat(c, p[1] + " is not logged in.");
                    else if (k.equals("ping")) sat(c, ":pinging " + x.o.ad + "...");
                    else if (x.oyun == null) sat(c, x.o.ad + " is not playing a game.");
                    else sat(c, "Eco for game " + x.oyun.no + " (" + x.oyun.w + " vs. " + x.oyun.b + "):");
                    break;
                }
                case "tell": {
                    String[] y = l.split("\\s+", 3);
                    if (r == null) sat(c, (p.length > 1 ? p[1] : "Nobody") + " is not logged in.");
                    else if (listede(r.o.censor, o.ad)) sat(c, r.o.ad + " is censoring you.");
                    else if (y.length > 2) {
                        r.mesaj(o.ad + (o.puan < 0 ? "(U)" : "") + " tells you: " + y[2]);
                        sat(c, "(told " + r.o.ad + ")");
                    }
                    break;
                }
                case "shout": {
                    int n = 0;
                    for (Baglanti x : bagli) if (x != this && x.shout && ++n > 0) x.mesaj(o.ad + " shouts: " + l.substring(5).trim());
                    sat(c, "(shouted to " + n + " players)");
                    break;
                }
                case "statistics":
                    sat(c, "Statistics for " + o.ad + ":");
                    sat(c, "              rating    win   loss   draw  total");
                    for (int i = 0; i < 4; i++) {
                        int[] s = o.sonuc[i];
                        sat(c, String.format("%-10s %9s %6d %6d %6d %6d", Kosul.TIPLER[i], o.puanS(), s[0], s[1], s[2], s[0] + s[1] + s[2]));
                    }
                    break;
                case "observe": {
                    Oyun y = oyunlar.get(sayi(p, 1));
                    if (y == null) {
                        sat(c, "There is no such game.");
                        break;
                    }
                    y.izleyen.add(this);
                    izlenen.add(y);
                    sat(c, "You are now observing game " + y.no + ".");
                    sat(c, y.s12(this));
                    break;
                }
                case "unobserve":
                    for (Oyun y : new ArrayList<>(izlenen))
                        if ((p.length < 2 || y.no == sayi(p, 1)) && izlenen.remove(y) && y.izleyen.remove(this))
                            sat(c, "Removing game " + y.no + " from observation list.");
                    if (c.length() == 0) sat(c, "You are not observing that game.");
                    break;
                case "exl": {
                    Oyun s = o.son;
                    if (s == null) sat(c, "There is no such game.");
                    if (s == null || mesgul(this, c)) break;
                    Oyun y = new Oyun(s.w, s.b, s.k);
                    y.inceleyen = this;
                    y.ileri = new ArrayList<>();
                    for (String[] h : s.hamleler) y.ileri.add(h[0]);
                    y.no = bosNo(oyunlar);
                    oyunlar.put(y.no, y);
                    oyun = y;
                    sat(c, "You are now examining game " + y.no + " (" + y.w + " vs. " + y.b + ").");
                    sat(c, y.s12(this));
                    break;
                }
                case "forward":
                case "backward": {
                    boolean ileri = k.equals("forward");
                    if (g == null || g.inceleyen != this) {
                        sat(c, "You are not examining a game.");
                        break;
                    }
                    for (int n = Math.max(sayi(p, 1), 1); n > 0; n--) {
                        if (ileri ? g.hamleler.size() == g.ileri.size() : g.hamleler.isEmpty()) {
                            sat(c, ileri ? "You're at the end of the game." : "You're at the beginning of the game.");
                            break;
                        }
                        if (ileri) g.oyna(g.ileri.get(g.hamleler.size()), "(0:00)");
                        else g.geri();
                    }
                    yay(g);
                    break;
                }
                case "unexamine":
                    if (g == null || g.inceleyen != this) sat(c, "You are not examining a game.");
                    else {
                        incelemeBitir(g);
                        sat(c, "You are no longer examining game " + g.no + ".");
                    }
                    break;
                default:
                    sat(c, k + ": Command not found.");
            }
        }

        void esles(Baglanti r, Kosul q, Oyun eski, StringBuilder c) {
            if (q == null) sat(c, VARYANT);
            else if (r == this) sat(c, "You can't match yourself.");
            else if (listede(r.o.censor, o.ad)) sat(c, r.o.ad + " is censoring you.");
            else if (!mesgul(this, c) && !mesgul(r, c)) {
                teklifler.removeIf(t -> t.kim == this && t.kime == r && t.tur.equals("match"));
                teklifler.add(new Teklif(this, r, "match", q, eski));
                String d = o.ad + " (" + o.puanS() + ")" + (eski != null || q.renk == '?' ? "" : q.renk == 'W' ? " [white]" : " [black]")
                        + " " + r.o.ad + " (" + r.o.puanS() + ") " + q.tanim() + (eski != null ? " (adjourned)." : ".");
                r.mesaj("Challenge: " + d, "You can \"accept\" or \"decline\", or propose different parameters.");
                sat(c, "Issuing: " + d);
            }
        }

        void kabul(Teklif t, StringBuilder c) {
            Oyun g = oyun;
            if (t.tur.equals("match") && (mesgul(this, c) || mesgul(t.kim, c))) return;
            teklifler.remove(t);
            t.kim.mesaj(o.ad + " accepts your " + t.tur + " request.");
            switch (t.tur) {
                case "match":
                    boolean kb = t.eski != null ? t.eski.w.equals(t.kim.o.ad) : t.k.renk != 'B';
                    basla(kb ? t.kim : this, kb ? this : t.kim, t.k, t.eski);
                    break;
                case "takeback":
                    if (!g.hamleler.isEmpty()) g.geri();
                    yay(g);
                    break;
                case "draw":
                    bitir(g, "Game drawn by mutual agreement", "1/2-1/2");
                    break;
                case "abort":
                    bitir(g, "Game aborted by mutual agreement", "*");
                    break;
                case "adjourn":
                    bitir(g, "Game adjourned by mutual agreement", "*");
                    g.tarih = System.currentTimeMillis();
                    oyuncu(g.w).saklanan.add(g);
                    oyuncu(g.b).saklanan.add(g);
            }
        }

        void hamle(String m, StringBuilder c) {
            Oyun g = oyun;
            if (g == null) {
                sat(c, "You are not playing or examining a game.");
                return;
            }
            int s = g.tahta.side, n = g.hamleler.size(), r;
            boolean oynanan = g.inceleyen == null;
            if (oynanan && (s == 0 ? g.beyaz : g.siyah) != this) {
                sat(c, "It is not your move.");
                return;
            }
            long now = System.currentTimeMillis(), d = oynanan ? now - g.son : 0;
            if (oynanan) {
                g.son = now;
                if (s == 0) g.wt -= d;
                else g.bt -= d;
                if (g.k.t + g.k.inc > 0 && (s == 0 ? g.wt : g.bt) < 0) {
                    bitir(g, o.ad + " forfeits on time", s == 0 ? "0-1" : "1-0");
                    return;
                }
            }
            if (!g.oyna(m, String.format("(%d:%02d)", d / 60000, d / 1000 % 60))) {
                sat(c, "Illegal move (" + m + ").");
                return;
            }
            if (oynanan && s == 0) g.wt += g.k.inc * 1000L;
            else if (oynanan) g.bt += g.k.inc * 1000L;
            else if (n == g.ileri.size() || !g.ileri.get(n).equals(g.hamleler.get(n)[0])) {
                g.ileri = new ArrayList<>(g.ileri.subList(0, n));
                g.ileri.add(g.hamleler.get(n)[0]);
            }
            yay(g);
            if (oynanan && (r = g.tahta.OyunSonu()) > 1)
                bitir(g, r == 2 ? g.w + " checkmated" : r == 3 ? g.b + " checkmated" : r == 4 ? "Game drawn by stalemate"
                                : r == 5 ? "Game drawn by repetition" : r == 6 ? "Game drawn by the 50 move rule"
                                : "Neither player has mating material",
                        r == 2 ? "0-1" : r == 3 ? "1-0" : "1/2-1/2");
        }
    }
}
