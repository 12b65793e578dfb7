/*
 * Immutable holder for a notification's id, title and message text, all set once in the
 * constructor and read back through getters.
 */
package garvevio.growsafe;

/**
 * A push message shown as a notification by MyFirebaseMessagingService.
 */

public class NotificationData {
    private int id;
    private String title, textMessage;

    public NotificationData(int id, String title, String textMessage) {
        this.id = id;
        this.title = title;
        this.textMessage = textMessage;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTextMessage() {
        return textMessage;
    }
}
