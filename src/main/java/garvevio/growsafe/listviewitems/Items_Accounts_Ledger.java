package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * When items are clicked from the second page
 * it will provide list items to select the image
 */

public class Items_Accounts_Ledger {
    private String invoice, amount, remarks, date, image;

    Items_Accounts_Ledger(String amount, String invoice, String remarks, String date, String image) {
        this.invoice = invoice;
        this.amount = amount;
        this.remarks = remarks;
        this.date = date;
        this.image = image;
    }

    String getInvoice() {
        return invoice;
    }

    String getImage() {
        return image;
    }

    String getAmount() {
        return amount;
    }

    String getRemarks() {
        return remarks;
    }

    String getDate() {
        return date;
    }

}
