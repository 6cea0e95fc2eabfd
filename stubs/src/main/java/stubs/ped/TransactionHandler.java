package stubs.ped;

/** Answers the commands for card reading and the EMV transaction. */
final class TransactionHandler implements CommandHandler {

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		return null;
	}
}
