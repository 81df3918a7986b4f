/*
 * Runs the app end to end under Robolectric. The Main screen and the foreground GentleTabService
 * talk to a WebSocket relay and an HTTP config server, which each test starts fresh on fixed
 * ports. Robolectric only records the screen's startService and bindService, so switchServiceOn
 * builds the service from the started intent and hands its binder to the screen's recorded
 * connection. Socket callbacks arrive through the main looper, so every wait goes through waitFor,
 * which idles that looper while it polls.
 */
package jalnemex.gentletap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jalnemex.gentletap.activities.Main;
import jalnemex.gentletap.activities.ServiceControlActivityPart;
import jalnemex.gentletap.services.GentleTabService;
import jalnemex.gentletap.services.GentleTabServiceImpl;
import jalnemex.gentletap.util.Preferences;
import jalnemex.gentletap.websocket.ClientConnection;
import jalnemex.gentletap.websocket.ClientConnectionCallback;
import standin.StandInServer;

/**
 * Jobs 2 to 9 through Main and GentleTabService against the relay and config stand-in. The test
 * does only the host's part: it creates the started service and hands its binder to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GentleTapJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced when a test restarts the relay, so stopAll stops the one that is listening now.
     */
    private StandInServer relay;
    private HttpServer config;
    private Main main;
    /**
     * Set only once a test builds the service, and cleared when a test destroys the service
     * itself, so stopAll never destroys it twice.
     */
    private ServiceController<GentleTabService> serviceController;
    private IGentleTabInterface service;

    /**
     * Both servers listen before Main is set up, so any connection the screen opens at once finds
     * them.
     */
    @Before
    public void startServersAndMain() throws Exception {
        relay = StandInServer.startRelay();
        config = StandInServer.startConfig();
        main = Robolectric.setupActivity(Main.class);
    }

    @After
    public void stopAll() throws Exception {
        // The service is destroyed before the relay stops, so its socket closes against a live
        // relay. The relay gets up to 1000 ms to close, and the config server stops with no delay.
        if (serviceController != null) {
            serviceController.destroy();
        }
        relay.stop(1000);
        config.stop(0);
    }

    @Test
    public void serviceOnShowsTheIdThatTheRelayAssigned() throws Exception {
        switchServiceOn();

        String id = service.getMyId();
        // Relay ids are five characters from A to Z and 0 to 9. The id is also passed as the
        // assertion message.
        assertTrue(id, id.matches("[A-Z0-9]{5}"));
        // The status line is the my_id label, then " : ", then the id, e.g. label + " : AB12C".
        assertEquals(app.getString(R.string.my_id) + " : " + id, shownStatus());
        Notification notification = shadowOf(serviceController.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void serviceOffUnbindsStopsAndClosesTheConnectionForGood() throws Exception {
        switchServiceOn();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GentleTabService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        ((Switch) main.findViewById(R.id.serviceSwitch)).performClick();

        // Turning the switch off unbinds the one connection and stops the service by the same
        // component.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(app.getString(R.string.enter_partner_code_status), shownStatus());
        // The test destroys the stopped service itself and nulls the controller so stopAll skips
        // it.
        serviceController.destroy();
        serviceController = null;
        // Once the relay has no connection, another 5.5 s pass, and any reconnect made in that
        // time would show up as a connection.
        waitFor(() -> relay.getConnections().isEmpty());
        Thread.sleep(5500);
        assertTrue(relay.getConnections().isEmpty());
    }

    @Test
    public void receiverCodeIsFilteredAndCheckedAtTheRelay() throws Exception {
        EditText field = main.findViewById(R.id.edtReceiverId);
        // Keys are typed one at a time so the field's filter sees each one. Lowercase becomes
        // uppercase, '-' is dropped and keys past five are ignored, so 'ab-1c2d3' leaves 'AB1C2'.
        for (char c : "ab-1c2d3".toCharArray()) {
            field.getText().append(c);
        }
        assertEquals("AB1C2", field.getText().toString());
        // The full code is checked at the relay, where no client holds it, so the field shows
        // client_not_found. The code is still saved as the last code.
        waitFor(() -> field.getError() != null);
        assertEquals(app.getString(R.string.client_not_found), field.getError().toString());
        assertEquals("AB1C2", new Preferences(app).getLastCode());

        switchServiceOn();
        // The service's own id is known at the relay, so the check ends with the success icon
        // shown and the spinner hidden.
        field.setText(service.getMyId());
        waitFor(() -> main.findViewById(R.id.progressSuccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // A one-element array lets the anonymous callback record the id the relay did not find.
        String[] notFound = new String[1];
        new ClientConnection(new ClientConnectionCallback() {
            public void testConnectionSuccess(String destId) { }
            public void clientNotFound(String destId) { notFound[0] = destId; }
            public void vibrationTransferred(String destId) { }
            public void connectionTimeout() { }
        }).sendTestConnection("QQQQQ");
        waitFor(() -> notFound[0] != null);
        assertEquals("QQQQQ", notFound[0]);

        relay.stop(1000);
        field.setText("ZZZZZ");
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.no_internet)));
    }

    @Test
    public void buzzerPatternReachesTheBoundServiceAndVibrates() throws Exception {
        switchServiceOn();
        ((EditText) main.findViewById(R.id.edtReceiverId)).setText(service.getMyId());
        waitFor(() -> main.findViewById(R.id.progressSuccess).getVisibility() == View.VISIBLE);
        ImageView buzzer = main.findViewById(R.id.btnTab);

        // The sequence is press 300 ms, release 200 ms, press 300 ms. Each press and release also
        // swaps the buzzer between its down and up drawables.
        press(buzzer, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.buzzer_down, shadowOf(buzzer.getDrawable()).getCreatedFromResId());
        Thread.sleep(300);
        press(buzzer, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.buzzer_up, shadowOf(buzzer.getDrawable()).getCreatedFromResId());
        Thread.sleep(200);
        press(buzzer, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        press(buzzer, MotionEvent.ACTION_UP);

        // The pattern goes to the service's own id, so one run both sends and receives, and both
        // toasts appear.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.got_vibration)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.vibration_transferred)));
        long[] pattern = shadowOf(app.getSystemService(Vibrator.class)).getPattern();
        // The pattern is 0, then the press, gap and press spans, each at least as long as the
        // sleep that made it.
        assertEquals(4, pattern.length);
        assertEquals(0, pattern[0]);
        assertTrue(pattern[1] >= 300 && pattern[2] >= 200 && pattern[3] >= 300);
        // With no wearable connected, the service logs that it sends nothing, using
        // GentleTabServiceImpl's canonical class name as the tag.
        assertTrue(ShadowLog.getLogsForTag(GentleTabServiceImpl.class.getCanonicalName()).stream()
                .anyMatch(log -> log.msg.equals("No connection to wearable. Send no data.")));
    }

    @Test
    public void keepAliveClearsTheIdWhenTheRelayDropsAndReconnects() throws Exception {
        switchServiceOn();

        relay.stop(1000);
        waitFor(() -> shownStatus().equals(app.getString(R.string.not_connected)));
        assertFalse(service.isConnected());
        assertNull(service.getMyId());

        // A new relay on the same port is found by the reconnect loop, which gets a new id that
        // need not match the old one.
        relay = StandInServer.startRelay();
        waitFor(() -> shownStatus().matches(app.getString(R.string.my_id) + " : [A-Z0-9]{5}"));
    }

    @Test
    public void appConfigComesFromTheConfigServerOrKeepsItsDefaults() throws Exception {
        AppConfig fetched = newAppConfig();
        assertEquals(StandInServer.CONFIG_BASE_URL, fetched.getBaseUrl());
        assertEquals(StandInServer.CONFIG_MIN_VERSION, fetched.getMinVersion());
        assertTrue(fetched.isEnabled());

        // With no config server the fetch fails and the built-in defaults stay: min version 0.0.0,
        // enabled.
        config.stop(0);
        AppConfig defaults = newAppConfig();
        assertEquals("ws://relay-host.example:9000", defaults.getBaseUrl());
        assertEquals("0.0.0", defaults.getMinVersion());
        assertTrue(defaults.isEnabled());
    }

    @Test
    public void notificationOpensMain() {
        Intent intent = new Intent(app, GentleTabService.class)
                .putExtra(ServiceControlActivityPart.EXTRA_MESSENGER, new Messenger(new Handler(Looper.getMainLooper())));
        serviceController = Robolectric.buildService(GentleTabService.class, intent).create();
        serviceController.get().onBind(intent);

        Notification notification = shadowOf(serviceController.get()).getLastForegroundNotification();
        // Of the intents the notification's content intent carries, the last one is the one that
        // opens, and it targets Main.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(Main.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    /** Turns the switch on and does the host's part: creates the service and binds it. */
    private void switchServiceOn() throws Exception {
        ComponentName component = new ComponentName(app, GentleTabService.class);
        shadowOf(app).declareComponentUnbindable(component);
        ((Switch) main.findViewById(R.id.serviceSwitch)).performClick();
        // Clicking the switch started the service, and that intent is reused to build and bind it.
        Intent started = shadowOf(app).getNextStartedService();
        serviceController = Robolectric.buildService(GentleTabService.class, started).create();
        IBinder binder = serviceController.get().onBind(started);
        // Hands the binder to the first connection the screen registered, as the system would
        // after bindService.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(component, binder);
        service = IGentleTabInterface.Stub.asInterface(binder);
        // Waits for the relay's id: the status must show the my_id label and must not end in null.
        waitFor(() -> shownStatus().startsWith(app.getString(R.string.my_id)) && !shownStatus().endsWith("null"));
    }

    private String shownStatus() {
        return ((TextView) main.findViewById(R.id.tvSvcMyId)).getText().toString();
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * Builds AppConfig through its declared no-argument constructor by reflection, giving a new
     * instance on each call.
     */
    private static AppConfig newAppConfig() throws Exception {
        Constructor<AppConfig> constructor = AppConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper each round so posted callbacks run.
     * A condition that is already true returns at once, and a missed deadline fails with 'timed
     * out'.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
