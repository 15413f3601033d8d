// Stand-in for the device's Google Play services and Firebase's installation and FCM token servers: Robolectric shadows the start and the tests install.
package stubs.host;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;
import com.google.firebase.installations.remote.InstallationResponse;
import com.google.firebase.installations.remote.TokenResult;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Play services; installations get a refresh token and short-lived auth tokens;
 * Play services' registration call returns an FCM token for an installation that shows a valid
 * auth token (the same token again for the same installation and sender).
 * Install with @Config(shadows = {PlayServicesHost.Availability.class,
 * PlayServicesHost.Registration.class, PlayServicesHost.Installations.class}).
 */
public class PlayServicesHost {
    private static final long AUTH_TOKEN_SECONDS = 7 * 24 * 3600;
    private static final Map<String, String> sRefreshTokens = new ConcurrentHashMap<>();
    /** Auth tokens issued, as installation id + "/" + token: each stays valid, as overlapping requests may use an older one. */
    private static final Set<String> sAuthTokens = ConcurrentHashMap.newKeySet();
    /** FCM tokens issued, keyed by installation id and sender. */
    public static final Map<String, String> sFcmTokens = new ConcurrentHashMap<>();

    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(value = FirebaseInstallationServiceClient.class, isInAndroidSdk = false)
    public static class Installations {
        @Implementation
        protected InstallationResponse createFirebaseInstallation(String apiKey, String fid, String projectId,
                                                                  String appId, String iidToken) {
            String refreshToken = UUID.randomUUID().toString();
            sRefreshTokens.put(fid, refreshToken);
            return InstallationResponse.builder()
                    .setUri("projects/" + projectId + "/installations/" + fid)
                    .setFid(fid)
                    .setRefreshToken(refreshToken)
                    .setAuthToken(newAuthToken(fid))
                    .setResponseCode(InstallationResponse.ResponseCode.OK)
                    .build();
        }

        @Implementation
        protected TokenResult generateAuthToken(String apiKey, String fid, String projectId, String refreshToken) {
            if (refreshToken == null || !refreshToken.equals(sRefreshTokens.get(fid))) {
                return TokenResult.builder().setResponseCode(TokenResult.ResponseCode.AUTH_ERROR).build();
            }
            return newAuthToken(fid);
        }

        private static TokenResult newAuthToken(String fid) {
            String token = UUID.randomUUID().toString();
            sAuthTokens.add(fid + "/" + token);
            return TokenResult.builder()
                    .setToken(token)
                    .setTokenExpirationTimestamp(AUTH_TOKEN_SECONDS)
                    .setResponseCode(TokenResult.ResponseCode.OK)
                    .build();
        }
    }

    @Implements(value = Rpc.class, isInAndroidSdk = false)
    public static class Registration {
        @Implementation
        protected Task<Bundle> send(Bundle request) {
            Bundle reply = new Bundle();
            String fid = request.getString("appid");
            String auth = request.getString("Goog-Firebase-Installations-Auth");
            if (fid == null || auth == null || !sAuthTokens.contains(fid + "/" + auth)) {
                reply.putString("error", "AUTHENTICATION_FAILED");
            } else {
                String key = fid + "/" + request.getString("sender");
                reply.putString("registration_id",
                        sFcmTokens.computeIfAbsent(key, k -> fid + ":" + UUID.randomUUID().toString().replace("-", "")));
            }
            return Tasks.forResult(reply);
        }
    }
}
