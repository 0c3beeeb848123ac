/*
 * Describes an initialization event: the base fields from AnalyticsEvent plus device, network,
 * location and app version details, serialized to JSON for the event queue.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitEvent extends AnalyticsEvent {
    public InitEvent(Context context) {
        super(context);
    }

    @Override
    public final String getType() {
        return "init";
    }

    /**
     * If any put throws, the later fields are skipped and the partly filled object is still
     * returned. The JSON type field is set to game, while getType reports init.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = this.getBaseJson();

        try {
            json.put("type", "game");
            json.put("resolution", DeviceInfo.getResolution(this.contextRef.get()));
            json.put("osVersion", DeviceInfo.getOsVersion());
            json.put("language", DeviceInfo.getLanguage());
            json.put("mccmnc", DeviceInfo.getMccMnc(this.contextRef.get()));
            json.put("network", DeviceInfo.getNetworkType(this.contextRef.get()));
            json.put("manufacturer", DeviceInfo.getManufacturer());
            json.put("model", DeviceInfo.getModel());
            json.put("location", DeviceInfo.getLocation(this.contextRef.get()));
            json.put("appBundleID", AppInfo.getAppBundleID(this.contextRef.get()));
            json.put("appVersion", AppInfo.getAppVersion(this.contextRef.get()));
            json.put("appBuild", AppInfo.getAppBuild(this.contextRef.get()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }
}
