package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * Displays all the years only.
 */

public class Items_Accounts_Years {
    private String year,amount;

    Items_Accounts_Years(String year, String amount) {
        this.year = year;
        this.amount = amount;
    }

    String getYear() {
        return year;
    }

    String getAmount() {
        return amount;
    }


}
