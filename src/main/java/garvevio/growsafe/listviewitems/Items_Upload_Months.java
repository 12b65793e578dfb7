package garvevio.growsafe.listviewitems;

/**
 * Used in the Taxation - Documents.
 * When one of the Year is clicked,
 * Once that Year will be selected and
 * it will provide months in that year in this file.
 */

public class Items_Upload_Months {
    private String heading, total, month, year, verified, pending,date;
    private String removed,gsid;

    /**
     * Only verified is normalised; every other argument is kept exactly as passed, including null.
     */
    public Items_Upload_Months(String heading, String total, String month, String year, String verified, String pending, String removed,String date,String gsid) {
        this.heading = heading;
        this.total = total;
        this.month = month;
        this.year = year;
        this.gsid = gsid;

        // Any verified value starting with "0" is stored as plain "0", so "05" or "007" both read
        // back as "0"; a null value throws NullPointerException here.
        if (verified.startsWith("0")) {
            this.verified = "0";
        } else {
            this.verified = verified;
        }

        this.pending = pending;
        this.removed = removed;
        this.date = date;

    }
    public String getGsid() {
        return gsid;
    }

    public String getHeading() {
        return heading;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getVerified() {
        return verified;
    }

    public String getPending() {
        return pending;
    }

    public String getRemoved() {
        return removed;
    }
}
