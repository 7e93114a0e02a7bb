package com.pribeno.optimizer;

import org.litepal.LitePalApplication;

public class OptimizerApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
