/*
 * Stand-in for the currency-rates web API that model/ExchangeRate calls (its own address can't be
 * reached here): a small HTTP server on loopback answering the three calls the code makes, from a
 * table of currencies and their units per US dollar. Conversions are computed from that table, and
 * usage counts the lookups answered in the current hour. The app is pointed at it through the
 * setting pref_currency_api_url; ExchangeRate's own address stays the default.
 */
package currencyapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CurrencyApiServer {
	/** Code, symbol, name, units per US dollar. */
	private static final String[][] TABLE = {
			{"USD", "$", "United States Dollar", "1"},
			{"EUR", "€", "Euro", "0.92"},
			{"GBP", "£", "British Pound", "0.79"},
			{"JPY", "¥", "Japanese Yen", "151.5"},
			{"CAD", "C$", "Canadian Dollar", "1.36"},
			{"AUD", "A$", "Australian Dollar", "1.52"},
			{"CHF", "Fr", "Swiss Franc", "0.9"},
			{"INR", "₹", "Indian Rupee", "83.4"},
	};

	private final HttpServer server;
	private final List<Instant> lookups = new ArrayList<>();

	/** Starts the server on a free loopback port. */
	public CurrencyApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/v7/currencies", exchange -> answer(exchange, currencies()));
		server.createContext("/api/v7/convert", exchange -> answer(exchange, convert(exchange)));
		server.createContext("/others/usage", exchange -> answer(exchange, usage()));
		server.start();
	}

	/** The base address the setting takes, e.g. "http://127.0.0.1:41234/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private Map<String, Object> currencies() {
		count();
		Map<String, Object> results = new LinkedHashMap<>();
		for (String[] row : TABLE) {
			Map<String, String> info = new LinkedHashMap<>();
			info.put("currencyName", row[2]);
			info.put("currencySymbol", row[1]);
			info.put("id", row[0]);
			results.put(row[0], info);
		}
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("results", results);
		return response;
	}

	/** q=FROM_TO[,FROM_TO...]: each known pair gets the units of TO per unit of FROM. */
	private Map<String, Object> convert(HttpExchange exchange) {
		count();
		Map<String, Object> response = new LinkedHashMap<>();
		for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
			if (param.startsWith("q=")) {
				for (String pair : URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8).split(",")) {
					String[] codes = pair.split("_");
					Double from = codes.length == 2 ? perDollar(codes[0]) : null;
					Double to = codes.length == 2 ? perDollar(codes[1]) : null;
					if (from != null && to != null) {
						response.put(pair, to / from);
					}
				}
			}
		}
		return response;
	}

	private Map<String, Object> usage() {
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("timestamp", Instant.now().toString());
		synchronized (lookups) {
			lookups.removeIf(time -> time.isBefore(Instant.now().minus(1, ChronoUnit.HOURS)));
			response.put("usage", lookups.size());
		}
		return response;
	}

	private void count() {
		synchronized (lookups) {
			lookups.add(Instant.now());
		}
	}

	private static Double perDollar(String code) {
		for (String[] row : TABLE) {
			if (row[0].equals(code)) {
				return Double.valueOf(row[3]);
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
		byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
