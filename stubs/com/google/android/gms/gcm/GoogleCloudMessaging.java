package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push service's client, a server that can't be had here: each registration
 * gives a new id for the sender, and an empty sender id is refused.
 */
public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0].isEmpty()) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
