package garvevio.growsafe.pos;

class Branches_Items{
    private String accountId,accountName;
    Branches_Items(String id, String name){
        this.accountId = id;
        this.accountName = name;
    }
    public String getAccountId() {
        return accountId;
    }
    public String getAccountName() {
        return accountName;
    }
}
