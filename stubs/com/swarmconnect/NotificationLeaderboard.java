// Stand-in for Swarm's leaderboard notification.
package com.swarmconnect;

public class NotificationLeaderboard extends SwarmNotification {
}
