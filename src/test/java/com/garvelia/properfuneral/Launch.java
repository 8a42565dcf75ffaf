/*
 * Test entry point that asks the package manager which activity handles the launcher intent for
 * this package and builds it through the Robolectric lifecycle. It prints the activity's class
 * name, then walks the view tree and prints each TextView that has an id, with its resource name,
 * text and hint.
 */
package com.garvelia.properfuneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (`mvn -q test -Dtest=Launch`): opens the manifest's launcher screen under Robolectric and prints it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Stands in for the merchant sign-in, which is not part of this code and stores these three values.
        Hawk.put("STORE_ID", "S0001");
        // MainActivityTest shows that the store id and name stored here appear on the main screen,
        // so they must be in Hawk before the activity is built.
        Hawk.put("STORE_NAME", "올바른장례 본점");
        Hawk.put("USER_ID", "merchant01");

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException when no activity in
        // the package answers the launcher intent.
        String name = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // setup() drives create, start, resume and visible, so the layout is inflated before it is
        // printed; the cast to Class<Activity> is unchecked, which is why the warning is
        // suppressed.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
        System.out.println(name);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // EditText and Button extend TextView, so they print here too; TextViews without an id
        // print nothing, and every other ViewGroup is walked depth-first in child order.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text.getText()
                    + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
