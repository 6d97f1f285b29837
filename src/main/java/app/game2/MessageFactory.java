package app.game2;

import app.messaging.Message;

public class MessageFactory {
	/**
	 * Stores the constant's name under "action", which ActionType.fromName maps back.
	 */
	public static Message createActionMessage(ActionType actionType) {
		Message message = new Message();
		message.set("action", actionType.name());
		return message;
	}
}
