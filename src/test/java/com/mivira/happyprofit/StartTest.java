/*
 * Builds the login activity as the app's start screen at a 360x640 mdpi size and draws its whole
 * window into an ARGB_8888 bitmap. The bitmap is saved as a PNG, then the test checks that the
 * login button is shown. NATIVE graphics mode is needed for the drawing to produce real pixels.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivira.happyprofit.user.UserFragment_LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the launcher activity, as Robolectric starts it, drawn into target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest extends AppTest {
    @Test
    public void startsOnTheLoginScreen() throws Exception {
        UserFragment_LoginActivity a = Robolectric.buildActivity(UserFragment_LoginActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // At mdpi, 1 dp equals 1 px, so an exact 360x640 measure and layout matches the configured
        // screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap b = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The output folder comes from the buildDir system property, falling back to "target".
        // mkdirs creates the folder if it is missing.
        File out = new File(System.getProperty("buildDir", "target"), "start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(a.findViewById(R.id.userfragment_login_login).isShown());
    }
}
