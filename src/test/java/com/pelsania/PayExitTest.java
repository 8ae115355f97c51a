package com.pelsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 4 and 5: exit and purchase. */
public class PayExitTest extends PluginTest {
    static final String ORDER = "{\"Product_Id\":\"p1\",\"Role_Id\":\"r1\"}";

    String lastOrderId() {
        List<ShadowLog.LogItem> orders = ShadowLog.getLogsForTag("MiCommplatform");
        Matcher m = Pattern.compile("productCode=p1 count=1 cpOrderId=(\\S+) cpUserInfo=r1")
                .matcher(orders.get(orders.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void purchaseSendsFreshOrderAndAnswersUnpaid() {
        Xiaomi.payForProduct(ORDER);
        String first = lastOrderId();
        Xiaomi.payForProduct(ORDER);

        assertNotEquals(first, lastOrderId());
        // startApp sets -18003 as the default pay result, so both purchases answer with it.
        assertEquals(List.of("2,-18003,购买失败", "2,-18003,购买失败"), received);
    }

    @Test
    public void payResultCodesMapToMessages() {
        int[] codes = {0, -18004, -18006, -1};
        for (int code : codes) {
            MiCommplatform.setPayResult(code);
            Xiaomi.payForProduct(ORDER);
        }
        // A code outside the known ones is expected to give a message with the code appended, as
        // -1 shows.
        assertEquals(List.of("2,0,支付成功", "2,-18004,支付取消", "2,-18006,正在支付中", "2,-1,支付出错:-1"), received);
    }

    @Test
    public void purchaseWithoutRoleIdSendsNothing() {
        Xiaomi.payForProduct("{\"Product_Id\":\"p1\"}");

        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
        assertTrue(received.isEmpty());
    }

    @Test
    public void logoutEndsProcessOnlyWhenExitConfirmed() {
        MiCommplatform.setExitResult(0);
        Xiaomi.logout();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Exit result 10001 is expected to kill the process; 0 leaves it running.
        MiCommplatform.setExitResult(10001);
        Xiaomi.logout();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyReleaseLogsOut() throws Exception {
        initVerified(4, "r1");

        // Key down alone must not exit. The release does, through AppActivity.dispatchKeyEvent and
        // the plug-in's onKeyDown.
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
