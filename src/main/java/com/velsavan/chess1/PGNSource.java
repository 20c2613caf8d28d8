package com.velsavan.chess1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A PGN file, read as a list of games. Each game is its tag lines and move text, one line each,
 * joined by "\n"; blank lines are dropped.
 */
final class PGNSource {

    InputStream in;

    PGNSource(InputStream in) {
        this.in = in;
    }

    PGNSource(URL url) throws IOException {
        this(url.openStream());
    }

    PGNSource(File f) throws IOException {
        this(new FileInputStream(f));
    }

    /**
     * A tag line after move text starts the next game. Lines inside a { } comment never do.
     */
    List<String> splitPGN() throws IOException {
        List<String> list = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder oyun = new StringBuilder();
        boolean hamleVar = false;
        int yorum = 0;
        try {
            String line;
            while ((line = r.readLine()) != null) {
                String t = line.replace("\uFEFF", "").trim();
                if (t.length() == 0) continue;
                if (yorum == 0 && t.startsWith("[")) {
                    if (hamleVar) {
                        list.add(oyun.toString());
                        oyun.setLength(0);
                        hamleVar = false;
                    }
                } else {
                    hamleVar = true;
                    for (int i = 0; i < t.length(); i++) {
                        char c = t.charAt(i);
                        if (c == '{') yorum++;
                        else if (c == '}' && yorum > 0) yorum--;
                        else if (c == ';' && yorum == 0) break;
                    }
                }
                oyun.append(t).append('\n');
            }
        } finally {
            r.close();
        }
        if (oyun.length() > 0) list.add(oyun.toString());
        return list;
    }
}
