/*
 * Starts the app once under Robolectric, the way a launcher would, and writes a picture of its
 * first screen. Local HTTP services answer through a proxy, and a city is fixed for location. The
 * manifest's launcher activity is built and run to resumed, then its window is drawn into a bitmap
 * and saved as a PNG.
 */
package com.jalvatro.cet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.baidu.location.LocationClient;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.PictureService;
import standin.StandInServer;
import standin.UsageCountService;
import standin.WeatherService;

/**
 * The host's part of the start command in the README (not one of the tests): serves the stand-in
 * weather, usage-count and picture services as the app's HTTP proxy, gives the device a city, starts the
 * manifest's launcher activity (Robolectric creates MyApplication first, as Android does) and saves
 * what the screen shows to -Dscreenshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Map<String, HttpHandler> services = new HashMap<>();
        services.put(WeatherService.PATH, new WeatherService());
        services.put("/EnglishExamWS.asmx", new UsageCountService());
        services.put(PictureService.PATH, new PictureService());
        // Port 0 lets the system pick a free port, and useAsProxy then routes the app's HTTP
        // through that server.
        StandInServer.useAsProxy(StandInServer.start(0, services));
        // A city given with -D on the command line wins; otherwise 北京 is used.
        System.setProperty(LocationClient.CITY_SETTING, System.getProperty(LocationClient.CITY_SETTING, "北京"));

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is read from the manifest's launch intent, so the screenshot follows
        // whatever activity the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work that setup posted to the main thread, so the screen is drawn in its loaded
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // With xhdpi (density 2) and a 360 by 640 dp screen, the decor view is about 720 by 1280
        // px. NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot of " + launcher.getSimpleName() + ": " + out.getAbsolutePath());
    }
}
