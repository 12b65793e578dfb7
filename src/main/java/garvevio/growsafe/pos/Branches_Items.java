/*
 * Holds a POS branch's id and name, set by the constructor and only read afterward.
 */
package garvevio.growsafe.pos;

class Branches_Items{
    private String branchId,branchName;
    Branches_Items(String id, String name){
        this.branchId = id;
        this.branchName = name;
    }
    public String getBranchId() {
        return branchId;
    }
    public String getBranchName() {
        return branchName;
    }
}
