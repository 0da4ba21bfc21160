package com.brareno.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrarTest {

    @Test
    public void registrationAnswerIsStoredAndReturned() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        GCMRegistrar.register(app, "1234567");
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("1234567", request.getStringExtra("sender"));

        // the GCM service answers
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("registration_id", "reg-42"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("reg-42", GCMRegistrar.getRegistrationId(app));
    }
}
