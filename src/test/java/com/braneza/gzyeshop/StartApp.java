/*
 * Starts the server, opens the main screen and waits for its config. It then prints the visible
 * texts and web page addresses in the window and saves a PNG of the window to target/start.png.
 * Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.braneza.gzyeshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braneza.gzyeshop.activity.EcmobileMainActivity;
import com.braneza.gzyeshop.model.ConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start: mvn -q test -Dtest=StartApp launches the app against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHelper.startServer();
        System.out.println("shop server stand-in: " + System.getProperty("gzyeshop.server"));
        EcmobileMainActivity activity = Robolectric.buildActivity(EcmobileMainActivity.class).setup().get();
        AppHelper.waitForConfig();
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/start.png");
    }

    /**
     * Walks depth-first. A hidden view skips its whole subtree, and empty text views print
     * nothing. A WebView is checked before ViewGroup, so it is reported by its last URL and its
     * children are not walked.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
