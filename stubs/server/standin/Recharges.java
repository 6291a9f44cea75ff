/*
 * Stand-in server endpoints (see StandInServer) of one group of screens.
 */
package standin;

import org.json.JSONException;

class Recharges {

    static void register(StandInServer server) throws JSONException {
    }
}
