// Stand-in for the Cocos2d-x engine's activity (no registry serves the engine): a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /**
     * Runs inline here; Cocos2d-x queues it for the GL thread.
     */
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
