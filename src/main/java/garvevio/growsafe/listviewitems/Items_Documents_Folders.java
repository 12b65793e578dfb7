package garvevio.growsafe.listviewitems;

/**
 * Used in the Documents - Folders.
 * It provides the folder details only.
 * After clicking the folder, it will provide
 * The details which these Items provided.
 */

public class Items_Documents_Folders {
    private String heading, message, month, year;

    public Items_Documents_Folders(String heading, String message, String month, String year) {
        this.heading = heading;
        this.message = message;
        this.month = month;
        this.year = year;
    }

    public String getHeading() {
        return heading;
    }

    public String getMessage() {
        return message;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }
}
