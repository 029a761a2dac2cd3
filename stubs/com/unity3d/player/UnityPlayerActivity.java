// Stand-in for the Unity engine's UnityPlayerActivity (the engine itself is not rebuilt): it hands
// the intent's "unity" extra, the engine's command line, to updateUnityCommandLineArguments and puts
// the answer back into that extra, which is what the engine would start with.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
