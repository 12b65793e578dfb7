package garvevio.growsafe.listviewitems;

/**
 * Used in the Vat - Input/Output.
 * After clicking Input and Output Item's UI
 * This will provide the specific files
 * which it's totally based on.
 */

public class Items_vat_details {

    private String amount, vatamount, heading, remarks, date, image,gsid;

    public Items_vat_details(String amount, String vatamount, String heading, String remarks, String date, String image, String gsid) {
        this.amount = amount;
        this.remarks = remarks;
        this.vatamount = vatamount;
        this.heading = heading;
        this.date = date;
        this.image = image;
        this.gsid = gsid;
    }


    public String getAmount() {
        return amount;
    }

    public String getVatamount() {
        return vatamount;
    }

    public String getHeading() {
        return heading;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getGsid() {
        return gsid;
    }
}
