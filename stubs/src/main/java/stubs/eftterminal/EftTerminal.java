package stubs.eftterminal;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the EFT client's card terminal (the PIN pad that TerminalTxnCommandsiPP350 drives), on
 * this machine's loopback address. Each command is one connection: one line of tab-separated fields in,
 * one line out.
 * <ul>
 * <li>DISPLAY l1 l2 l3 l4, DISPLAYFONT font size l1 l2 l3 l4, MESSAGE id, PRINT line... : logs what it
 * shows or prints, answers OK</li>
 * <li>WAITKEY ms : KEY and the script's next key, FF when it has none left</li>
 * <li>CARD ms : CARD, the entry mode and the number of the script's card, or NOCARD</li>
 * </ul>
 * The script's lines: "card &lt;entry mode&gt; &lt;card number&gt;" and "key &lt;code&gt;" (0D green, 1B red).
 * <p>
 * Start: java stubs.eftterminal.EftTerminal port script-line... (e.g. "card 5 4761730000000011" "key 0D")
 */
public class EftTerminal implements Closeable {

	private final ServerSocket server;
	private final Deque<String> keys = new ArrayDeque<String>();
	private final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private String[] card;

	public EftTerminal(int port, List<String> script) throws IOException {
		for (String line : script) {
			String[] words = line.trim().split("\\s+");
			if ("card".equals(words[0])) {
				card = new String[] { words[1], words[2] };
			} else if ("key".equals(words[0])) {
				keys.add(words[1]);
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "EFT terminal stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		EftTerminal terminal = new EftTerminal(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
		System.out.println("EFT terminal stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + terminal.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** What was shown and printed, one entry per command: its fields after the command, tab-separated. */
	public List<String> getShown() {
		return shown;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (line == null) {
					continue;
				}
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write(answer(line.split("\t", -1), line) + "\n");
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("EFT terminal stand-in: " + e);
				}
			}
		}
	}

	private synchronized String answer(String[] fields, String line) {
		switch (fields[0]) {
		case "DISPLAY":
		case "DISPLAYFONT":
		case "MESSAGE":
		case "PRINT":
			String what = line.substring(fields[0].length()).replaceFirst("^\t", "");
			shown.add(what);
			System.out.println("terminal " + fields[0].toLowerCase() + ": " + what.replace('\t', '|'));
			return "OK";
		case "WAITKEY":
			String key = keys.isEmpty() ? "FF" : keys.poll();
			System.out.println("terminal key: " + key);
			return "KEY\t" + key;
		case "CARD":
			return card == null ? "NOCARD" : "CARD\t" + card[0] + "\t" + card[1];
		default:
			return "ERROR\tunknown command " + fields[0];
		}
	}
}
