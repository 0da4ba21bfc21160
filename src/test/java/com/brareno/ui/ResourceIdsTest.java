package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Every resource in the compiled table has the id that the checked-in R.java gives its name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void compiledResourcesKeepTheIdsOfRJava() throws Exception {
        Map<Integer, String> names = new HashMap<>();
        for (Class<?> type : R.class.getClasses()) {
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    names.put(f.getInt(null), type.getSimpleName() + "/" + f.getName());
                }
            }
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (int type = 1; type <= 0x1f; type++) {
            for (int entry = 0; entry < 0x400; entry++) {
                int id = 0x7f000000 | (type << 16) | entry;
                String name;
                try {
                    name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException absent) {
                    continue;
                }
                found++;
                assertEquals("resource 0x" + Integer.toHexString(id), names.get(id), name);
            }
        }
        assertTrue("the compiled table holds resources", found > 0);
    }
}
