/*
 * Package-private record of one menu item, holding its name, id, price, VAT, open-price value and
 * five k values, all as strings.
 */
package garvevio.growsafe.pos;

class Items_possetMenu
{
    private String name,id,price,vat,openprice,k1,k2,k3,k4,k5;

    /**
     * The ten arguments are stored by position with no checks, so callers must pass them in
     * exactly this order; price and vat stay text and must be parsed before any arithmetic.
     */
    Items_possetMenu(String name,String id,String price,String vat,String openprice,
                     String k1,String k2,String k3,String k4,String k5)
    {
        this.name=name;
        this.id=id;
        this.price=price;
        this.vat=vat;
        this.openprice=openprice;
        this.k1=k1;
        this.k2=k2;
        this.k3=k3;
        this.k4=k4;
        this.k5=k5;
    }

    public String getK1() {
        return k1;
    }

    public String getK2() {
        return k2;
    }

    public String getK3() {
        return k3;
    }

    public String getK4() {
        return k4;
    }

    public String getK5() {
        return k5;
    }

    public String getVat() {return vat;}

    public String getOpenprice() {return openprice;}

    public String getPrice() {return price;}

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
