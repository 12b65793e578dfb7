package garvevio.growsafe.listviewitems;

/**
 * Used in the Income/Expense/Balancesheet - Accounts to
 * display the Child Names on folder clicked on Second page of Accounts.
 */

public class Items_Accounts2_BSPNL_Child {
    private String Name,Tag;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }
}
