package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * When one of the year is clicked it will provide
 * that year details which is being showed in this page.
 */

public class Items_Accounts_Years_Details {
    private String account, amount, id;

    Items_Accounts_Years_Details(String account, String amount, String id) {
        this.account = account;
        this.amount = amount;
        this.id = id;
    }

    String getAccount() {
        return account;
    }

    String getAmount() {
        return amount;
    }

    String getId() {
        return id;
    }


}
