package com.wellbia.xigncode;

/**
 * Stand-in for the anti-cheat service's callback type, which the activity implements.
 */
public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String info);

		void OnLog(String log);

		int SendPacket(byte[] packet);
	}
}
