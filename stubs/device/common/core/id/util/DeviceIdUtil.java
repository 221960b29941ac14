package device.common.core.id.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the device-id helper the PCDN module uses (not served by any registry): the
 * device's ANDROID_ID.
 */
public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
