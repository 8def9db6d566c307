// Stand-in for the Xiaomi game-center SDK: sign-in and billing are not rebuilt here. Its player
// signs in at once with a new session each time; payments stay unpaid (-18003) unless a test's own
// call sets another result; exiting is always confirmed (10001).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.UUID;

public class MiCommplatform {
    private static final int LOGIN_SUCCESS = 0;
    private static final int PAY_UNPAID = -18003;
    private static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;

    private final long uid = 1000000L + (long) (Math.random() * 9000000L);
    private int nextLoginCode = LOGIN_SUCCESS;
    private int nextPayResult = PAY_UNPAID;
    private MiBuyInfo lastBuyInfo;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** The stand-in signs in without an agreement, so there is nothing to note. */
    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextLoginCode;
        nextLoginCode = LOGIN_SUCCESS;
        MiAccountInfo account = code == LOGIN_SUCCESS ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        // The listener is called at once on the caller's thread with no sign-in screen; the Xiaomi
        // SDK shows its own login screen and answers later.
        listener.finishLoginProcess(code, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        int result = nextPayResult;
        nextPayResult = PAY_UNPAID;
        // Likewise no payment screen is shown here; the result is answered at once.
        listener.finishPayProcess(result);
    }

    /** The stand-in has no server to report a delivery to. */
    public void miReportOrder(MiReportOrder order) {
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }

    /** For a test's own call: the code the next login answers. */
    public void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    /** For a test's own call: the result the next payment answers. */
    public void setNextPayResult(int result) {
        nextPayResult = result;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }
}
