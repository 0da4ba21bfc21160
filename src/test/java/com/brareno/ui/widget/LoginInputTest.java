package com.brareno.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brareno.ui.R;
import com.brareno.ui.internal.NonSpaceInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The input fields of the login and signup screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputTest {

    @Test
    public void pickingAnEarlierIdFillsTheFieldAndMovesToThePassword() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout form = new LinearLayout(activity);
        PPEditDropItem loginId = new PPEditDropItem(activity, null);
        PPEditItem loginPw = new PPEditItem(activity, null);
        form.addView(loginId);
        form.addView(loginPw);
        activity.setContentView(form);

        AutoCompleteTextView ids = loginId.getAutoCompleteTextView();
        ids.setAdapter(new ArrayAdapter<String>(activity, R.layout.pp_dropdown_list, Arrays.asList("a@x.com", "b@x.com")));
        loginId.selectedNextFocus(loginPw);
        loginId.getEdit().requestFocus();

        loginId.showDropDown();
        assertTrue(ids.isPopupShowing());
        ListView dropDown = shadowOf(activity.getApplication()).getLatestListPopupWindow().getListView();
        shadowOf(dropDown).performItemClick(1);

        assertEquals("b@x.com", loginId.getEditVal());
        assertTrue(loginPw.getEdit().hasFocus());
    }

    @Test
    public void spacesTypedIntoAFilteredFieldAreDropped() {
        PPEditItem email = new PPEditItem(Robolectric.setupActivity(Activity.class), null);
        email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });

        email.getEdit().append("my mail");
        email.getEdit().append("\t@x.com ");

        assertEquals("mymail@x.com", email.getEditVal());
    }
}
