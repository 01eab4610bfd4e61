// Stand-in for a Swarm notification.
package com.swarmconnect;

public class SwarmNotification {
}
