/*
 * Persists one offline consumer return in the ReturnOrders table. It stores only the batch time
 * plus the clerk and store taken from GVariables when the object is built; the codes live in
 * StoreInfo.
 */
package com.example.panpass.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.example.panpass.base.GVariables;

/**
 * An offline consumer return. Its codes are the StoreInfo rows with gurid "5" and create_time
 * equal to createtime.
 */
@Table(name = "ReturnOrders")
public class ReturnOrder extends Model {

    /**
     * Must equal the create_time of its StoreInfo rows exactly for them to be found.
     */
    @Column(name = "createtime")
    public String createtime;
    @Column(name = "username")
    public String username;
    @Column(name = "storename")
    public String storename;

    public ReturnOrder() {
        super();
        username = GVariables.get_instance().getUserSN();
        storename = GVariables.get_instance().AgencyId;
    }

    public String getCreatetime() { return createtime; }
    public void setCreatetime(String createtime) { this.createtime = createtime; }
}
