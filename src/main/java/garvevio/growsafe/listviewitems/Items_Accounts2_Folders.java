package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * It's used mainly in the Second Page of Accounts
 * Displays the folder items built.
 */

public class Items_Accounts2_Folders {
    private String  heading;
    private String  message;
    private String month;
    private String year;
    private String  amount;

    public Items_Accounts2_Folders(String heading, String message, String month,String year,String amount) {
        this.heading = heading;
        this.message = message;
        this.month = month;
        this.year = year;
        this.amount = amount;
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
    public String getAmount() {
        return amount;
    }

}
