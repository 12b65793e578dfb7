package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * This is mainly used in the Second page of Accounts.
 * When one of the folders of first page is clicked
 * it will provide items in second page.
 */

public class Items_Accounts2_SecondPage {
    private String invoice,amount,remarks,date,image,name,label;

    public Items_Accounts2_SecondPage(String amount, String invoice, String remarks, String date, String image,
                                      String name, String label) {
        this.invoice = invoice;
        this.amount = amount;
        this.remarks = remarks;
        this.date = date;
        this.image = image;
        this.name = name;
        this.label = label;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getImage() {
        return image;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDate() {
        return date;
    }

    String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
