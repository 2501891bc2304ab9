/*
 * Stand-in for the app's content server and dealers service, which no registry serves: a small
 * HTTP server on 127.0.0.1 (JDK only) that serves, under /poliform,
 *   index.xml     the content index, naming the data zip (with ?plain, the plain data.xml);
 *   data.zip      the sample feed (feed.xml beside this file, read at each request) as data.xml,
 *                 its {base} placeholders pointing back at this server;
 *   data.xml      the same feed, not zipped;
 *   images/N.png  a plain placeholder image for each image the feed names;
 *   pdf/N.pdf     a small real PDF for each PDF the feed names;
 *   dealers       the dealers of dealers.tsv nearest to ?lat=&lng= first, for &brand=all,
 *                 poliform or varenna, one a line, tab-separated with their distance in km.
 * Start: mvn -q compile exec:java -Dexec.mainClass=contentserver.ContentServer [-Dport=8089]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {

	public static final int DEFAULT_PORT = 8089;
	public static final int PDF_PAGES = 5;

	private final HttpServer server;
	private final File feed;
	private final File dealers;

	public ContentServer(int port, File feed, File dealers) throws IOException {
		this.feed = feed;
		this.dealers = dealers;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/poliform/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(System.getProperty("port", String.valueOf(DEFAULT_PORT)));
		ContentServer cs = new ContentServer(port, new File("stubs/contentserver/feed.xml"), new File("stubs/contentserver/dealers.tsv"));
		cs.start();
		System.out.println("Content server on " + cs.getBaseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/poliform";
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String name = uri.getPath().substring("/poliform/".length());
		byte[] body;
		String type;
		try {
			if (name.equals("index.xml")) {
				String data = uri.getRawQuery() != null && uri.getRawQuery().startsWith("plain") ? "data.xml" : "data.zip";
				body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data url=\"" + getBaseUrl() + "/" + data + "\"/>\n").getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else if (name.equals("data.xml")) {
				body = feedXml().getBytes(StandardCharsets.UTF_8);
				type = "text/xml";
			} else if (name.equals("data.zip")) {
				body = dataZip();
				type = "application/zip";
			} else if (name.startsWith("images/") && name.endsWith(".png")) {
				body = placeholderPng(name);
				type = "image/png";
			} else if (name.startsWith("pdf/") && name.endsWith(".pdf")) {
				body = pdf(name.substring(4, name.length() - 4), PDF_PAGES);
				type = "application/pdf";
			} else if (name.equals("dealers")) {
				body = dealers(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private String feedXml() throws IOException {
		return new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replace("{base}", getBaseUrl());
	}

	private byte[] dataZip() throws IOException {
		String xml = feedXml();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("data.xml"));
		zip.write(xml.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * A 64x64 image of one colour, taken from the name so that different images look different.
	 */
	private static byte[] placeholderPng(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/**
	 * A PDF of the given pages, each with its title and page number.
	 */
	static byte[] pdf(String title, int pages) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			String text = "BT /F1 28 Tf 72 760 Td (" + title.replaceAll("[()\\\\]", "") + " - " + (i + 1) + ") Tj ET";
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}

	/**
	 * The brand's dealers, nearest to the asked position first, with their distance.
	 */
	private String dealers(Map<String, String> params) throws IOException {
		final double lat = Double.parseDouble(params.get("lat"));
		final double lng = Double.parseDouble(params.get("lng"));
		String brand = params.containsKey("brand") ? params.get("brand") : "all";
		List<String[]> found = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dealers.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 7)
				continue;
			if ((brand.equals("poliform") && !f[3].equals("1")) || (brand.equals("varenna") && !f[4].equals("1")))
				continue;
			double km = distanceKm(lat, lng, Double.parseDouble(f[5]), Double.parseDouble(f[6]));
			found.add(new String[] { line, String.format(Locale.US, "%.1f", km) });
		}
		found.sort((a, b) -> Double.compare(Double.parseDouble(a[1]), Double.parseDouble(b[1])));
		StringBuilder out = new StringBuilder();
		for (String[] d : found)
			out.append(d[0]).append('\t').append(d[1]).append('\n');
		return out.toString();
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
