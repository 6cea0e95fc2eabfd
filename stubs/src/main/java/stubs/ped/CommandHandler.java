package stubs.ped;

import java.io.IOException;

/** Answers the commands of one kind that the PED stand-in receives. */
public interface CommandHandler {

	/**
	 * The reply frame to the command, an empty array to send nothing, or null when this handler
	 * does not know the command.
	 */
	byte[] handle(Command command, PedStandIn ped) throws IOException;
}
