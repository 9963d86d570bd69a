package com.example.panpass.util;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.example.panpass.base.GVariables;
import com.example.panpass.db.model.StoreInfo;

import java.util.List;

/**
 * Every query is scoped to the current user SN and AgencyId from GVariables, so rows of other
 * users or stores are never read or deleted.
 */
public class StoreInfoUtil {

    public static List<StoreInfo> selectStoreInfo(String gurid) {
        return new Select().from(StoreInfo.class).where(
                "gurid = ? and username = ? and storename = ?", gurid,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId)
                .execute();
    }

    /**
     * This saves one row per code, all sharing gurid and create_time, so clearStoreInfoByCreateTime
     * removes the whole batch. A null or empty list saves nothing. Rows are saved one by one, so a
     * failure leaves the earlier rows in place.
     */
    public static void saveStoreInfo(List<String> codeList, String gurid, String create_time) {
        if (codeList != null && !codeList.isEmpty()) {
        	StoreInfo storeInfo;
            for (int i = 0; i < codeList.size(); i++) {
            	storeInfo = new StoreInfo(gurid, codeList.get(i), create_time);
            	storeInfo.save();
            }
        }
    }
    
    /**
     * This removes every row of the current user and store, whatever its gurid.
     */
    public static void clearStoreInfo() {
        new Delete().from(StoreInfo.class)
                        .where("username = ? and storename = ?", GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId)
                        .execute();
    }
    
    
    /**
     * 删除哪一次创建上传列表的数据
     * @param create_time
     */
    public static void clearStoreInfoByCreateTime(String create_time) {
        new Delete().from(StoreInfo.class)
                        .where("username = ? and storename = ? and create_time=?", GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId,create_time)
                        .execute();
    }

    public static void clearStoreInfo(String gurid) {
        new Delete().from(StoreInfo.class)
                        .where("gurid = ? and username = ? and storename = ?", gurid,GVariables.get_instance().getUserSN(),GVariables.get_instance().AgencyId)
                        .execute();
    }
}
