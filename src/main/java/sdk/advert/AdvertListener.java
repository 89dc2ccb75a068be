/*
 * Callback for ad status changes and named extra events, which AdvertReportDispatcher passes to
 * each registered listener.
 */
package sdk.advert;

import android.content.Context;

import com.bradalia.common.module.advert.conts.AdvertStatusEnum;

/**
 * 广告事件上报监听器
 */
public interface AdvertListener {

    void onAdvertStatus(Context context, AdvertStatusEnum advertStatusEnum, Object data);

    void onExtraReport(Context context, String event, String data);
}
