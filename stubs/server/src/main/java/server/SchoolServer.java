/*
 * Stand-in for the school server, which cannot be had here: a small working replacement that the
 * app reaches through its address setting (eager.server). It holds the establishments and pupils
 * of seed.json in memory and answers every call of the app's network.ApiService, the photo
 * downloads and the two PDF lists, with the JSON field names of the app's model classes.
 * Usage: SchoolServer <port> <seed.json> <photo folder>
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class SchoolServer {

    static final List<String> NIVEAUX = List.of("t6", "t7", "t8", "t9");

    /** An establishment or a pupil: the fields of the app's model.Donnees. */
    static class Donnees {
        String instanceid, dren, cisco, zap, etablissement, niveau, nom, prenom, nom_mere,
            date_naissance, sexe, photo_jeune_fille, statut_eleve, contact_recepteur;
        Long codeEtablissement;
        Boolean a_fait_5_examens;
        transient boolean synchronise;
    }

    static class Seed { List<Donnees> etablissements; List<Donnees> eleves; }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final Map<Long, Donnees> etablissements = new LinkedHashMap<>();
    final List<Donnees> eleves = new ArrayList<>();
    final Map<String, Long> appareils = new HashMap<>();
    final Path photos;

    SchoolServer(Path seed, Path photos) throws IOException {
        Seed s = gson.fromJson(Files.readString(seed), Seed.class);
        s.etablissements.forEach(e -> etablissements.put(e.codeEtablissement, e));
        eleves.addAll(s.eleves);
        this.photos = Files.createDirectories(photos);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        SchoolServer school = new SchoolServer(Paths.get(args[1]), Paths.get(args[2]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", school::handle);
        http.start();
        System.out.println("School server stand-in on http://127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- routing

    synchronized void handle(HttpExchange x) throws IOException {
        String[] p = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String m = x.getRequestMethod();
        try {
            if (p.length == 3 && p[0].equals("images")) { photo(x, p[2]); return; }
            if (!p[0].equals("api") || p.length < 3) { send(x, 404, "{}"); return; }
            Object r;
            switch (p[1] + " " + m + " " + p.length) {
                case "etablissements GET 3" -> r = etablissements.get(Long.parseLong(p[2]));
                case "appareils GET 3" -> r = appareil(p[2]);
                case "appareils POST 4" -> r = associer(p[2], Long.parseLong(p[3]));
                case "eleves GET 4" -> r = eleves(e -> code(e, Long.parseLong(p[2])) && p[3].equals(e.niveau));
                case "promotion GET 3" -> r = apercu(Long.parseLong(p[2]));
                case "promotion POST 3" -> r = promouvoir(Long.parseLong(p[2]));
                case "dashboard GET 3" -> r = dashboard(Long.parseLong(p[2]));
                case "eleve PUT 3" -> r = modifier(p[2], x.getRequestBody().readAllBytes());
                case "eleve POST 4" -> r = nouvellePhoto(p[2], x);
                case "export GET 5" -> { pdf(x, Long.parseLong(p[3]), p[4]); return; }
                default -> r = null;
            }
            if (r == null) send(x, 404, "{\"erreur\":\"introuvable\"}");
            else send(x, 200, gson.toJson(r));
        } catch (NumberFormatException e) {
            send(x, 400, "{\"erreur\":\"code invalide\"}");
        }
    }

    static void send(HttpExchange x, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    // ---------------------------------------------------------------- rules

    static String statut(Donnees e) { return e.statut_eleve == null ? "" : e.statut_eleve.trim().toUpperCase(); }
    static String sexe(Donnees e) { return e.sexe == null ? "" : e.sexe.trim().toUpperCase(); }
    static boolean code(Donnees e, long code) { return e.codeEtablissement != null && e.codeEtablissement == code; }
    static boolean a(Donnees e, String prefixe) { return statut(e).startsWith(prefixe); }
    /** Present pupils: ABANDON, TRANSFER… and DECEDE left out (as DatabaseHelper.getDashboardStats). */
    static boolean present(Donnees e) { return !a(e, "ABANDON") && !a(e, "TRANSFER") && !a(e, "DECEDE"); }
    static boolean fille(Donnees e) { return sexe(e).startsWith("F"); }
    static boolean garcon(Donnees e) { return sexe(e).startsWith("M") || sexe(e).startsWith("G"); }

    List<Donnees> eleves(Predicate<Donnees> filtre) {
        return eleves.stream().filter(filtre).collect(Collectors.toList());
    }

    /** Class rows: t6–t9 always, then any other level. */
    Map<String, List<Donnees>> parClasse(List<Donnees> liste) {
        Map<String, List<Donnees>> m = new LinkedHashMap<>();
        NIVEAUX.forEach(n -> m.put(n, new ArrayList<>()));
        for (Donnees e : liste) {
            String n = e.niveau == null ? "?" : e.niveau.trim().toLowerCase();
            m.computeIfAbsent(n, k -> new ArrayList<>()).add(e);
        }
        return m;
    }

    static long nb(List<Donnees> l, Predicate<Donnees> p) { return l.stream().filter(p).count(); }

    // ---------------------------------------------------------------- devices

    Map<String, Object> appareil(String id) {
        Long code = appareils.get(id);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("associe", code != null);
        r.put("code", code);
        r.put("etablissement", code == null ? null : etablissements.get(code).etablissement);
        return r;
    }

    Map<String, Object> associer(String id, long code) {
        Map<String, Object> r = appareil(id);
        Long actuel = appareils.get(id);
        if (!etablissements.containsKey(code)) {
            r.put("ok", false);
            r.put("erreur", "Établissement inconnu : " + code);
        } else if (actuel != null && actuel != code) {
            r.put("ok", false);
            r.put("erreur", "Cet appareil est déjà associé à un autre établissement.");
        } else {
            appareils.put(id, code);
            r = appareil(id);
            r.put("ok", true);
        }
        return r;
    }

    // ---------------------------------------------------------------- pupils

    Donnees modifier(String id, byte[] json) {
        Donnees e = eleves.stream().filter(d -> id.equals(d.instanceid)).findFirst().orElse(null);
        if (e == null) return null;
        Map<String, String> m = gson.fromJson(new String(json, StandardCharsets.UTF_8),
            new TypeToken<Map<String, String>>() {}.getType());
        e.contact_recepteur = m.getOrDefault("contact_recepteur", e.contact_recepteur);
        e.nom = m.getOrDefault("nom", e.nom);
        e.prenom = m.getOrDefault("prenom", e.prenom);
        e.nom_mere = m.getOrDefault("nom_mere", e.nom_mere);
        e.niveau = m.getOrDefault("niveau", e.niveau);
        e.statut_eleve = m.getOrDefault("statut_eleve", e.statut_eleve);
        if (m.containsKey("a_fait_5_examens")) {
            String v = m.get("a_fait_5_examens");
            e.a_fait_5_examens = v == null || v.isEmpty() ? null : Boolean.valueOf(v);
        }
        if (m.get("date_naissance") != null) e.date_naissance = m.get("date_naissance");
        return e;
    }

    Map<String, String> nouvellePhoto(String id, HttpExchange x) throws IOException {
        Donnees e = eleves.stream().filter(d -> id.equals(d.instanceid)).findFirst().orElse(null);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] image = e == null || type == null ? null : partie(x.getRequestBody().readAllBytes(), type, "photo");
        if (image == null) return null;
        String nom = id.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + System.currentTimeMillis() + ".jpg";
        Files.write(photos.resolve(nom), image);
        e.photo_jeune_fille = nom;
        return Map.of("photo_jeune_fille", nom);
    }

    /** The content of the multipart/form-data part named [name]. */
    static byte[] partie(byte[] corps, String contentType, String name) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String texte = new String(corps, StandardCharsets.ISO_8859_1);
        for (String part : texte.split(java.util.regex.Pattern.quote(boundary))) {
            int fin = part.indexOf("\r\n\r\n");
            if (fin < 0 || !part.substring(0, fin).contains("name=\"" + name + "\"")) continue;
            String contenu = part.substring(fin + 4);
            if (contenu.endsWith("\r\n")) contenu = contenu.substring(0, contenu.length() - 2);
            return contenu.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    void photo(HttpExchange x, String nom) throws IOException {
        Path f = photos.resolve(Paths.get(nom).getFileName().toString());
        if (!Files.isRegularFile(f)) { send(x, 404, "{}"); return; }
        byte[] b = Files.readAllBytes(f);
        x.getResponseHeaders().set("Content-Type", "image/jpeg");
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    // ---------------------------------------------------------------- dashboard

    Map<String, Object> dashboard(long code) {
        Donnees etab = etablissements.get(code);
        if (etab == null) return null;
        List<Donnees> l = eleves(e -> code(e, code));
        List<Donnees> presents = eleves(e -> code(e, code) && present(e));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("etablissement", etab.etablissement);
        r.put("total", presents.size());
        r.put("filles", nb(presents, SchoolServer::fille));
        r.put("garcons", nb(presents, SchoolServer::garcon));
        r.put("sexeNonRenseigne", nb(presents, e -> !fille(e) && !garcon(e)));
        compter(r, l);
        r.put("sansDecision", nb(l, e -> statut(e).isEmpty()));
        List<Map<String, Object>> classes = new ArrayList<>();
        parClasse(l).forEach((niveau, c) -> {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("niveau", niveau);
            s.put("total", c.size());
            compter(s, c);
            s.put("filles", nb(c, e -> present(e) && fille(e)));
            s.put("garcons", nb(c, e -> present(e) && garcon(e)));
            classes.add(s);
        });
        r.put("parClasse", classes);
        return r;
    }

    static void compter(Map<String, Object> r, List<Donnees> l) {
        r.put("passants", nb(l, e -> a(e, "PASSANT")));
        r.put("redoublants", nb(l, e -> a(e, "REDOUBLANT")));
        r.put("abandons", nb(l, e -> a(e, "ABANDON")));
        r.put("transferts", nb(l, e -> a(e, "TRANSFER")));
        r.put("nouveaux", nb(l, e -> a(e, "NOUVEAU")));
        r.put("decedes", nb(l, e -> a(e, "DECEDE")));
    }

    // ---------------------------------------------------------------- new school year

    Map<String, Object> apercu(long code) {
        Donnees etab = etablissements.get(code);
        if (etab == null) return null;
        List<Donnees> l = eleves(e -> code(e, code));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("dejaSynchronise", etab.synchronise);
        r.put("total", l.size());
        compter(r, l);
        r.put("sansDecision", nb(l, e -> statut(e).isEmpty()));
        List<Map<String, Object>> sans = new ArrayList<>();
        List<Map<String, Object>> classes = new ArrayList<>();
        parClasse(l).forEach((niveau, c) -> {
            long n = nb(c, e -> statut(e).isEmpty());
            if (n > 0) sans.add(Map.of("niveau", niveau, "nb", n));
            if (c.isEmpty()) return;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("niveau", niveau);
            s.put("total", c.size());
            compter(s, c);
            classes.add(s);
        });
        r.put("sansDecisionParClasse", sans);
        r.put("parClasse", classes);
        return r;
    }

    /**
     * Passants and nouveaux move up one class (t9 leaves), redoublants stay, abandons and
     * transferts leave the lists, décédés stay as they are; decisions are cleared for the new year.
     */
    Map<String, Object> promouvoir(long code) {
        Donnees etab = etablissements.get(code);
        if (etab == null) return null;
        Map<String, Object> r = new LinkedHashMap<>();
        long sans = nb(eleves(e -> code(e, code)), e -> statut(e).isEmpty());
        if (etab.synchronise || sans > 0) {
            r.put("ok", false);
            r.put("elevesTraites", 0);
            r.put("erreur", etab.synchronise ? "Cet établissement a déjà été synchronisé."
                : sans + " élève(s) sans décision.");
            return r;
        }
        int deplaces = 0;
        for (Donnees e : eleves(e -> code(e, code))) {
            if (a(e, "DECEDE")) continue;
            if (a(e, "ABANDON") || a(e, "TRANSFER")) { eleves.remove(e); continue; }
            if (a(e, "PASSANT") || a(e, "NOUVEAU")) {
                int i = NIVEAUX.indexOf(e.niveau == null ? "" : e.niveau.trim().toLowerCase());
                if (i == NIVEAUX.size() - 1) { eleves.remove(e); continue; }
                if (i >= 0) { e.niveau = NIVEAUX.get(i + 1); deplaces++; }
            }
            e.statut_eleve = null;
            e.a_fait_5_examens = null;
        }
        etab.synchronise = true;
        r.put("ok", true);
        r.put("elevesTraites", deplaces);
        return r;
    }

    // ---------------------------------------------------------------- PDF lists

    void pdf(HttpExchange x, long code, String categorie) throws IOException {
        Donnees etab = etablissements.get(code);
        Predicate<Donnees> sexe = categorie.equals("filles") ? SchoolServer::fille
            : categorie.equals("garcons") ? SchoolServer::garcon : null;
        if (etab == null || sexe == null) { send(x, 404, "{}"); return; }
        List<String> lignes = new ArrayList<>();
        lignes.add("Liste des " + (categorie.equals("filles") ? "filles" : "garçons") + " — " + etab.etablissement + " (" + code + ")");
        parClasse(eleves(e -> code(e, code) && present(e) && sexe.test(e))).forEach((niveau, c) -> {
            lignes.add("");
            lignes.add(niveau.toUpperCase() + " : " + c.size() + " élève(s)");
            c.stream().sorted(Comparator.comparing((Donnees e) -> String.valueOf(e.nom)).thenComparing(e -> String.valueOf(e.prenom)))
                .forEach(e -> lignes.add("   " + e.nom + " " + (e.prenom == null ? "" : e.prenom)
                    + (e.nom_mere == null ? "" : "  (mère : " + e.nom_mere + ")")));
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDType1Font police = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream cs = null;
            float y = 0;
            for (String ligne : lignes) {
                if (cs == null || y < 50) {
                    if (cs != null) cs.close();
                    PDPage page = new PDPage();
                    doc.addPage(page);
                    cs = new PDPageContentStream(doc, page);
                    y = page.getMediaBox().getHeight() - 50;
                }
                cs.beginText();
                cs.setFont(police, 11);
                cs.newLineAtOffset(50, y);
                cs.showText(ligne.replace("—", "-"));
                cs.endText();
                y -= 15;
            }
            cs.close();
            doc.save(out);
        }
        byte[] b = out.toByteArray();
        x.getResponseHeaders().set("Content-Type", "application/pdf");
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
