/*
 * Runs as a Robolectric test and brings the app up against local servers. It starts ApiServer and
 * FtpStub, may plant a saved login, and builds WelcomeActivity. It then follows the chain of
 * activity starts, giving each screen six seconds of main-looper time. The last screen reached is
 * reported by class name and its visible texts are printed. Finally it is measured, laid out and
 * drawn at display size into target/screen.png. Both servers are started before any activity is
 * built.
 */
package stubserver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.single.ui.activity.WelcomeActivity;
import com.beldetro.single.util.MD5Util;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Start command: stand-in servers on loopback, then the launcher activity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // Ports come from the api.port and ftp.port system properties, defaulting to 18080 and
        // 2121; FtpStub.start returns the server already running on a port instead of opening a
        // second one.
        ApiServer.start(Integer.getInteger("api.port", 18080));
        FtpStub.start(Integer.getInteger("ftp.port", 2121));
        // Granting the storage permissions on the shadow application makes the app's checks for
        // them succeed from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // host.account has the form phone:password, e.g. "phone1:pw" stores phone1 and MD5("pw");
        // a value without a colon stores nothing, and only the text between the first and second
        // colon is used as the password, so "p:a:b" stores MD5("a").
        String account = System.getProperty("host.account", "");
        if (account.contains(":")) {
            // a stored account, as the login screen stores it: phone and MD5 of the password
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "username", account.split(":")[0]);
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "user_password", MD5Util.MD5(account.split(":")[1]));
        }
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // first layout and scheduled work are in place before the looper is advanced.
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At most five screen changes are followed; each gets 60 steps of 100 ms on the paused
        // main looper plus a real 100 ms sleep per step, so work on other threads has wall-clock
        // time to finish, about six seconds per screen.
        for (int hop = 0; hop < 5; hop++) {
            for (long t = 0; t < 6000; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // getNextStartedActivity consumes the recorded start; no start, or an implicit intent
            // without a component, ends the walk on the current screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The next screen is built from the recorded intent, so it sees the same extras; the
            // previous activity is not finished or destroyed here.
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The decor view is measured exactly at the display's pixel size and laid out before
        // drawing, so the bitmap holds a full-screen layout; NATIVE graphics mode makes draw write
        // real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk printing each non-empty TextView, which includes buttons and edit fields as
     * subclasses; isShown is false when the view or any ancestor is not visible, so a hidden
     * subtree is skipped whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
