package garvevio.growsafe.listviewitems;

/**
 * Items_Useraccounts is mainly used in the Profile - User Accounts.
 * It helps to display the companies -
 * which it provides how many members has added / Editors and others.
 */

public class Items_Useraccounts {
    private String companyid, companyname, username, password;

    public Items_Useraccounts(String company, String companyname, String username, String password) {
        this.companyid = company;
        this.companyname = companyname;
        this.username = username;
        this.password = password;
    }

    public String getCompanyid() {
        return companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
