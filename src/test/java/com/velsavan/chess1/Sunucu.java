package com.velsavan.chess1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test help for the online jobs: the stand-in server (stubs/ficsstub) on port 5000, waiting, a second player. */
class Sunucu {
    static boolean basladi;

    /** Starts the stand-in once per JVM and waits until it listens. */
    static void baslat() {
        if (basladi) return;
        basladi = true;
        Thread t = new Thread(() -> {
            try {
                ficsstub.Server.main(new String[0]);
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        bekle(() -> {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 5000)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Runs the main looper until k holds, at most 10 s. */
    static void bekle(BooleanSupplier k) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (k.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        throw new AssertionError("timed out");
    }

    /** Drops the app's connection and screens left by an earlier test. */
    static void sifirla() {
        baslat();
        if (Genel.mTcpClient != null) try {
            Genel.mTcpClient.stopClient();
            Genel.mTcpClient.socket.close();
        } catch (Exception e) {
        }
        Genel.mTcpClient = null;
        Genel.TcpTask = null;
        Genel.login = false;
        Genel.username = "";
        Genel.onlinex = null;
        Genel.chessviewx = null;
        Genel.statisticx = null;
        Genel.loginpage = null;
        Genel.myDialog = null;
    }

    /** Waits for the app to start a screen of class c and creates it from that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T ac(Class<T> c) {
        Intent[] in = new Intent[1];
        bekle(() -> (in[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && in[0].getComponent().getClassName().equals(c.getName()));
        return Robolectric.buildActivity(c, in[0]).setup().get();
    }

    /** newplay's online button, then login with name and password; returns the online screen. */
    static online giris(newplay menu, String ad, String sifre) {
        login lg = Robolectric.buildActivity(login.class, NewplayTest.press(menu, R.id.new_o)).setup().get();
        lg.userid.setText(ad);
        lg.password.setText(sifre);
        lg.findViewById(R.id.login).performClick();
        return ac(online.class);
    }

    /** A second player on a plain socket; reads the server's text as it comes. */
    static class Rakip implements Closeable {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), 5000);
        Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1);
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        StringBuilder b = new StringBuilder();
        int p;

        Rakip(String ad, String sifre) throws IOException {
            s.setSoTimeout(10000);
            bul("login: ");
            yaz(ad);
            bul("password: ");
            yaz(sifre);
            bul("fics% ");
        }

        void yaz(String l) {
            out.print(l + "\n");
            out.flush();
        }

        /** Reads on until t comes after what was matched before; returns where it starts. */
        int bul(String t) throws IOException {
            int i;
            while ((i = b.indexOf(t, p)) < 0) {
                int c = in.read();
                if (c < 0) throw new EOFException(b.toString());
                b.append((char) c);
            }
            p = i + t.length();
            return i;
        }

        /** The whole line holding t. */
        String satir(String t) throws IOException {
            int i = bul(t);
            bul("\n");
            return b.substring(b.lastIndexOf("\n", i) + 1, p - 1).trim();
        }

        public void close() throws IOException {
            yaz("quit");
            s.close();
        }
    }
}
