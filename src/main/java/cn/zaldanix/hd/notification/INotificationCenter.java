package cn.zaldanix.hd.notification;

/**
 * Callers pass the push sender's uid as position.
 */
public interface INotificationCenter {
	void notifyMessageReceived(long position);
	void notifyChatRoomMessage(long position);
}
