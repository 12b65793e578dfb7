/*
 * Carries one client row's six text values, fixed at construction and exposed through getters,
 * with no setters or conversion.
 */
package garvevio.growsafe.listviewitems;

/**
 * Provides details about the companies that are being added
 * under this user account.
 */

public class Items_ClientList {
    private String CompanyName, CompanyLogo, Unread, Time,Db,Message;

    /**
     * Unread and time are stored exactly as the caller formatted them, not as numbers or
     * timestamps.
     */
    public Items_ClientList(String companyName, String companyLogo, String unread, String time,String db,String message) {
        CompanyName = companyName;
        CompanyLogo = companyLogo;
        Unread = unread;
        Time = time;
        Db = db;
        Message = message;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCompanyLogo() {
        return CompanyLogo;
    }

    public String getUnread() {
        return Unread;
    }

    public String getTime() {
        return Time;
    }

    /**
     * The getter is spelled getDB while the field is Db, and callers must use this spelling.
     */
    public String getDB() {
        return Db;
    }

    public String getMessage() {
        return Message;
    }
}
