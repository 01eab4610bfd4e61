// Stand-in for Swarm's notification delegate.
package com.swarmconnect.delegates;

import com.swarmconnect.SwarmNotification;

public interface SwarmNotificationDelegate {
	boolean gotNotification(SwarmNotification notification);
}
