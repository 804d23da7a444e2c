package com.ke51.selservice.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ke51.selservice.utlis.SPUtils;
import com.ke51.selservice.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: the stub server on 127.0.0.1, the app pointed at it,
 * App created from the manifest and LoginActivity launched on a large landscape screen; a picture
 * of the screen goes to target/login.png (or the file named by -Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "T2SN00001");
        StubServer stub = new StubServer();
        SPUtils.put(SPUtils.SP_SERVER_ADDRESS, stub.address());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.png", "target/login.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen drawn to " + file + "; stub server at " + stub.address());
        stub.stop();
    }
}
