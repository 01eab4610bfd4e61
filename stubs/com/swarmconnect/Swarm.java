// Stand-in for the Swarm sign-in and leaderboard service: connecting enables it in memory and
// notification delegates are kept in a list. Nothing leaves the device.
package com.swarmconnect;

import android.content.Context;

import com.swarmconnect.delegates.SwarmNotificationDelegate;

import java.util.ArrayList;
import java.util.List;

public class Swarm {

	private static boolean enabled = false;
	static final List<SwarmNotificationDelegate> delegates = new ArrayList<SwarmNotificationDelegate>();

	public static void init(Context context) {
		enabled = true;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void addNotificationDelegate(SwarmNotificationDelegate delegate) {
		delegates.add(delegate);
	}
}
