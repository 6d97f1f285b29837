/*
 * Builds a JSON message whose "action" field holds the action type's name.
 */
package app.game2;

import json.JsonObject;

public class MessageFactory {
	public static JsonObject createActionMessage(ActionType actionType) {
		JsonObject message = new JsonObject();
		message.put("action", actionType.name());
		return message;
	}
}
