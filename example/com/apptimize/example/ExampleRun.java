package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.apptimize.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example app under Robolectric (the Android host here) and prints its log:
 * mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // The server stand-in on a free loopback port, serving the example's configuration.
        StubServer server = new StubServer();
        server.setConfig(ExampleActivity.APP_KEY, "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.getBaseUrl());
        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String line : ExampleActivity.LOG) {
            System.out.println(line);
        }
        for (String line : server.getLog()) {
            System.out.println("server: " + line);
        }
        server.stop();
    }
}
