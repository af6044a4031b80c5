// Stand-in for the publisher's backend (not the real server): the data folder, i.e. newspapers, editions, packages, pages.
package standin.backend;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalog {

    // Shapes of data/backend.json (filled by Gson).
    static final class Newspaper {
        long id;
        String title, domain, sharingDomain, tos, privacyPolicy;
        long timestamp;
        boolean adult;
        List<String> promoCodes = new ArrayList<>();
        List<Edition> editions = new ArrayList<>();
    }

    static final class Edition {
        String name, title, info, description, date, content, trial, google_product_id, product_id;
    }

    static final class Seed {
        String mail, password, name, surname;
        boolean tosAccepted;
        List<Long> newspapers = new ArrayList<>();
    }

    static final class Data {
        List<Newspaper> newspapers = new ArrayList<>();
        List<Seed> users = new ArrayList<>();
    }

    // Fixed entry time so the same edition always gives the same zip (and packageSize stays true).
    private static final long ZIP_TIME = 1793520000000L;

    private final Gson gson = new Gson();
    private final File dir;
    final Data data;
    private final Map<String, byte[]> zips = new HashMap<>();

    Catalog(File dir) throws IOException {
        this.dir = dir;
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dir, "backend.json").toPath()),
                StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
    }

    Newspaper newspaper(String id) {
        for (Newspaper n : data.newspapers) {
            if (String.valueOf(n.id).equals(id)) {
                return n;
            }
        }
        return null;
    }

    Newspaper newspaperOf(Edition e) {
        for (Newspaper n : data.newspapers) {
            if (n.editions.contains(e)) {
                return n;
            }
        }
        return null;
    }

    /** The first edition of any newspaper that fits, or null. */
    Edition edition(Predicate<Edition> test) {
        for (Newspaper n : data.newspapers) {
            for (Edition e : n.editions) {
                if (test.test(e)) {
                    return e;
                }
            }
        }
        return null;
    }

    JsonObject shelf(Newspaper n, String base) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("domain", n.domain.replace("{base}", base));
        o.addProperty("sharingDomain", n.sharingDomain.replace("{base}", base));
        o.addProperty("timestamp", n.timestamp);
        o.addProperty("adult", n.adult);
        JsonArray list = new JsonArray();
        for (Edition e : n.editions) {
            JsonObject j = new JsonObject();
            j.addProperty("name", e.name);
            j.addProperty("title", e.title);
            j.addProperty("info", e.info);
            j.addProperty("description", e.description);
            j.addProperty("date", e.date);
            j.addProperty("cover", base + "/cover/" + e.name + ".png");
            j.addProperty("bigCover", base + "/cover/" + e.name + "-big.png");
            j.addProperty("editionType", 1);
            j.addProperty("url", base + "/package/" + e.name + "/full.zip");
            j.addProperty("url_pdf", base + "/pdf/" + e.name + ".pdf");
            // Free editions carry no store product and no trial: leave the keys out.
            if (e.trial != null) {
                j.addProperty("url_trial", base + "/package/" + e.name + "/trial.zip");
            }
            if (e.google_product_id != null) {
                j.addProperty("google_product_id", e.google_product_id);
            }
            j.addProperty("product_id", e.product_id);
            j.addProperty("packageSize", zip(e, false, base).length);
            list.add(j);
        }
        o.add("editionList", list);
        return o;
    }

    // Builds the package from the edition's content folder; book.json gets the per-edition fields.
    synchronized byte[] zip(Edition e, boolean trial, String base) throws IOException {
        String key = e.name + (trial ? "/trial" : "/full") + " " + base;
        byte[] cached = zips.get(key);
        if (cached != null) {
            return cached;
        }
        File src = new File(dir, "content/" + (trial ? e.trial : e.content));
        String[] names = src.list();
        if (names == null) {
            throw new IOException("no content folder " + src);
        }
        Arrays.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                byte[] body = Files.readAllBytes(new File(src, name).toPath());
                if (name.equals("book.json")) {
                    JsonObject book = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    book.addProperty("newspaperName", newspaperOf(e).title);
                    book.addProperty("editionTitle", e.title);
                    book.addProperty("siteAddress", base + "/site/" + e.name);
                    body = gson.toJson(book).getBytes(StandardCharsets.UTF_8);
                }
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(ZIP_TIME);
                zip.putNextEntry(entry);
                zip.write(body);
                zip.closeEntry();
            }
        }
        zips.put(key, bytes.toByteArray());
        return bytes.toByteArray();
    }

    byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }
}
