/*
 * Sends events to a zzbtr web view in four forms. A JSON object can go as text with its event name
 * to zzc, or a raw string can become a JavaScript call for zza. An AFMA_ReceiveMessage call can be
 * built, logged and passed to zza, or a Map converted to JSON through zzay can go to zzd. Only the
 * Map path catches a failure, and it logs and drops the event.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzay;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.internal.ads.zzbtr;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java helpers for dispatching formatted messages to the webview.
 */
public final class WebMessageDispatcher {

    public static void dispatchJsonEvent(final zzbtr webView, final String event, final JSONObject data) {
        String json = data.toString();
        webView.zzc(event, json);
    }

    public static void dispatchStringEvent(final zzbtr webView, final String event, final String data) {
        // data is inserted unquoted, so it must already be a valid JavaScript expression: event
        // "f" with data "1" gives f(1);.
        String js = event + "(" + data + ");";
        webView.zza(js);
    }

    public static void dispatchAfmaEvent(final zzbtr webView, final String event, final JSONObject data) {
        String jsonData = data.toString();
        StringBuilder js = new StringBuilder();
        // The || function() {} fallback turns the call into a no-op when the page defines no
        // AFMA_ReceiveMessage.
        js.append("(window.AFMA_ReceiveMessage || function() {})('").append(event).append("',").append(jsonData).append(");");
        int unused = zze.zza;
        zzo.zzd("Dispatching AFMA event: ".concat(js.toString()));
        webView.zza(js.toString());
    }

    public static void dispatchMapEvent(final zzbtr webView, final String event, final Map data) {
        JSONObject jsonData;
        try {
            jsonData = zzay.zza().zzm(data);
        } catch (JSONException ex) {
            int unused = zze.zza;
            zzo.zzi("Could not convert parameters to JSON.");
            return;
        }

        webView.zzd(event, jsonData);
    }
}
