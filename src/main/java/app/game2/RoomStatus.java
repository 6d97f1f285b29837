/*
 * Maps room states to integer codes; fromCode returns INVALID for any code without a match, such
 * as 4.
 */
package app.game2;

public enum RoomStatus {
	WAITING(0),
	COUNTING(1),
	STARTING(2),
	STARTED(3),
	INVALID(99);

	public final int code;  
	private RoomStatus(int value) {
		code = value;  
	}
	
	public static RoomStatus fromCode(int code) {
		for (RoomStatus type: RoomStatus.values()) {
			if (type.code == code) {
				return type;
			}
		}
		return INVALID;
	}
}
