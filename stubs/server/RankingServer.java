/*
 * Stand-in for the game's ranking server (ranken.php), not part of the app. Run it with
 * "java stubs/server/RankingServer.java 8123" and start the game with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8123: every plain http request of the game then comes here with its whole URL.
 *
 * It keeps each submitted score (and comment) per id in memory, gives a new id to a request with
 * none, and answers "OK|rank|below record|total|top score|2nd score|3rd score|id|held score|":
 * the rank of the id's held score among all ids (1 = best), 1 when the sent score is below the
 * score held for the id, the number of ids, the best, 2nd and 3rd best scores held (0 when fewer),
 * the id, and the id's held score. getonly=on only reads. A score code that does not check out gets
 * "NG|". Any other path lists what it holds, one "id score comment" line each.
 */

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RankingServer {
	static class Entry {
		int score;
		String comment = "";
	}

	static final Map<Integer, Entry> entries = new TreeMap<>();
	static int nextId = 1;

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("RankingServer on port " + server.getLocalPort());
			while (true) {
				try (Socket s = server.accept()) {
					String line = readLine(s.getInputStream());
					while (!readLine(s.getInputStream()).isEmpty()) {
					}
					String target = line.split(" ").length > 1 ? line.split(" ")[1] : "";
					byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(body);
					out.flush();
				} catch (Exception e) {
					System.out.println("bad request: " + e);
				}
			}
		}
	}

	static String readLine(InputStream in) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				b.append((char) c);
		return b.toString();
	}

	static synchronized String answer(String target) throws Exception {
		int q = target.indexOf('?');
		if (!target.substring(0, q < 0 ? target.length() : q).endsWith("ranken.php")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<Integer, Entry> e : entries.entrySet())
				list.append(e.getKey()).append(' ').append(e.getValue().score).append(' ').append(e.getValue().comment).append('\n');
			return list.toString();
		}
		Map<String, String> p = new HashMap<>();
		for (String kv : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		boolean getOnly = "on".equals(p.get("getonly"));
		Integer score = getOnly ? null : decode(p.getOrDefault("score", ""));
		if (!getOnly && score == null)
			return "NG|";
		int id = number(p.get("id"));
		if (!entries.containsKey(id)) {
			if (getOnly)
				return "OK|0|0|" + entries.size() + "|" + best(1) + "|" + best(2) + "|" + best(3) + "|" + id + "|0|";
			id = nextId++;
		}
		Entry mine = entries.get(id);
		int belowRecord = 0;
		if (!getOnly) {
			if (mine == null) {
				mine = new Entry();
				mine.score = Integer.MIN_VALUE;
				entries.put(id, mine);
			}
			if (score > mine.score)
				mine.score = score;
			else if (score < mine.score)
				belowRecord = 1;
			if (p.get("comment") != null && !p.get("comment").isEmpty())
				mine.comment = p.get("comment");
		}
		int rank = 1;
		for (Entry e : entries.values())
			if (e.score > mine.score)
				rank++;
		return "OK|" + rank + "|" + belowRecord + "|" + entries.size() + "|" + best(1) + "|" + best(2) + "|" + best(3) + "|"
			+ id + "|" + mine.score + "|";
	}

	// The n-th best score held (1 = the best), 0 when fewer are held.
	static int best(int n) {
		List<Integer> scores = new ArrayList<>();
		for (Entry e : entries.values())
			scores.add(e.score);
		scores.sort(Collections.reverseOrder());
		return scores.size() < n ? 0 : scores.get(n - 1);
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	// The game's score code: check digit, "DY", head digit, multiplier digit, (score * 2 + offset) *
	// multiplier, two offset digits, tail digit, "XU", tens of the digit sum. Null when it does not check out.
	static Integer decode(String code) {
		if (!code.matches("\\dDY\\d{5,}XU\\d+"))
			return null;
		String digits = code.substring(3, code.indexOf("XU"));
		int sum = 0;
		for (char c : digits.toCharArray())
			sum += c - '0';
		if (sum % 10 != code.charAt(0) - '0' || sum / 10 != Integer.parseInt(code.substring(code.indexOf("XU") + 2)))
			return null;
		int multiplier = digits.charAt(1) - '0';
		long mixed = Long.parseLong(digits.substring(2, digits.length() - 3));
		int offset = Integer.parseInt(digits.substring(digits.length() - 3, digits.length() - 1));
		if (multiplier == 0 || mixed % multiplier != 0 || (mixed / multiplier - offset) % 2 != 0)
			return null;
		return (int) ((mixed / multiplier - offset) / 2);
	}
}
