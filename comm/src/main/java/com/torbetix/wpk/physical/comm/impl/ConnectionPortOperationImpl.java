package com.torbetix.wpk.physical.comm.impl;

import com.torbetix.wpk.physical.comm.constants.ConnectionConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Writes to a port on a separate thread, so that a port that stops taking bytes cannot hold the
 * caller longer than the timeout.
 */
public class ConnectionPortOperationImpl {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "ped-port-writer");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Writes and flushes the data, waiting at most timeout milliseconds (or
	 * WRITE_EXECUTOR_TIMEOUT seconds when the timeout is not positive).
	 *
	 * @throws IOException when the write fails (a null stream too) or does not end in time
	 */
	public void writeExecutor(byte[] data, OutputStream out, long timeout) throws IOException {
		long millis = timeout > 0 ? timeout : TimeUnit.SECONDS.toMillis(ConnectionConstants.WRITE_EXECUTOR_TIMEOUT);
		Future<?> write = executor.submit(() -> {
			out.write(data);
			out.flush();
			return null;
		});
		try {
			write.get(millis, TimeUnit.MILLISECONDS);
		} catch (ExecutionException ex) {
			throw ex.getCause() instanceof IOException ? (IOException) ex.getCause() : new IOException(ex.getCause());
		} catch (TimeoutException ex) {
			write.cancel(true);
			throw new IOException("Writing to the port took longer than " + millis + " ms", ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while writing to the port", ex);
		}
	}
}
