/*
 * Maps room visibility to integer codes; fromCode treats any unknown code as PUBLIC.
 */
package app.game2;

public enum RoomVisibility {
	PUBLIC(0),
	PRIVATE(1);

	public final int code;
	private RoomVisibility(int code) {
		this.code = code;
	}
	
	public static RoomVisibility fromCode(int code) {
		for (RoomVisibility type: RoomVisibility.values()) {
			if (type.code == code) {
				return type;
			}
		}
		return PUBLIC;
	}
}
