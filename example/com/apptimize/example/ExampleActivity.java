package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.Event;
import com.apptimize.HookIdResolver;
import com.apptimize.ResetRequest;
import com.apptimize.UnenrollmentListener;
import com.apptimize.ValueRequest;
import com.apptimize.bbb;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app: one screen that starts the SDK against the server the intent names (the server stand-in), then
 * makes the SDK's public calls and logs what each returned.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_SERVER_URL = "serverUrl";
    static final String APP_KEY = "00000000-0000-4000-8000-000000000001";
    static final List<String> LOG = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER_URL));
        Apptimize.start(this, APP_KEY, options);
        log("start(" + APP_KEY + ", " + options.getServerUrl() + ")", "returned");
        // The public calls: variables, features, values, code-block tests, forced variants, offline mode.
        Apptimize.setUnenrollmentListener(new UnenrollmentLog());
        ApptimizeVar<String> greeting = ApptimizeVar.create("greeting", "Hello");
        log("ApptimizeVar.create(greeting, Hello).value()", greeting.value());
        log("isFeatureOn(newCheckout)", Apptimize.isFeatureOn("newCheckout"));
        log("getString(buttonColor, blue)", Apptimize.getString("buttonColor", "blue"));
        log("getAttribute(plan)", Apptimize.getAttribute("plan"));
        log("getUserId()", Apptimize.getUserId());
        new ApptimizeTest() {
            @Override
            public void baseline() {
                log("ApptimizeTest.run(checkoutFlow)", "baseline");
            }
        }.run("checkoutFlow");
        Apptimize.forceVariant(1L);
        log("forceVariant(1)", "sent");
        new ResetRequest().reset();
        log("ResetRequest.reset()", "sent");
        log("ValueRequest.get()", new ValueRequest().get());
        Apptimize.setOffline(true);
        Apptimize.setOffline(false);
        log("setOffline(true), setOffline(false)", "sent");
        // Visual experiments: the screen's title is bound; app code sets it through the hooked call, as a rewritten
        // build calls bbb.bbb in place of title.setText(..), and the visual changes of the results are kept over it.
        TextView title = new TextView(this);
        setContentView(title);
        try {
            long setText = HookIdResolver.idOf(TextView.class.getMethod("setText", CharSequence.class));
            bbb.bbb(title, setText, "Welcome", null, null, null, null, null, null, null);
        } catch (NoSuchMethodException e) {
            log("TextView.setText", e);
        }
        log("title.setText(Welcome) through bbb.bbb; title", title.getText());
    }

    // Logs when this device leaves or joins a variant.
    static class UnenrollmentLog implements UnenrollmentListener {
        @Override
        public void onUnenrolled(Event variant, Apptimize.UnenrollmentReason reason) {
            log("onUnenrolled(" + variant.getId() + ")", reason);
        }

        @Override
        public void onEnrolled(Event variant) {
            log("onEnrolled(" + variant.getId() + ")", "enrolled");
        }
    }

    static void log(String call, Object result) {
        String line = call + " -> " + result;
        LOG.add(line);
        Log.i(ExampleActivity.class.getSimpleName(), line);
    }
}
