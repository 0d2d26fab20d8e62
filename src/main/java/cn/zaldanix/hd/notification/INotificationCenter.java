package cn.zaldanix.hd.notification;

/**
 * Callers pass the push sender's uid as fromUid.
 */
public interface INotificationCenter {
	void notifyMessageReceived(long fromUid);
	void notifyChatRoomMessage(long fromUid);
}
