/*
 * Builds a CarrierInfo from the TelephonyManager's current network operator name and its MCC+MNC
 * code, reading both fresh on each call.
 */
package sdk.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.common.data.config.CarrierInfo;

public class DeviceInfoUtils {
    public static CarrierInfo readCarrierInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return new CarrierInfo(telephony.getNetworkOperatorName(), telephony.getNetworkOperator());
    }
}
