/*
 * Persists one offline sale through ActiveAndroid in the Orders table, with one column per public
 * field. New instances are stamped with the clerk and store currently held in GVariables, so an
 * Order should be created only after those are set. The createtime value is what ties the order to
 * its StoreInfo code rows.
 */
package com.example.panpass.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.example.panpass.base.GVariables;

/**
 * An offline sale: the customer's and baby's data. Its codes are the StoreInfo rows with gurid "3"
 * and create_time equal to createtime.
 */
@Table(name = "Orders")
public class Order extends Model {

    @Column(name = "name")
    public String name;
    @Column(name = "phone")
    public String phone;
    @Column(name = "relationship")
    public String relationship;
    @Column(name = "bbir")
    public String bbir;// 宝宝生日
    @Column(name = "bbgender")
    public String bbgender;// 宝宝性别
    @Column(name = "edd")
    public String edd;// 宝宝预产期
    /**
     * Matched as an exact string, so the same text must be written here and into the create_time
     * of every StoreInfo row in the batch.
     */
    @Column(name = "createtime")
    public String createtime;
    @Column(name = "username")
    public String username;
    @Column(name = "storename")
    public String storename;

    public Order() {
        super();
        // GVariables is read only at construction; changing the store or clerk later does not
        // update an existing Order unless these fields are reassigned.
        username = GVariables.get_instance().getUserSN();
        storename = GVariables.get_instance().AgencyId;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getRelationship() { return relationship; }
    public void setRelationship(String relationship) { this.relationship = relationship; }
    public String getBbir() { return bbir; }
    public void setBbir(String bbir) { this.bbir = bbir; }
    public String getBbgender() { return bbgender; }
    public void setBbgender(String bbgender) { this.bbgender = bbgender; }
    public String getEdd() { return edd; }
    public void setEdd(String edd) { this.edd = edd; }
    public String getCreatetime() { return createtime; }
    public void setCreatetime(String createtime) { this.createtime = createtime; }
}
