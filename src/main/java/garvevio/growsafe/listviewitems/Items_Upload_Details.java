package garvevio.growsafe.listviewitems;

/**
 * Used in the Taxation - Documents.
 * When one of the Year is clicked,
 * Once that Year will be selected and
 * this will provide detailed information
 * about the date which was selected
 */

public class Items_Upload_Details {
    private String heading, desc, date, doctype, imagelink,gsid,gsStatus,status;

    /**
     * Arguments are stored by name, not position: status comes fifth, before imagelink, gsid and
     * gsStatus, unlike the field order, so callers must keep this sequence.
     */
    public Items_Upload_Details(String heading, String desc, String date, String doctype,String status, String imagelink, String gsid, String gsStatus) {
        this.heading = heading;
        this.desc = desc;
        this.date = date;
        this.doctype = doctype;
        this.status = status;
        this.imagelink = imagelink;
        this.gsid = gsid;
        this.gsStatus = gsStatus;
    }

    public String getImagelink() {
        return imagelink;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public String getDoctype() {
        return doctype;
    }

    /**
     * Returns the same date field as getDate.
     */
    public String getDatee() {
        return date;
    }

    public String getGsStatus() {
        return gsStatus;
    }

    public String getGsid() {
        return gsid;
    }

    public String getStatus() {
        return status;
    }
}
