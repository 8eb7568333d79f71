/*
 * Stand-in for the ad mediation SDK (not served by any registry here): nothing to initialise.
 */
package ad.helper.openbidding;

import android.app.Activity;

public class BidmadCommon {

    public static void initializeSdk(Activity activity) {
    }
}
