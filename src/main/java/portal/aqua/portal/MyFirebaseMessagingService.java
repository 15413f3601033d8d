/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * that opens the login screen when tapped. It also registers the device's push token with the
 * portal backend. An activity calls handlePushNotificationToken, which creates the notification
 * channel and checks for Google Play services. It then asks Firebase for a token and posts it on a
 * background task under the signed-in user's EeClId. Incoming messages go from onMessageReceived
 * to makeNotification, which posts on CHANNEL_ID, and clearNotifications removes everything the
 * app has posted.
 */
package portal.aqua.portal;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import aqua.portal.grouphealth.ca.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.PushNotificationToken;
import portal.aqua.login.LoginActivity;
import portal.aqua.rest.ApiClient;
import portal.aqua.rest.ApiInterface;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Shared by both channel-creation overloads and the notification builder; on API 26 and later
     * a notification posted to a channel id that was never created is not shown.
     */
    public static final String CHANNEL_ID = "portal_01";
    /**
     * Incremented on every post so each notification gets its own id and none replaces another;
     * being static, it restarts at zero whenever the process is recreated.
     */
    public static int sNotificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        String subject = "";
        String message = "";

        // Only the data payload is read: a missing "subject" or "message" key leaves that text
        // empty, and a notification is still posted even when the payload is empty.
        if (remoteMessage.getData().size() > 0)
        {
            if (remoteMessage.getData().get("subject") != null)
                subject = remoteMessage.getData().get("subject");
            if (remoteMessage.getData().get("message") != null)
                message = remoteMessage.getData().get("message");
        }

        makeNotification(subject, message);
    }

    /**
     * Starts DialogActivity with the text in the "title" and "body" extras; NEW_TASK is required
     * because a service has no task of its own to start an activity into.
     */
    private void displayDialog(String title, String message)
    {
        Intent i = new Intent(this, DialogActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("title", title);
        i.putExtra("body", message);
        startActivity(i);
    }

    private static void createNotificationChannel(Activity caller)
    {
        CharSequence name = "Portal Channel";
        String description = "Portal Notifications";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel;
        // Creating a channel whose id already exists updates its name and description but keeps
        // the importance already set for it.
        channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = caller.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void makeNotification(String title, String message)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        // Tapping the notification clears the app's task and starts fresh at LoginActivity; recent
        // Android releases require PendingIntents to declare FLAG_IMMUTABLE or FLAG_MUTABLE.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(sNotificationId++, builder.build());
    }

    public static void clearNotifications(Activity caller)
    {
        NotificationManager notificationManager = (NotificationManager) caller.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    /**
     * Static, so the task holds no reference to the service or to the calling activity.
     */
    static class PostLongOperation extends AsyncTask<PushNotificationToken, Void, Void>
    {
        @Override
        protected Void doInBackground(PushNotificationToken... params)
        {
            PushNotificationToken token = params[0];

            try
            {
                // Posts the token for the signed-in user; any failure, including a null
                // PersistenceHelper.userInfo, is swallowed and nothing is retried or reported.
                new ApiClient().getClient().create(ApiInterface.class)
                        .postPushNotificationToken(PersistenceHelper.userInfo.getEeClId(), token).execute();
            }
            catch (Exception e){}

            return null;
        }
    }

    public static void handlePushNotificationToken(Activity caller)
    {
        // The channel is created first, so notifications can still show even when the Play
        // services check below fails.
        createNotificationChannel(caller);

        if (!hasGooglePlayServices(caller))
        {
            // Prompts the user to install or update Play services and then stops; no token is
            // requested until a later call finds them available.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(caller);
            return;
        }

        try
        {
            FirebaseApp.initializeApp(caller);
            FirebaseMessaging fb = FirebaseMessaging.getInstance();
            // The listener runs later on the main thread, so the network post is handed to an
            // AsyncTask. A failed token request (e.g. no network) sends nothing.
            fb.getToken().addOnCompleteListener(task ->
            {
                if (!task.isSuccessful()) return;
                String token = task.getResult();
                // The "GH" tag is sent alongside the token in every registration.
                PushNotificationToken pushToken = new PushNotificationToken(token, "GH");
                new PostLongOperation().execute(pushToken);
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static boolean hasGooglePlayServices(Activity caller)
    {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int code = googleApiAvailability.isGooglePlayServicesAvailable(caller);
        // Any status other than SUCCESS, such as an update being required or services being
        // disabled, counts as unavailable.
        return code == ConnectionResult.SUCCESS;
    }

    private static void createNotificationChannel(Context context)
    {
        // Whichever overload runs last sets the channel's name and description.
        String channelName = "Channel";
        String channelDescription = "Notification channel.";
        int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel;
        channel = new NotificationChannel(CHANNEL_ID, channelName, channelImportance);

        channel.setDescription(channelDescription);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
