/*
 * Parses the install id kept in AppPrefs into a UUID; text not in UUID form makes fromString throw
 * IllegalArgumentException.
 */
package device;

import android.content.Context;

import java.util.UUID;

import prefs.AppPrefs;

public final class DeviceIdUtil {

    private DeviceIdUtil() {
    }

    /** This install's id (AppPrefs.getAppUuid). */
    public static UUID getDeviceUuid(Context context) {
        return UUID.fromString(AppPrefs.getAppUuid(context));
    }
}
