package stubs.ped;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the VIPA card terminal (PED), a device this project can't have here. It speaks the
 * VIPA frames (01 PCB LEN data LRC, LRC = XOR of the bytes before it) over TCP, listening (mode
 * tcp-server, for the kernel's TCPIP_CLIENT connection) or connecting out (mode tcp-client, for
 * the kernel's TCPIP server), or over one end of a pseudo-terminal pair made by socat (mode
 * serial). Each command goes to the handlers in turn; the first that knows it answers. A command
 * no handler knows is logged as UNKNOWN and gets SW 6D 00 (instruction not supported). Settings
 * come from a properties file (see stubs/ped.properties); the cardholder's actions come from the
 * script setting, a list separated by ";", taken one at a time. What it displays and prints goes
 * to its log.
 */
public class PedStandIn implements Closeable {

	/** The generic OK reply. */
	public static final byte[] OK = { 0x01, 0x00, 0x02, (byte) 0x90, 0x00, (byte) 0x93 };
	/** The reply to a command no handler knows. */
	public static final byte[] UNKNOWN_INSTRUCTION = reply(new byte[0], 0x6D, 0x00);

	private final Properties settings;
	private final List<CommandHandler> handlers = new ArrayList<>(List.of(new ClockHandler(), new FileHandler(),
			new DeviceHandler(), new UiHandler(), new TransactionHandler()));
	private final Deque<String> script = new ArrayDeque<>();
	private final List<String> log = new ArrayList<>();
	/** The frames the command being handled starts, sent once its reply is out. */
	private final List<Runnable> afterReply = new ArrayList<>();
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "ped-stand-in");
		thread.setDaemon(true);
		return thread;
	});
	private volatile boolean running;
	private volatile OutputStream out;
	private ServerSocket serverSocket;
	private Closeable link;
	private Process socat;
	private long clockOffset;

	public PedStandIn(Properties settings) {
		this.settings = settings;
		for (String entry : settings.getProperty("script", "").split(";")) {
			if (!entry.trim().isEmpty()) {
				script.add(entry.trim());
			}
		}
	}

	/** Starts with the settings file named by the first argument (default stubs/ped.properties). */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/ped.properties")) {
			settings.load(in);
		}
		PedStandIn ped = new PedStandIn(settings);
		ped.start();
		System.out.println("PED stand-in ready: mode " + ped.setting("mode", "tcp-server")
				+ (ped.serverSocket != null ? ", port " + ped.getPort() : ""));
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			ped.close();
		}
	}

	/** Opens the link the mode names and serves it on a background thread. */
	public void start() throws IOException {
		running = true;
		String mode = setting("mode", "tcp-server");
		String host = setting("host", "127.0.0.1");
		int port = Integer.parseInt(setting("port", "0"));
		Thread server;
		if ("tcp-server".equals(mode)) {
			serverSocket = new ServerSocket(port, 1, InetAddress.getByName(host));
			server = new Thread(this::acceptLoop);
		} else if ("tcp-client".equals(mode)) {
			server = new Thread(() -> connectLoop(host, port));
		} else if ("serial".equals(mode)) {
			File device = new File(setting("serial.device", "target/ped-tty"));
			startSocat(device, new File(setting("serial.hostDevice", "target/host-tty")));
			RandomAccessFile tty = new RandomAccessFile(device, "rw");
			link = tty;
			out = new FileOutputStreamOf(tty);
			server = new Thread(() -> serve(new FileInputStreamOf(tty)));
		} else {
			throw new IllegalArgumentException("Unknown mode " + mode);
		}
		server.setName("ped-stand-in-" + mode);
		server.setDaemon(true);
		server.start();
	}

	/** The TCP port listened on (mode tcp-server). */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops serving and closes the link. */
	@Override
	public void close() {
		running = false;
		scheduler.shutdownNow();
		closeQuietly(serverSocket);
		closeQuietly(link);
		if (socat != null) {
			socat.destroy();
		}
	}

	public String setting(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	public void setSetting(String key, String value) {
		settings.setProperty(key, value);
	}

	/** Takes the next cardholder action, or null when the script is used up. */
	public synchronized String nextScript() {
		return script.poll();
	}

	/** Writes a line to the log (what the PED shows or prints). */
	public synchronized void record(String line) {
		log.add(line);
		System.out.println("[PED] " + line);
	}

	/** A copy of the log so far. */
	public synchronized List<String> getLog() {
		return new ArrayList<>(log);
	}

	/** The PED's clock, which a set date-time command moves. */
	public Date now() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	void setClock(Date date) {
		clockOffset = date.getTime() - System.currentTimeMillis();
	}

	/**
	 * Sends a frame of its own, unasked (a card event, a key press), the delay after the reply to
	 * the command being handled.
	 */
	public void sendLater(byte[] frame, long delayMillis) {
		afterReply.add(() -> scheduler.schedule(() -> write(frame), delayMillis, TimeUnit.MILLISECONDS));
	}

	/** The reply frame 01 00 LEN data SW1 SW2 LRC. */
	public static byte[] reply(byte[] data, int sw1, int sw2) {
		byte[] frame = new byte[data.length + 6];
		frame[0] = 0x01;
		frame[2] = (byte) (data.length + 2);
		System.arraycopy(data, 0, frame, 3, data.length);
		frame[data.length + 3] = (byte) sw1;
		frame[data.length + 4] = (byte) sw2;
		frame[frame.length - 1] = lrc(frame, frame.length - 1);
		return frame;
	}

	/** An OK reply (SW 90 00) carrying the data. */
	public static byte[] reply(byte[] data) {
		return reply(data, 0x90, 0x00);
	}

	/** A tag, its length and value, as the PED writes them in a reply. */
	public static byte[] tlv(String tagHex, byte[] value) {
		byte[] tag = hex(tagHex);
		byte[] length = value.length > 127 ? new byte[] { (byte) 0x81, (byte) value.length }
				: new byte[] { (byte) value.length };
		return concat(tag, length, value);
	}

	public static byte[] concat(byte[]... parts) {
		int size = 0;
		for (byte[] part : parts) {
			size += part.length;
		}
		byte[] joined = new byte[size];
		int at = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, joined, at, part.length);
			at += part.length;
		}
		return joined;
	}

	public static byte[] hex(String text) {
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	public static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte lrc(byte[] data, int length) {
		byte lrc = 0;
		for (int i = 0; i < length; i++) {
			lrc ^= data[i];
		}
		return lrc;
	}

	private void acceptLoop() {
		while (running) {
			try (Socket socket = serverSocket.accept()) {
				out = socket.getOutputStream();
				serve(socket.getInputStream());
			} catch (IOException e) {
				if (running) {
					System.out.println("[PED] connection ended: " + e);
				}
			}
		}
	}

	/** Connects to the kernel, again after each disconnection (the kernel closing the link). */
	private void connectLoop(String host, int port) {
		while (running) {
			try (Socket socket = new Socket(host, port)) {
				link = socket;
				out = socket.getOutputStream();
				serve(socket.getInputStream());
			} catch (IOException e) {
				sleep(100);
			}
		}
	}

	/** Reads frames until the link ends; chained blocks are joined before the command is handled. */
	private void serve(InputStream in) {
		byte[] chain = new byte[0];
		try {
			while (running) {
				int nad = in.read();
				if (nad < 0) {
					return;
				}
				if (nad != 0x01) {
					continue;
				}
				int pcb = readByte(in);
				int length = readByte(in);
				byte[] frame = new byte[length + 4];
				frame[0] = 0x01;
				frame[1] = (byte) pcb;
				frame[2] = (byte) length;
				for (int i = 3; i < frame.length; i++) {
					frame[i] = (byte) readByte(in);
				}
				if (lrc(frame, frame.length - 1) != frame[frame.length - 1]) {
					record("BAD LRC " + toHex(frame));
					continue;
				}
				chain = concat(chain, Arrays.copyOfRange(frame, 3, frame.length - 1));
				if ((pcb & 0x01) == 0) {
					handle(new Command(chain));
					chain = new byte[0];
				}
			}
		} catch (IOException e) {
			if (running) {
				System.out.println("[PED] link ended: " + e);
			}
		}
	}

	private void handle(Command command) throws IOException {
		afterReply.clear();
		byte[] answer = null;
		for (CommandHandler handler : handlers) {
			answer = handler.handle(command, this);
			if (answer != null) {
				break;
			}
		}
		if (answer == null) {
			record("UNKNOWN " + command);
			answer = UNKNOWN_INSTRUCTION;
		}
		if (answer.length > 0) {
			write(answer);
		}
		afterReply.forEach(Runnable::run);
	}

	private synchronized void write(byte[] frame) {
		try {
			out.write(frame);
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.out.println("[PED] could not send: " + e);
		}
	}

	private void startSocat(File device, File hostDevice) throws IOException {
		device.getAbsoluteFile().getParentFile().mkdirs();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device.getAbsolutePath(),
				"pty,raw,echo=0,link=" + hostDevice.getAbsolutePath()).inheritIO().start();
		for (int i = 0; i < 50 && !(device.exists() && hostDevice.exists()); i++) {
			sleep(100);
		}
		if (!device.exists()) {
			throw new IOException("socat made no pseudo-terminal at " + device);
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int value = in.read();
		if (value < 0) {
			throw new IOException("link closed inside a frame");
		}
		return value;
	}

	static String toHex(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Answers the date-time frames from the PED's clock: DD 10 01 00 reads it, DD 10 00 00 sets it. */
	private static final class ClockHandler implements CommandHandler {

		@Override
		public byte[] handle(Command command, PedStandIn ped) {
			if (!command.is(0xDD, 0x10)) {
				return null;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			if (command.p1 == 0x01) {
				return reply(ascii(format.format(ped.now())));
			}
			try {
				ped.setClock(format.parse(new String(command.data, StandardCharsets.ISO_8859_1)));
				ped.record("CLOCK " + format.format(ped.now()));
				return OK;
			} catch (java.text.ParseException e) {
				return reply(new byte[0], 0x9F, 0x22);
			}
		}
	}

	/** A RandomAccessFile read as a stream. */
	private static final class FileInputStreamOf extends InputStream {
		private final RandomAccessFile file;

		FileInputStreamOf(RandomAccessFile file) {
			this.file = file;
		}

		@Override
		public int read() throws IOException {
			return file.read();
		}
	}

	/** A RandomAccessFile written as a stream. */
	private static final class FileOutputStreamOf extends OutputStream {
		private final RandomAccessFile file;

		FileOutputStreamOf(RandomAccessFile file) {
			this.file = file;
		}

		@Override
		public void write(int b) throws IOException {
			file.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			file.write(b, off, len);
		}
	}
}
