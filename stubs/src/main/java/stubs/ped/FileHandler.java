package stubs.ped;

/** Answers the commands for the PED's files (select, truncate, update, read, binary status). */
final class FileHandler implements CommandHandler {

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		return null;
	}
}
