/*
 * Stand-in for ffmpeg4android's JNI loader, which is not served here. run() hands the same
 * argument list (args[0] is "ffmpeg") to the machine's ffmpeg program, in the work folder, waits
 * for it and throws when it fails.
 */
package com.netcompss.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

    public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
        File log = new File(workFolder, "vk.log");
        Process process = new ProcessBuilder(args)
                .directory(new File(workFolder))
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        int exitCode = process.waitFor();
        Log.i("LoadJNI", "ffmpeg exit code " + exitCode + ", log in " + log);
        if (exitCode != 0) {
            throw new IOException("ffmpeg failed with exit code " + exitCode + ", see " + log);
        }
    }
}
