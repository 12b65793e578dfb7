/*
 * Stores nine text values for one document entry, set in the constructor and read through getters,
 * with no setters or checks.
 */
package garvevio.growsafe.listviewitems;

/**
 * Used in the Documents - Folders.
 * After clicking folder from the first page
 * This Items will display the details of Folders clicked.
 */

public class Items_Documents {
    private String date, desc, heading, dname, dtype, image, gsid, status, gstatus;

    /**
     * Parameter order differs from field order: status comes fourth, and dname seventh, between
     * image and gsid. Every parameter is a String, so the compiler does not catch a misplaced
     * argument.
     */
    public Items_Documents(String date, String desc, String heading, String status, String dtype, String image, String dname, String gsid, String gstatus) {
        this.date = date;
        this.desc = desc;
        this.heading = heading;
        this.status = status;
        this.dname = dname;
        this.dtype = dtype;
        this.image = image;
        this.gsid = gsid;
        this.gstatus = gstatus;

    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getHeading() {
        return heading;
    }

    /**
     * This getter and the next two have package-private access, so only classes in listviewitems
     * can read status, dtype and dname.
     */
    String getStatus() {
        return status;
    }

    String getDtype() {
        return dtype;
    }

    String getDname() {
        return dname;
    }

    public String getGstatus() {
        return gstatus;
    }

    public String getGsid() {
        return gsid;
    }

    public String getImage() {
        return image;
    }
}
