/*
 * Application entry that keeps MultiDex setup from its superclass, then runs SdkInitializer.init
 * with itself.
 */
package org.cocos2dx.javascript;

import androidx.multidex.MultiDexApplication;

import unnamed.SdkInitializer;

public class MyMultiDexApplication extends MultiDexApplication {

    @Override
    public void onCreate(){
        super.onCreate();
        SdkInitializer.init(this);
    }
}
