/*
 * Receives the result of the install referrer connection opened in AppConfig. On success it reads
 * the referrer details through the shared RefInfo's client and stores the referrer URL on that
 * RefInfo.
 */
package ads.core;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;

import org.json.JSONObject;

public class InstallReferrerListener implements InstallReferrerStateListener {
    public final RefInfo host;

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // 0 is InstallReferrerClient.InstallReferrerResponse.OK; any other code leaves the
        // referrer unset.
        if (responseCode == 0) {
            RefInfo refInfo = host;
            try {
                ReferrerDetails details = refInfo.client.getInstallReferrer();
                String referrerUrl = details.getInstallReferrer();
                long clickTime = details.getReferrerClickTimestampSeconds();
                long installTime = details.getInstallBeginTimestampSeconds();
                boolean instantLaunched = details.getGooglePlayInstantParam();
                HashMap<String, Object> params = new HashMap<>();
                params.put("referrerUrl", referrerUrl);
                params.put("referrerClickTime", clickTime);
                params.put("installTime", installTime);
                params.put("instantExperienceLaunched", instantLaunched);
                // Only the referrer URL is stored; a RemoteException from the remote call is
                // printed and leaves referrer as it was.
                refInfo.referrer = referrerUrl;
                new JSONObject(params).toString();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public InstallReferrerListener(RefInfo host) {
        this.host = host;
    }
}
