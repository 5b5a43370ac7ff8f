/*
 * Holds one mutable static flag, appcalling, which starts true and is shared by all callers.
 */
package belnedex.com.meetingmanager.Helper;

public class Utils {
    public static boolean appcalling = true;

}
