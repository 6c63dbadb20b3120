/*
 * Backend stand-in: a small local replacement for the backend services that cannot be reached
 * from here (SOAP 1.1 OnlineService.asmx / DataService.asmx, the JSON badge/device service, news
 * images and downloadable files), for local runs and the app's tests. JDK 17 only.
 *
 *   java stubs/backend/BackendServer.java [port] [data.xml]     (from the repo root; port 18080)
 *
 * POST <any>/OnlineService.asmx, <any>/DataService.asmx  SOAP; method = first element in soap:Body
 *      (else the SOAPAction header), any namespace, echoed back. Both paths answer every method.
 * POST <any>/aggiornaBadge, <any>/registraDevice  form body whose only field name is the JSON.
 * GET  /images/<name>  a solid-colour PNG;  GET /files/<name>  a one-page PDF.
 * Data: stubs/backend/data.xml (rows = elements, columns = attributes, "_" columns are private
 * keys). Writes change the in-memory copy for the rest of the run. SMS and JSON posts are printed.
 */
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Loads every child element of the data file's root into the shared db map as one attribute map
 * per row, grouped by tag name, then answers each request through handle on a localhost server. A
 * SOAP post goes to soap, which takes the first element in Body as the method and its child
 * elements as parameters, then calls special when the method is in SPECIAL and generic otherwise.
 * generic runs each matching SPECS line through token and select. Results are wrapped by diffgram
 * and envelope. soap is synchronized, so table reads and writes never overlap, while outbox is
 * guarded by its own lock.
 */
public class BackendServer {
    static final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
    static final List<String> outbox = new ArrayList<>();

