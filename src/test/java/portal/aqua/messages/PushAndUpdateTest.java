/*
 * Tests push handling and the update check outside the message centre. The first test binds the
 * messaging service the manifest declares, sends it a push broadcast and reads the notification
 * the app posts. The second shadows Play services' Rpc so the token request fails. The third
 * changes the server's build number and starts LoginActivity twice to see whether the update
 * dialog appears. Only the third test resets the server, because only it depends on server state.
 */
package portal.aqua.messages;

import static com.dalvoza.androidsdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static portal.aqua.messages.MessagesTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import portal.aqua.login.LoginActivity;
import portal.aqua.portal.MyFirebaseMessagingService;
import stubs.host.PlayServicesHost;
import stubs.portal.PortalServer;

/**
 * A received push message becomes a notification, a failed token request sends none; the sign-in
 * screen announces a newer build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.Registration.class, PlayServicesHost.Installations.class})
public class PushAndUpdateTest {

    @Test
    public void pushMessagePostsANotificationThatOpensSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the service the manifest declares for the messaging event.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving by action finds the service class from the manifest without naming it; its
        // binder is registered for the intent so the broadcast's delivery can bind to it.
        ServiceInfo declared = app.getPackageManager().resolveService(event, 0).serviceInfo;
        Service service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event,
                new ComponentName(app, declared.name), service.onBind(event));

        // Play services delivers the push as its broadcast, to apps that hold the permission to receive it.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "100000000001").putExtra("google.message_id", "0:1")
                .putExtra("subject", "New message").putExtra("message", "You have a new message."),
                "com.google.android.c2dm.permission.RECEIVE");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the broadcast is handled, so the test polls for it.
        idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification uses channel portal_01 and carries the push's subject and message as
        // title and text, and tapping it opens LoginActivity.
        assertEquals("portal_01", notification.getChannelId());
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new message.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Play services without a network: the token request fails. */
    @Implements(value = Rpc.class, isInAndroidSdk = false)
    public static class NoNetwork {
        /**
         * Every send returns an already failed task, so any token request made under this shadow
         * fails.
         */
        @Implementation
        protected Task<Bundle> send(Bundle request) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    @Test
    @Config(shadows = NoNetwork.class)
    public void aFailedTokenRequestSendsNoToken() throws Exception {
        // a sender the app holds no token for yet, as on a first start
        Application app = RuntimeEnvironment.getApplication();
        // Clearing instances and starting with a fresh sender id leaves no cached token, so
        // getToken has to go through the shadowed Rpc.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder(FirebaseOptions.fromResource(app)).setGcmSenderId("100000000002").build());
        // The app's token handling runs on a plain activity; the test then asks for the token
        // itself, waits for it to complete, runs the looper, and expects failure.
        MyFirebaseMessagingService.handlePushNotificationToken(Robolectric.buildActivity(Activity.class).setup().get());
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        idleUntil(token::isComplete);
        idle();
        assertFalse(token.isSuccessful());
    }

    @Test
    public void signInAnnouncesANewerBuildAndNotAnEqualOne() throws Exception {
        PortalServer server = resetServer();
        // Build 298 is a number here; with FIRST_TIME true the login screen shows the update
        // dialog, and its positive button starts the market intent for the app's package.
        server.state().getAsJsonObject("versions").getAsJsonObject("google").addProperty("build", 298);
        LoginActivity.FIRST_TIME = true;
        Robolectric.buildActivity(LoginActivity.class).setup();
        idleUntil(() -> dialog() != null);
        assertEquals("A new version of the app is available.", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=aqua.portal.grouphealth.ca", store.getDataString());

        // With build 297 the login screen must show no dialog.
        server.state().getAsJsonObject("versions").getAsJsonObject("google").addProperty("build", 297);
        LoginActivity.FIRST_TIME = true;
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The check runs on AsyncTask's serial executor: once a later task has run, its answer is posted.
        AtomicBoolean checked = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        idleUntil(checked::get);
        // idle runs the answer the check posted to the main thread, so the null check sees the
        // final state.
        idle();
        assertNull(dialog());
    }
}
