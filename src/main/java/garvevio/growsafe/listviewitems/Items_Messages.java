package garvevio.growsafe.listviewitems;

/**
 * This is used to display the Message.
 * It display the message as an Item on The UI.
 */

public class Items_Messages {
    private String heading, message, time, sentby,checked;

    public Items_Messages(String heading, String message, String time, String sentby,String checked) {
        this.heading = heading;
        this.message = message;
        this.time = time;
        this.sentby = sentby;
        this.checked = checked;
    }

    public String getHeading() {
        return heading;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getSentby() {
        return sentby;
    }

    public String getChecked() {
        return checked;
    }
}
