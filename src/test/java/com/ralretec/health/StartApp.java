/*
 * Starts the whole app in one test: ServerStub is started and a BandStub is created with a name
 * and address before MainActivity is built, and after the main looper is idled the laid-out window
 * is drawn into a bitmap and saved as a PNG. NATIVE graphics mode makes Canvas draw real pixels
 * instead of recording calls. The server is stopped in finally, even when building or writing
 * fails.
 */
package com.ralretec.health;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralretec.health.stub.BandStub;
import com.ralretec.health.stub.ServerStub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: Robolectric plays the Android host, and the stand-ins from
 * stubs/ play the band and the server. It launches MainActivity as a user would and writes a
 * picture of the screen to target/screens/main.png. Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStub server = new ServerStub();
        server.start();
        // The BandStub object is only constructed here and never kept in a variable.
        new BandStub("AIR-BAND", "C8:0F:10:00:00:01");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets work posted during setup finish, so the picture shows the screen after it has
            // loaded.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The decor view has already been measured and laid out by setup, so its size sets the
            // picture size.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screens/main.png");
            // Creates target/screens when it does not exist yet; the result of mkdirs is not
            // checked.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
