/*
 * Checks the red-packet cache table through its DAO. Saving two records with the same red code
 * leaves one row holding the later values, with the amount read back as a BigDecimal. A code
 * containing quote characters finds no row.
 */
package org.telegram.btcchat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.btcchat.db.dao.RedPacketBasicInfoDao;
import org.telegram.btcchat.model.RedPacketBasicInfo;

@RunWith(RobolectricTestRunner.class)
public class RedPacketBasicInfoDaoTest {

    /**
     * Only status varies between calls; redCode is always R1, and the precision and amount fields
     * are fixed.
     */
    private static RedPacketBasicInfo info(String status) {
        return new Gson().fromJson("{\"redCode\":\"R1\",\"status\":\"" + status
                + "\",\"receiverStatus\":\"Y\",\"precision\":3,\"receiverAmount\":0.125}", RedPacketBasicInfo.class);
    }

    @Test
    public void savingSameCodeReplacesTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        RedPacketBasicInfoDao.saveRedPacketBasicInfo(context, info("NORMAL"));
        // The second save with code R1 replaces the first instead of adding a row.
        RedPacketBasicInfoDao.saveRedPacketBasicInfo(context, info("GETEND"));

        List<RedPacketBasicInfo> list = RedPacketBasicInfoDao.getRedPacketBasicInfo(context, "R1");
        assertEquals(1, list.size());
        assertEquals("GETEND", list.get(0).getStatus());
        assertEquals("Y", list.get(0).getReceiverStatus());
        // BigDecimal.equals also compares scale, so the stored amount must come back with scale 3
        // as 0.125.
        assertEquals(new BigDecimal("0.125"), list.get(0).getReceiverAmount());
        // The lookup treats the whole string as a code value, so the quotes do not widen the match
        // and nothing is returned.
        assertTrue(RedPacketBasicInfoDao.getRedPacketBasicInfo(context, "R2' OR '1'='1").isEmpty());
    }
}
