package com.garvelia.properfuneral;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/** Both screens read Hawk, so it is initialised once when the app starts. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