    /* Generic methods. Kind: L list, 1 single row, B update answering true/false, S update answering OK/KO.
       Then: method, table[/row element] (default Table), filters col=param | col:const, and for
       updates after "|" the columns set: col (= param of same name), col=param, col:const, col=@now.
       List filters skip a parameter that is absent or "0"; a row lacking the column matches any value. */
    static final String[] SPECS = {
        "L Dashboard2020 Servizio _cf=CodiceFiscale _riv=idRivendita",
        "L Notizie Notizia idNotizia=idNotizia",
        "1 DatiTitolare_idRivenditaCodiceFiscale Socio _cf=CodiceFiscale",
        "L ElencoRivendite_CodiceFiscale Rivendita _cf=CodiceFiscale",
        "1 DatiRivendita_idRivendita Rivendita idRivendita=idRivendita",
        "L Notifiche_CodiceFiscale Notifica _cf=CodiceFiscale",
        "1 Novennale_Pratica Novennale _cf=CodiceFiscale _riv=idRivendita",
        "1 ElencoLotto_idRivendita_CodiceFiscale GaranziaLotto _cf=CodiceFiscale _riv=idRivendita",
        "1 AdesioniTabaccheriaProtetta TProtetta _cf=CodiceFiscale _riv=idRivendita",
        "1 TCM_ElencoPratiche TCM _cf=CodiceFiscale _riv=idRivendita",
        "1 UnaTantum_Pratica UnaTantum _cf=CodiceFiscale _riv=idRivendita",
        "L Previdenza_ElencoPratiche Previdenza _cf=CodiceFiscale _riv=idRivendita",
        "L Previdenza_VersamentiDaPratica Versamento _pratica=idPratica",
        "L SinistriTProtetta_idRivendita_CodiceFiscale Sinistro _cf=CodiceFiscale _riv=idRivendita _k:TP",
        "L SinistriLotto_idRivendita_CodiceFiscale Sinistro _cf=CodiceFiscale _riv=idRivendita _k:LOTTO",
        "L SinistriTProtetta_Documenti_idSinistro_CodiceFiscale DocSinistro _sin=idSinistro _cf=CodiceFiscale",
        "L SinistriLotto_Documenti_idSinistro DocSinistro _sin=idSinistro _cf=CodiceFiscale",
        "L SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscale EventoSinistro _sin=idSinistro _cf=CodiceFiscale",
        "L SinistriLotto_StatoStorico_idSinistro_CodiceFiscale EventoSinistro _sin=idSinistro _cf=CodiceFiscale",
        "L Consensi_ElencoConsensiTabaccaio Consenso _cf=CodiceFiscale",
        "L IBAN_Lista Iban CodiceFiscale=CodiceFiscale",
        "L DocumentiPrivacy DocumentoPrivacy",
        "L QuadriContabili IndiceSintetico _cf=CodiceFiscale _riv=idRivendita",
        "L ElencoInsolvenze_idRivendita_CodiceFiscale Insolvenza _cf=CodiceFiscale _riv=idRivendita",
        "L ElencoContratti_idRivendita_CodiceFiscale Contratto _cf=CodiceFiscale _riv=idRivendita",
        "L AssistitiInCopertura_idRivendita_CodiceFiscale Assistito _cf=CodiceFiscale _riv=idRivendita",
        "L PraticheAssistito_idAssistito_CodiceFiscale Pratica _ass=idAssistito _cf=CodiceFiscale",
        "L ElencoBollettini_idRivenditaCodiceFiscale Bollettino _cf=CodiceFiscale _riv=idRivendita Anno=Anno",
        "L ElencoDocumenti_idRivendita_CodiceFiscale Fattura _cf=CodiceFiscale _riv=idRivendita",
        "L ElencoBollettiniRate_idRivenditaCodiceFiscale Rata _premio=idPremio _cf=CodiceFiscale _riv=idRivendita",
        "L ListaTicket Ticket/ticket _cf=CF",
        "L TicketMessaggi Messaggio/messaggi id_ticket=idTicket",
        "L TicketCategoria Categoria/CategorieTicket",
        "B Profilo_AggiornaRivendita Rivendita _cf=CodiceFiscale idRivendita=idRivendita | Telefono1 Telefono2 FAX",
        "B Profilo_AggiornaPersonale Socio _cf=CodiceFiscale | Telefono Cellulare FAX Email",
        "B Profilo_CodiceDestinatario Socio _cf=CodiceFiscale | CodiceDestinatario",
        "B Consensi_AggiornaConsensiTabaccaio Consenso _cf=CodiceFiscale idTipo=idTipo | NegaConsenso",
        "B Notifica_ImpostaLettura Notifica idNotifica=idNotifica | DataLettura=@now",
        "B TicketLettura Ticket id_ticket=idTicket | nuovo:0",
        "B TicketLettura Messaggio id_ticket=idTicket | ticket_msg_letto:true",
        "S AllineaLogin Socio _cf=CodiceFiscale | _md5=Password",
    };
    static final String[] SPECIAL = {"Login_2021", "Login_Recupero", "InvioSMS", "IBAN_Nuovo", "IBAN_Cancella",
        "NuovoTicket",
        "IBAN_Primario", "RispondiTicket", "TicketNotifiche", "Documento_Download", "Previdenza_Simulatore"};

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/data.xml");
        if (!Files.exists(data)) data = Path.of("data.xml");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        for (Node n = f.newDocumentBuilder().parse(data.toFile()).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e)) continue;
            Map<String, String> row = new LinkedHashMap<>();
            NamedNodeMap at = e.getAttributes();
            for (int i = 0; i < at.getLength(); i++) row.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
            db.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(row);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("Backend stand-in on http://localhost:" + port + "/ (data " + data + ")");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200; String type = "text/xml; charset=utf-8"; byte[] out;
        try {
            if (verb.equals("POST") && path.endsWith(".asmx")) {
                out = soap(body, ex.getRequestHeaders().getFirst("SOAPAction")).getBytes(StandardCharsets.UTF_8);
            } else if (verb.equals("POST") && (path.endsWith("aggiornaBadge") || path.endsWith("registraDevice"))) {
                String s = new String(body, StandardCharsets.UTF_8), field = s.split("&", 2)[0].split("=", 2)[0];
                String json = URLDecoder.decode(field, StandardCharsets.UTF_8);
                synchronized (outbox) { outbox.add(path + " " + json); }
                System.out.println("[JSON " + path.substring(path.lastIndexOf('/') + 1) + "] " + json);
                type = "application/json"; out = "{\"esito\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            } else if (verb.equals("GET") && path.startsWith("/images/")) {
                BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
                var g = img.createGraphics();
                g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
                g.fillRect(0, 0, 320, 180); g.dispose();
                ByteArrayOutputStream bo = new ByteArrayOutputStream(); ImageIO.write(img, "png", bo);
                type = "image/png"; out = bo.toByteArray();
            } else if (verb.equals("GET") && path.startsWith("/files/") && path.length() > 7) {
                type = "application/pdf"; out = pdf("File " + path.substring(7), "Documento di prova generato dal backend locale");
            } else {
                code = 404; type = "text/plain"; out = "not found".getBytes();
            }
        } catch (Exception e) {
            if (e instanceof IllegalArgumentException) System.out.println("[FAULT] " + e.getMessage()); else e.printStackTrace();
            code = 500;
            out = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                + "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static synchronized String soap(byte[] body, String action) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element call = null;
        NodeList bodies = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() > 0)
            for (Node n = bodies.item(0).getFirstChild(); n != null && call == null; n = n.getNextSibling())
                if (n instanceof Element e) call = e;
        action = action == null ? "" : action.replace("\"", "").trim();
        String method = call != null ? call.getLocalName() : action.substring(action.lastIndexOf('/') + 1);
        String ns = call != null && call.getNamespaceURI() != null ? call.getNamespaceURI()
            : action.contains("/") ? action.substring(0, action.lastIndexOf('/') + 1) : "http://tempuri.org/";
        Map<String, String> p = new HashMap<>();
        if (call != null)
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element e) p.put(e.getLocalName(), e.getTextContent().trim());
        String result = Arrays.asList(SPECIAL).contains(method) ? special(method, p) : generic(method, p);
        if (result == null) throw new IllegalArgumentException("Unknown method " + method);
        return envelope("<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + result
            + "</" + method + "Result></" + method + "Response>");
    }

    static String generic(String method, Map<String, String> p) {
        String answer = null;
        for (String spec : SPECS) {
            String[] t = spec.split(" ");
            if (!t[1].equals(method)) continue;
            String[] tr = t[2].split("/");
            List<String[]> filters = new ArrayList<>(), sets = new ArrayList<>();
            boolean isSet = false, isList = t[0].equals("L") || t[0].equals("1");
            for (int i = 3; i < t.length; i++) if (t[i].equals("|")) isSet = true; else (isSet ? sets : filters).add(token(t[i]));
            List<Map<String, String>> rows = select(tr[0], filters, p, isList);
            switch (t[0]) {
                case "L", "1" -> {
                    int qta = num(p.get("Qta"), 0).intValue();
                    if (t[0].equals("1") && rows.size() > 1) rows = rows.subList(0, 1);
                    else if (qta > 0 && rows.size() > qta) rows = rows.subList(0, qta);
                    return diffgram(tr.length > 1 ? tr[1] : "Table", rows);
                }
                default -> {
                    for (Map<String, String> r : rows)
                        for (String[] s : sets) {
                            String v = s[2] != null ? s[2] : "@now".equals(s[1]) ? now() : p.get(s[1]);
                            if (v != null) r.put(s[0], s[0].equals("_md5") ? v.toLowerCase() : v);
                        }
                    if (method.equals("Consensi_AggiornaConsensiTabaccaio"))   // answered consent: no longer pending on the dashboard
                        for (Map<String, String> r : rows)
                            for (Map<String, String> s : table("Servizio"))
                                if ("90".equals(s.get("Tipo")) && r.get("_cf").equals(s.get("_cf")) && r.get("Titolo").equals(s.get("Titolo"))) s.put("Attivo", "0");
                    if (answer == null) answer = t[0].equals("B") ? String.valueOf(!rows.isEmpty()) : rows.isEmpty() ? "KO" : "OK";
                }
            }
        }
        return answer;
    }

    static String[] token(String s) {
        int i = s.indexOf('='), j = s.indexOf(':');
        return i > 0 ? new String[]{s.substring(0, i), s.substring(i + 1), null}
             : j > 0 ? new String[]{s.substring(0, j), null, s.substring(j + 1)} : new String[]{s, s, null};
    }

    static List<Map<String, String>> table(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    static List<Map<String, String>> select(String tab, List<String[]> filters, Map<String, String> p, boolean lenient) {
        List<Map<String, String>> out = new ArrayList<>();
        rows:
        for (Map<String, String> r : table(tab)) {
            for (String[] f : filters) {
                String want = f[2] != null ? f[2] : p.get(f[1]), have = r.get(f[0]);
                if (f[2] == null && lenient && (want == null || want.equals("0") || want.equals("null"))) continue;
                if (have != null && (want == null || !have.trim().equalsIgnoreCase(want.trim()))) continue rows;
            }
            out.add(r);
        }
        return out;
    }

    static Map<String, String> first(String tab, String col, String val) {
        for (Map<String, String> r : table(tab)) if (val != null && val.trim().equalsIgnoreCase(r.get(col))) return r;
        return null;
    }

    static String special(String m, Map<String, String> p) throws Exception {
        String cf = p.getOrDefault("CodiceFiscale", p.get("CF"));
        Map<String, String> socio = first("Socio", "_cf", cf);
        switch (m) {
            case "Login_2021": {
                boolean ok = socio != null && socio.get("_md5").equalsIgnoreCase(String.valueOf(p.get("Password")));
                System.out.println("[LOGIN] " + cf + (ok ? " ok" : " KO"));
                return diffgram("Table", List.of(Map.of("TipoSocio", ok ? socio.get("TipoSocio") : "KO-0",
                    "AccessoAmministratore", ok ? socio.getOrDefault("AccessoAmministratore", "false") : "false")));
            }
            case "Login_Recupero": {
                if (socio == null) return diffgram("Table", List.of(Map.of("idSocio", "0", "TipoSocio", "0")));
                StringBuilder pw = new StringBuilder();
                Random rnd = new Random();
                for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
                socio.put("_md5", md5(pw.toString()));
                System.out.println("[RECUPERO] " + cf + " new password " + pw);
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : new String[]{"idSocio", "TipoSocio", "Cellulare", "Email"}) r.put(k, socio.getOrDefault(k, ""));
                r.put("Password", pw.toString());
                return diffgram("Table", List.of(r));
            }
            case "InvioSMS": {
                String sms = "SMS to " + p.get("Cellulare") + " [" + p.getOrDefault("Oggetto", "") + "]: " + p.get("Testo");
                synchronized (outbox) { outbox.add(sms); }
                System.out.println("[" + sms + "]");
                return "true";
            }
            case "IBAN_Nuovo": case "IBAN_Cancella": case "IBAN_Primario": {
                String iban = String.valueOf(p.get("IBAN")).replace(" ", "").toUpperCase();
                List<Map<String, String>> mine = new ArrayList<>();
                Map<String, String> hit = null;
                for (Map<String, String> r : table("Iban")) if (r.get("CodiceFiscale").equalsIgnoreCase(String.valueOf(cf))) {
                    mine.add(r); if (r.get("IBAN").equalsIgnoreCase(iban)) hit = r; }
                if (m.equals("IBAN_Nuovo")) {
                    if (socio == null || !iban.matches("IT\\d{2}[A-Z]\\d{10}[0-9A-Z]{12}")) return "KO: IBAN non valido";
                    if (hit != null) return "KO: IBAN gia' presente";
                    boolean prim = mine.isEmpty() || "true".equalsIgnoreCase(p.get("Primario"));
                    if (prim) mine.forEach(r -> r.put("Primario", "false"));
                    Map<String, String> r = new LinkedHashMap<>();
                    r.put("CodiceFiscale", socio.get("_cf")); r.put("Intestatario", p.getOrDefault("Intestatario", ""));
                    r.put("IBAN", iban); r.put("Primario", String.valueOf(prim));
                    table("Iban").add(r);
                    return "OK";
                }
                if (hit == null) return "KO: IBAN non trovato";
                if (m.equals("IBAN_Primario")) { mine.forEach(r -> r.put("Primario", "false")); hit.put("Primario", "true"); return "OK"; }
                table("Iban").remove(hit); mine.remove(hit);
                if ("true".equals(hit.get("Primario")) && !mine.isEmpty()) mine.get(0).put("Primario", "true");
                return "OK";
            }
            case "RispondiTicket": {
                Map<String, String> t = first("Ticket", "id_ticket", p.get("idTicket"));
                String text = p.getOrDefault("Testo", "");
                if (t == null || text.isBlank()) return "";
                int id = 0;
                for (Map<String, String> r : table("Messaggio")) id = Math.max(id, num(r.get("id_msg_ticket"), 0).intValue());
                Map<String, String> r = new LinkedHashMap<>();
                r.put("id_msg_ticket", String.valueOf(id + 1)); r.put("id_ticket", t.get("id_ticket")); r.put("ticket_msg_autore", "0");
                r.put("ticket_msg_data", ticketNow()); r.put("ticket_msg_testo", text); r.put("ticket_msg_letto", "true");
                table("Messaggio").add(r);
                return String.valueOf(id + 1);
            }
            case "NuovoTicket": {           // a new ticket of the member, waiting for an answer, with its first message
                String oggetto = p.getOrDefault("Oggetto", ""), text = p.getOrDefault("Testo", "");
                Map<String, String> cat = first("Categoria", "id_ticket_categoria", p.get("idCategoria"));
                if (socio == null || cat == null || oggetto.isBlank() || text.isBlank()) return "";
                int id = 0, msg = 0;
                for (Map<String, String> r : table("Ticket")) id = Math.max(id, num(r.get("id_ticket"), 0).intValue());
                for (Map<String, String> r : table("Messaggio")) msg = Math.max(msg, num(r.get("id_msg_ticket"), 0).intValue());
                Map<String, String> t = new LinkedHashMap<>();
                t.put("_cf", socio.get("_cf")); t.put("id_ticket", String.valueOf(id + 1)); t.put("ticket_id_stato", "2"); t.put("nuovo", "0");
                t.put("ticket_oggetto", oggetto); t.put("ticket_data_apertura", ticketNow()); t.put("id_ticket_categoria", cat.get("id_ticket_categoria"));
                table("Ticket").add(t);
                Map<String, String> r = new LinkedHashMap<>();
                r.put("id_msg_ticket", String.valueOf(msg + 1)); r.put("id_ticket", t.get("id_ticket")); r.put("ticket_msg_autore", "0");
                r.put("ticket_msg_data", t.get("ticket_data_apertura")); r.put("ticket_msg_testo", text); r.put("ticket_msg_letto", "true");
                table("Messaggio").add(r);
                return t.get("id_ticket");
            }
            case "TicketNotifiche": {
                int n = 0;
                for (Map<String, String> t : table("Ticket")) if (t.get("_cf").equalsIgnoreCase(String.valueOf(cf)) && "1".equals(t.get("nuovo"))) n++;
                return String.valueOf(n);
            }
            case "Documento_Download": {
                String name = String.valueOf(p.get("DocumentName")).replace('/', '\\');
                for (List<Map<String, String>> tab : db.values())
                    for (Map<String, String> r : tab)
                        for (String v : r.values())
                            if (v.replace('/', '\\').equalsIgnoreCase(name)) {
                                StringBuilder line = new StringBuilder();
                                r.forEach((k, x) -> { if (!k.startsWith("_") && !x.contains("\\") && line.length() < 80) line.append(k).append(": ").append(x).append("  "); });
                                return Base64.getEncoder().encodeToString(pdf(name.substring(name.lastIndexOf('\\') + 1), line.toString()));
                            }
                return "";
            }
            case "Previdenza_Simulatore": {
                int eta = (int) Math.min(66, Math.max(18, num(p.get("EtaIngresso"), 30)));
                double v = Math.min(5164.57, Math.max(0, num(p.get("VersamentoAnnuo"), 0)));
                String fondo = String.valueOf(p.get("RendimentoFondo")).toLowerCase();
                int k = fondo.startsWith("cons") ? 1 : fondo.startsWith("mod") ? 2 : fondo.startsWith("equ") ? 3 : fondo.startsWith("din") ? 4
                    : (int) Math.min(4, Math.max(1, num(fondo, 3)));
                double r = 0.005 + 0.01 * k;                        // 1.5% .. 4.5% a year
                Matcher pc = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*%").matcher(String.valueOf(p.get("AliquotaIrpef")));
                double irpef = pc.find() ? num(pc.group(1), 23) : num(p.get("AliquotaIrpef"), 23);
                if (irpef > 100) irpef = 23;
                int years = 67 - eta;
                double montante = r == 0 ? v * years : v * (Math.pow(1 + r, years) - 1) / r * (1 + r);
                Map<String, String> row = new LinkedHashMap<>();
                row.put("PermanenzaNelFondoPensione", String.valueOf(years));
                row.put("TotaleVersato", money(v * years));
                row.put("TotaleDeduzioni", money(v * irpef / 100 * years));
                row.put("MontanteFinaleLordo", money(montante));
                row.put("RenditaAnnuaReale", money(montante / Math.pow(1.02, years) * 0.05));   // 2% inflation, 5% conversion
                return diffgram("Table", List.of(row));
            }
        }
        return null;
    }

    static String diffgram(String rowName, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (rows.isEmpty()) return b.append("/>").toString();
        b.append("><NewDataSet xmlns=\"\">");
        for (int i = 0; i < rows.size(); i++) {
            b.append('<').append(rowName).append(" diffgr:id=\"").append(rowName).append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
            rows.get(i).forEach((k, v) -> { if (!k.startsWith("_") && !v.isEmpty()) b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'); });
            b.append("</").append(rowName).append('>');
        }
        return b.append("</NewDataSet></diffgr:diffgram>").toString();
    }

    static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
            + inner + "</soap:Body></soap:Envelope>";
    }

    /** One-page PDF (Helvetica) showing the given lines; ASCII only. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
        for (String l : lines) {
            String s = l.replaceAll("[^\\x20-\\x7E]", "?");
            for (int i = 0; i < s.length(); i += 85)
                text.append(" (").append(s.substring(i, Math.min(s.length(), i + 85)).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
            "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[obj.length];
        for (int i = 0; i < obj.length; i++) { off[i] = b.length(); b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n"); }
        int xref = b.length();
        b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<</Size ").append(obj.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** First number in a text ("30 anni" -> 30, "1.200,5" -> 1200.5, "1200.0" -> 1200.0), else the default. */
    static Double num(String s, double dflt) {
        if (s == null) return dflt;
        Matcher m = Pattern.compile("\\d[\\d.,]*").matcher(s);
        if (!m.find()) return dflt;
        String d = m.group().replaceAll("[.,]$", "");
        if (d.contains(",")) d = d.replace(".", "").replace(',', '.');
        else if (d.indexOf('.') != d.lastIndexOf('.')) d = d.replace(".", "");
        try { return Double.parseDouble(d); } catch (NumberFormatException e) { return dflt; }
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")) + "+0100"; }

    /** Ticket dates with an RFC 822 offset (see data.xml). */
    static String ticketNow() { return now().replace("+01:00", "+0100"); }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
