/*
 * Maps a few SDK status events onto standard Firebase Analytics events (sign-up, login, level-up,
 * purchase) and passes custom events straight through. The FirebaseAnalytics handle is created
 * only when SDK_INIT arrives. The event cases in onAdvertStatus call it without a null check, so
 * SDK_INIT has to come first. onExtraReport checks for null and drops events sent before then. No
 * event is deduplicated here.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradalia.common.module.advert.conts.AdvertStatusEnum;

import log.DebugLogger;
import sdk.advert.AdvertListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseTracker implements AdvertListener {

    private static FirebaseTracker instance;

    private String tag = "FireBase";

    private FirebaseTracker() {
    }

    public static FirebaseTracker getInstance() {
        if (instance == null) {
            instance = new FirebaseTracker();
        }
        return instance;
    }

    private Context context;
    ExecutorService executor = Executors.newCachedThreadPool();

    private FirebaseAnalytics analytics;

    /**
     * Events carry an empty bundle except SDK_PAY_FINISH. That case sends obj's string form as the
     * price with a fixed USD currency, so obj must be non-null there. Values without a case are
     * ignored.
     */
    @Override
    public void onAdvertStatus(final Context context, AdvertStatusEnum advertStatusEnum, Object obj) {
        this.context = context;
        Bundle bundle = new Bundle();
        switch (advertStatusEnum) {
            case SDK_INIT:
                analytics = FirebaseAnalytics.getInstance(context);
                DebugLogger.log(tag + "设置SDk初始化");
                break;
			case GAME_CREATE_ROLE:
                // 注册
                analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                break;
            case GAME_LOGIN_ROLE:
                // 登录
                analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                break;
            case GAME_UPDATE_LEVEL:
                // 升级
                analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
                break;
            case SDK_PAY_FINISH:
                bundle.putString(FirebaseAnalytics.Param.PRICE, obj.toString());// 价格
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");// 币种

                analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                DebugLogger.log(tag + " 上报充值:" + obj.toString());
                break;
            default:
                break;
        }
    }

    /**
     * The event's only parameter is keyed by its own name, so eventName "stage" with value "3"
     * sends event "stage" with stage=3.
     */
    @Override
    public void onExtraReport(Context context, String eventName, String eventValue) {
        // 上报自定义事件
        Bundle bundle = new Bundle();
        bundle.putString(eventName, eventValue);
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
    }

}
