/*
 * Starts the Unity player activity and, when a flag file is present, forces Unity to render with
 * OpenGL ES for the session. onCreate first looks for the flag file in the app's external files
 * directory and records the outcome in apiOverride, then calls the parent onCreate.
 * updateUnityCommandLineArguments later reads that state and appends -force-gles to the command
 * line Unity receives. The check runs before super.onCreate, which starts the engine, so the state
 * is already set when the command line is requested.
 */
package com.zennonia.gamemainactivity;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class GameMainActivity extends UnityPlayerActivity
{
    private static final String TAG = "GameMainActivity";
    private static final String FORCE_GLES_FILENAME = "force_gles.flag";

    // API 覆盖状态的内部定义
    private static final int OVERRIDE_NONE = 0;  // 不覆盖，使用项目默认配置 (Vulkan/GLES)
    private static final int OVERRIDE_GLES = 1;  // 强制使用 OpenGL ES

    // 当前实例的内部状态，决定了Unity启动时使用的图形API
    private int apiOverride = OVERRIDE_NONE;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
        Log.i(TAG, "GameMainActivity onCreate called.");

        // 1. 在调用 super.onCreate() 之前，检查标记文件并设置状态。
        checkForceGlesFlag();

        // 2. 调用父类的 onCreate()，触发 Unity 引擎的初始化流程。
        super.onCreate(savedInstanceState);
	}

    /**
     * 检查外部存储中是否存在标记文件。
     */
    private void checkForceGlesFlag() {
        try {
            // getExternalFilesDir(null) returns null when shared storage is unavailable. The early
            // return then leaves apiOverride at its initial OVERRIDE_NONE.
            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Log.e(TAG, "getExternalFilesDir() returned null. Cannot check for GLES flag.");
                return;
            }

            File flagFile = new File(externalFilesDir, FORCE_GLES_FILENAME);
            Log.i(TAG, "check flag file path: " + flagFile.getAbsolutePath());
            // Only the file's existence matters; its contents are never read. Deleting the file
            // restores the project's default graphics API the next time onCreate runs.
            if (flagFile.exists()) {
                Log.i(TAG, "Force GLES flag file found. Forcing OpenGL ES for this session.");
                this.apiOverride = OVERRIDE_GLES;
            } else {
                Log.i(TAG, "No GLES flag file found. Using default graphics API from project settings.");
                this.apiOverride = OVERRIDE_NONE;
            }
        } catch (Exception e) {
            // 发生任何异常（如权限问题），都选择最安全的默认行为：不覆盖。
            Log.e(TAG, "An exception occurred while checking for GLES flag. Defaulting to NO override.", e);
            this.apiOverride = OVERRIDE_NONE;
        }
    }
    @Override
	protected String updateUnityCommandLineArguments(String cmdLine) {
        try {
            // 仅当 apiOverride 状态被明确设置为 OVERRIDE_GLES 时，才应用命令行参数。
            // 对于 OVERRIDE_NONE (默认情况)，我们什么都不做，让Unity使用项目设置。
            if (this.apiOverride == OVERRIDE_GLES) {
                Log.i(TAG, "Appending '-force-gles' to Unity command line.");
                // For example, "-a" becomes "-a -force-gles", and a null or empty cmdLine becomes
                // just "-force-gles".
                cmdLine = appendCommandLineArgument(cmdLine, "-force-gles");
            }
        } catch (Exception e) {
            // 捕获所有可能的运行时异常
            Log.e(TAG, "An exception occurred while updating Unity command line arguments. Returning original cmdLine.", e);
            // 在异常情况下，安全地返回原始命令行，避免游戏崩溃
        }

        // 返回命令行字符串
        return cmdLine;
    }

    /**
     * 将一个参数安全地追加到现有的命令行字符串中。
     */
    private String appendCommandLineArgument(String cmdLine, String argument) {
        // 防御性编程：处理空值和空字符串
        if (argument == null || argument.isEmpty()) {
            // A null or empty argument leaves cmdLine untouched, even when cmdLine itself is null.
            return cmdLine;
        }
        if (cmdLine == null || cmdLine.isEmpty()) {
            return argument;
        }
        // A single space separates the new argument from the existing ones, which keep their order
        // ahead of it.
        return cmdLine + " " + argument;
    }
}
