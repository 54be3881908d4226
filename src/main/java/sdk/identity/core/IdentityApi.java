/*
 * Static entry points that forward to the AaidProcessor and TokenProcessor singletons; deleteAaid
 * ignores a null context instead of queuing a delete.
 */
package sdk.identity.core;

import android.content.Context;

import sdk.common.device.DeviceSettings;

public abstract class IdentityApi extends DeviceSettings
{
	public static String getAaid()
	{
		 return AaidProcessor.getInstance().getAaid();
	}
	
	public static void deleteAaid(Context context)
	{
		if (context == null) {
            return;
        }
        AaidProcessor.getInstance().deleteAaid(context);
	}
	
	public static String getAgcToken()
	{
		return TokenProcessor.getInstance().getToken();
	}
}
