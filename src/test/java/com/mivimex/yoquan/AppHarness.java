package com.mivimex.yoquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivimex.yoquan.module.splash.WelcomeActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the app the way its host does, on the backend replacement: the server is started and the app pointed at it
 * (ApiUrls' base-URL fields) before Robolectric creates YoQuanApplication; then the launcher activity is started and
 * the clock runs while the app talks to the server. Used by the job tests and by the start command (AppStart).
 */
public final class AppHarness {

    /**
     * One server shared by every test in the JVM; null until startBackend and again after
     * stopBackend.
     */
    public static BackendServer backend;

    private AppHarness() {
    }

    /** Called from a test's @BeforeClass, which Robolectric runs before it creates the Application. */
    public static void startBackend() throws Exception {
        // A second call keeps the running server, so several test classes can each call this.
        if (backend == null) {
            backend = BackendServer.startForApp();
        }
    }

    public static void stopBackend() throws Exception {
        if (backend != null) {
            backend.stop();
            // Cleared so that the next startBackend starts a new server.
            backend = null;
        }
    }

    /** App statics outlive the app from one test to the next in one JVM (AppManager.init runs once and keeps the
     * first test's Application): points AppManager at this test's app. Called from a test's @Before. */
    public static void freshApp() {
        // The field is set by name, so renaming it in AppManager breaks this only when the tests
        // run.
        ReflectionHelpers.setStaticField(AppManager.class, "appContext", RuntimeEnvironment.getApplication());
    }

    /** freshApp, logged out: no user and none of the user's figures, as a new process has them before log-in. */
    public static void loggedOutApp() {
        freshApp();
        AppManager.user = null;
        AppManager.userAccount = null;
        AppManager.userCommission = null;
        AppManager.userCommissionOrderReward = null;
        AppManager.userCommissionInviteReward = null;
    }

    /** Moves the clock on, then runs the main looper's due tasks, a bounded number: an animation that reposts itself
     * until time passes (pull-to-refresh) would otherwise keep the looper busy for ever. */
    private static void step(long millis) {
        // The clock moves first, so tasks posted with a delay of up to millis are due when the
        // looper runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks still pending after 100 run on the next step.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Runs the main looper, a frame at a time, until the condition holds or the (real) time is up. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline is on the wall clock, because step moves only the simulated clock. A
        // condition already true returns at once without moving the clock.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // One frame of about 16ms. The real sleep gives server answers arriving on other
            // threads time to come in. A timeout returns false and does not throw.
            step(16);
            Thread.sleep(5);
        }
        return true;
    }

    /** Lets the clock run for the given time, at the pace of real time, so that server answers come in on the way. */
    public static void run(long millis) throws Exception {
        // Each round is 50ms real and 50ms simulated, rounded up: run(120) runs three rounds, or
        // 150ms.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            step(50);
        }
    }

    /** The launcher activity with the launcher intent (or a VIEW intent for a deep link), set up as the host does. */
    public static WelcomeActivity launch(Uri deepLink) throws Exception {
        // Both branches get the class set explicitly, so the VIEW intent does not need a matching
        // filter to reach WelcomeActivity.
        Intent intent = deepLink == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mivimex.yoquan")
                : new Intent(Intent.ACTION_VIEW, deepLink);
        intent.setClassName("com.mivimex.yoquan", WelcomeActivity.class.getName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** Starts the activities of this app that were asked for since the last call, in the order asked, as the host
     * would; returns the last one (the one on top), or null. */
    public static Activity next(Activity from) throws Exception {
        List<Intent> intents = new ArrayList<>();
        // The intents come out newest first, and adding each one at the front restores the order
        // asked. Intents with no component, meant for other apps, are dropped.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                intents.add(0, intent);
            }
        }
        Activity top = null;
        for (Intent intent : intents) {
            // Each one is opened with its 300ms run, and only the last is returned.
            top = open(intent);
        }
        return top;
    }

    /** Starts an activity of this app from an intent, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // Needs an explicit component; an intent without one fails here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Gives the new screen's first server requests time to be answered before it is returned.
        run(300);
        return controller.get();
    }

    /** Logs in by phone on the log-in screen, as every log-in prompt opens it, with the SMS code the server sent. */
    public static void logIn(String phone) throws Exception {
        submitLogIn(open(new Intent(RuntimeEnvironment.getApplication(), UserSmsLoginActivity.class)
                .putExtra("extra_key", "用户登录").putExtra("page_index", 0)), phone, true, "");
        // Unlike waitFor, a failed log-in throws, naming the phone.
        if (!waitFor(() -> AppManager.user != null, 5000)) {
            throw new AssertionError("not logged in: " + phone);
        }
    }

    /** On a log-in (or bind) screen: asks for an SMS code, types the one the server sent (or, when not right, another)
     * and the invite code, and taps log in. */
    public static void submitLogIn(Activity login, String phone, boolean rightSmsCode, String inviteCode) throws Exception {
        ((EditText) login.findViewById(R.id.txt_phone)).setText(phone);
        login.findViewById(R.id.txt_send_code).performClick();
        // Waits for the toast saying the code was sent, so the server has made the code before it
        // is read.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        String sent = backend.smsCode(phone);
        ((EditText) login.findViewById(R.id.txt_sms_code)).setText(rightSmsCode ? sent : sent.equals("000000") ? "000001" : "000000");
        ((EditText) login.findViewById(R.id.txt_code)).setText(inviteCode);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not shown is skipped together with everything under it. Texts are
        // collected depth first in tree order, and empty ones are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
