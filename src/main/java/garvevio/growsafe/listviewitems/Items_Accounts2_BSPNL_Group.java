/*
 * Holds one named group with an amount text and its child rows, filled through setters and read
 * back through getters with no checks or conversion.
 */
package garvevio.growsafe.listviewitems;

import java.util.ArrayList;

/**
 * Used in the Income/Expense/Balancesheet - Accounts.
 * It's used mainly in the Second Page of Accounts.
 */

public class Items_Accounts2_BSPNL_Group {

    private String Name,Amount;
    /**
     * Null until setItems runs; the same list object is stored and returned, so later changes by
     * the caller show through getItems.
     */
    private ArrayList<Items_Accounts2_BSPNL_Child> Items;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public ArrayList<Items_Accounts2_BSPNL_Child> getItems() {
        return Items;
    }

    public void setItems(ArrayList<Items_Accounts2_BSPNL_Child> items) {
        Items = items;
    }
}
