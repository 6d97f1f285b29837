package app.game2;

public enum ActionType {
	ACTIVE,                 // active
	LEAVEALL,               // 모든 접속 상태 종료
	INVALID,                // 에러

	// 로비      
	REQ_ROOMS, 		    	// 방 갱신
	REQ_INFO,   		    // 개인정보 갱신
	JOIN_ROOM, 		    	// 방 참여
	JOIN_GLOBALCHAT, 		// 전체 채팅 참여
	JOIN_QUICKGAME,			// 빠른 참여

	CREATE_ROOM, 		    // 방 만들기

	GLOBALCHAT_JOIN,   	    // 전체 채팅방 참여
	GLOBALCHAT_LEAVE,       // 전체 채팅방 나감
	PLAYER_MESSAGE,		    // 플레이어 메시지


	// 게임   
	ROOM_ENTER, 		    // 게임방 들어옴
	ROOM_LEAVE,			    // 게임방 나감
	ROOM_STATUS, 		    // 방내부 정보 갱신
	ROOM_STARTGAME, 	    // 방에서 게임시작 버튼 누름
	ROOM_CONFIRM,           // 게임시작 확인 누름

	GAME_START,             // 게임 시작
	GAME_REROLL, 		    // 주사위 굴림
	GAME_MARK_MOVE, 	    // 주사위 점수판에 표시
	GAME_DICE_HOLD, 	    // 주사위 저장
	GAME_DICE_UNHOLD,       // 주사위 저장 해제
	GAME_ABANDON, 		    // 게임 포기
	GAME_TIMEOUT, 		    // 게임 시간 초과
	GAME_INVALID_MOVE;      // 게임 비정상 움직임

	/**
	 * Unknown or null names give INVALID instead of the exception that valueOf would throw.
	 */
	public static ActionType fromName(String name) {
		for (ActionType type: ActionType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return ActionType.INVALID;
	}
}
