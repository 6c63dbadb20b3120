/*
 * Stand-in for pdf.generator.PdfGenerator, an HTML-to-PDF converter that no registry serves and
 * that needs a real HTML renderer (a WebView printing to PDF). This plain version, with the
 * members IndiciSinteticiFragment calls, writes a real PDF file (A4 pages, Helvetica) holding the
 * text of the HTML, one line per block, wrapped to the page width, then calls the listener.
 * Layout, styles and images are not rendered.
 */
package pdf.generator;

import android.content.Context;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PdfGenerator implements Runnable {

    public interface Listener {
        void didCreateFile(File outputFile);
    }

    public static PdfGenerator instance;

    public Listener listener;
    public boolean converting;
    /**
     * Never read here, while the real converter needs a Context to build the WebView that prints
     * the HTML.
     */
    public Context context;
    public String html;
    public File file;

    private static final int WIDTH = 595, HEIGHT = 842, MARGIN = 50, SIZE = 11, LEADING = 15;
    private static final int CHARS_PER_LINE = 90;

    @Override
    public void run() {
        try {
            write(file, lines(html));
        } catch (IOException e) {
            converting = false;
            throw new RuntimeException("PDF not written: " + file, e);
        }
        converting = false;
        if (listener != null) listener.didCreateFile(file);
    }

    /** The text of the HTML's body, one entry per line, wrapped at CHARS_PER_LINE. */
    static List<String> lines(String html) {
        String body = html.replaceAll("(?is)<head.*?</head>|<style.*?</style>|<script.*?</script>", "");
        String text = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT).toString();
        List<String> out = new ArrayList<>();
        for (String raw : text.split("\n")) {
            String line = raw.replace('\u00a0', ' ').trim();
            if (line.isEmpty()) continue;
            while (line.length() > CHARS_PER_LINE) {
                int cut = line.lastIndexOf(' ', CHARS_PER_LINE);
                if (cut <= 0) cut = CHARS_PER_LINE;
                out.add(line.substring(0, cut).trim());
                line = line.substring(cut).trim();
            }
            out.add(line);
        }
        return out;
    }

    private static void write(File file, List<String> lines) throws IOException {
        int perPage = (HEIGHT - 2 * MARGIN) / LEADING;
        int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        // Objects: 1 catalog, 2 pages, 3 font, then per page a page object and its content stream.
        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        Charset winAnsi = Charset.forName("windows-1252");
        for (int p = 0; p < pages; p++) {
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + WIDTH + " " + HEIGHT + "] "
                + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>"));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(ascii("BT /F1 " + SIZE + " Tf " + LEADING + " TL " + MARGIN + " " + (HEIGHT - MARGIN) + " Td\n"));
            for (String line : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                String escaped = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                content.write(ascii("("));
                content.write(escaped.getBytes(winAnsi));
                content.write(ascii(") Tj T*\n"));
            }
            content.write(ascii("ET"));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(ascii("<< /Length " + content.size() + " >>\nstream\n"));
            content.writeTo(stream);
            stream.write(ascii("\nendstream"));
            objects.add(stream.toByteArray());
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        long xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        pdf.write(ascii(table.toString()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
