/*
 * Persists one scanned code per row through ActiveAndroid in the StoreInfo table.
 */
package com.example.panpass.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.example.panpass.base.GVariables;

/**
 * One saved scan code. gurid is the workstate "1".."5"; rows of one batch share create_time.
 * username/storename scope the row to the clerk and store current when it is made.
 */
@Table(name = "StoreInfo")
public class StoreInfo extends Model {

    /**
     * gurid is stored as text, so lookups compare it with strings such as "3", not with numbers.
     */
    @Column(name = "gurid")
    public String gurid;
    @Column(name = "code")
    public String code;
    @Column(name = "create_time")
    public String create_time;
    @Column(name = "username")
    public String username;
    @Column(name = "storename")
    public String storename;

    public StoreInfo() {
        super();
        username = GVariables.get_instance().getUserSN();
        storename = GVariables.get_instance().AgencyId;
    }

    public StoreInfo(String gurid, String code, String create_time) {
        // Chains to the no-argument constructor first, so the clerk and store are stamped before
        // the code fields are filled.
        this();
        this.gurid = gurid;
        this.code = code;
        this.create_time = create_time;
    }

    public String getCode() {
        return code;
    }

    public String getCreate_time() {
        return create_time;
    }
}
