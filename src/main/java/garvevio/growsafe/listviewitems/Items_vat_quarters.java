package garvevio.growsafe.listviewitems;

/**
 * Used in the Vat - Quarters.
 * When clicked Vat tab of that module which is present
 * on the bottom of the main window side
 * then quarters tab of that now where we will be
 * seeing the input and output details.
 */

public class Items_vat_quarters {
    private String header,topinput,topoutput,bottominput,bottomoutput,year,qtr;

    public Items_vat_quarters(String header, String topinput, String topoutput, String bottominput, String bottomoutput, String year,String qtr) {
        this.header = header;
        this.topinput = topinput;
        this.topoutput = topoutput;
        this.bottominput = bottominput;
        this.bottomoutput = bottomoutput;
        this.year = year;
        this.qtr = qtr;
    }

    public String getHeader() {
        return header;
    }

    public String getTopinput() {
        return topinput;
    }

    public String getTopoutput() {
        return topoutput;
    }

    public String getBottominput() {
        return bottominput;
    }

    public String getBottomoutput() {
        return bottomoutput;
    }

    public String getYear() {
        return year;
    }

    public String getQtr() {
        return qtr;
    }
}
