/*
 * Static helpers shared by the Robolectric tests. They point the app at ShopServer through the
 * gzyeshop.server property, drive views by id and poll for asynchronous results. Every wait goes
 * through waitFor, which runs queued main-looper tasks between checks so that results posted there
 * reach the condition. call underlies register, and register underlies signIn, which alone also
 * uses the sign-in screen.
 */
package com.braneza.gzyeshop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.gzyeshop.activity.A0_SigninActivity;
import com.braneza.gzyeshop.model.CommonModel;
import com.braneza.gzyeshop.model.ConfigModel;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in, points the app at it and waits for its replies. */
public final class AppHelper {

    /**
     * This counter is added to 13800000000 so that each register call in a run gets another phone:
     * the first call gives 13800000001, the second 13800000002.
     */
    private static int phones = 0;

    public static void startServer() throws Exception {
        // The app reads its server address from this system property; a test may overwrite it
        // afterwards.
        System.setProperty("gzyeshop.server", ShopServer.start());
    }

    /** Idles the main looper until done, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is fixed before the loop starts. The do-while checks done at least once,
        // even if the deadline has already passed.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs the tasks queued on the main looper so that listeners and toasts posted there
            // take effect before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // A 10 ms pause between polls gives background work time to progress.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public static String toast() {
        // Returns null when no toast has been shown. Otherwise it returns the text of the latest
        // toast's view, which is cast to TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // text.equals treats a null toast as not matching, so the wait goes on.
                return text.equals(toast());
            }
        });
    }

    public static void waitForConfig() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigModel.getInstance().config != null;
            }
        });
    }

    public static void finished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * The member data lives in the userInfo preferences, opened with mode 0 (private).
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // performClick returns false when no click listener is attached, so a view without a
        // handler fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Starts the activity that from started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if another class was started; if nothing was started, getNextStartedActivity
        // returns null and getComponent throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the same intent, so it receives the extras set by the
        // previous screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sends a request through the app's CommonModel and waits for the reply. */
    public static JSONObject call(String url, String... keyValues) throws Exception {
        // A one-element array lets the anonymous listener hand back the reply; the listener keeps
        // the JSON and ignores the status.
        final JSONObject[] reply = new JSONObject[1];
        CommonModel model = new CommonModel(RuntimeEnvironment.getApplication());
        model.addResponseListener(new BusinessResponse() {
            public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
                reply[0] = jo;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // Arguments alternate between key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        model.sendRequest(url, params);
        // A null JSON reply never ends this wait, so a failed request times out rather than
        // returning null.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** Registers a new member (login password "secret1", PIN "123456") and returns the phone. */
    public static String register() throws Exception {
        String phone = String.valueOf(13800000000L + (++phones));
        call("/shop/register/phone.jhtml", "step", "1", "phoneNumber", phone);
        // Step 2 needs the code ShopServer last sent to this phone, and its reply supplies the
        // userId that step 3 completes.
        String userId = call("/shop/register/phone.jhtml", "step", "2", "phoneNumber", phone,
                "verifyCode", ShopServer.get().lastSms(phone)).getString("userId");
        call("/shop/register/phone.jhtml", "step", "3", "userId", userId, "name", "张三", "sex", "0",
                "loginPwd", "secret1", "pin", "123456");
        return phone;
    }

    /** Registers a new member and signs in through the sign-in screen. */
    public static String signIn() throws Exception {
        String phone = register();
        Activity signin = Robolectric.buildActivity(A0_SigninActivity.class).setup().get();
        type(signin, R.id.txtPhoneNumber, phone);
        type(signin, R.id.login_password, "secret1");
        click(signin, R.id.btnOK);
        // Returns only once the sign-in screen finishes, that is, once the login has been
        // accepted.
        finished(signin);
        return phone;
    }

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
