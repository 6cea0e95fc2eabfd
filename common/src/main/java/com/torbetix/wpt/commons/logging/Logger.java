package com.torbetix.wpt.commons.logging;

import java.time.LocalDateTime;
import java.util.StringJoiner;
import java.util.function.Supplier;

/**
 * Writes one line per call to standard error: time, level, class, the message key, the
 * logging context, the supplied arguments and a Throwable if one is given.
 */
public class Logger {

	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void debug(String key, Supplier<?>... args) {
		log("DEBUG", key, null, args);
	}

	public void info(String key, Supplier<?>... args) {
		log("INFO", key, null, args);
	}

	public void warn(String key, Supplier<?>... args) {
		log("WARN", key, null, args);
	}

	public void error(String key, Supplier<?>... args) {
		log("ERROR", key, null, args);
	}

	public void error(String key, Throwable throwable, Supplier<?>... args) {
		log("ERROR", key, throwable, args);
	}

	private void log(String level, String key, Throwable throwable, Supplier<?>[] args) {
		StringJoiner line = new StringJoiner(" ");
		line.add(LocalDateTime.now().toString()).add(level).add(name).add(key);
		String context = WpLoggerContext.asText();
		if (!context.isEmpty()) {
			line.add(context);
		}
		if (args != null) {
			for (Supplier<?> arg : args) {
				line.add(String.valueOf(arg == null ? null : arg.get()));
			}
		}
		if (throwable != null) {
			line.add(throwable.toString());
		}
		System.err.println(line);
	}
}
