/*
 * Shows a loading layout while MultiDex installs on a background AsyncTask, then tells
 * FitfunMultidexManager the install finished and ends the whole process.
 */
package com.game.player;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.crash.FitfunMultidexManager;

public class MultidexLoadResActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	int animID = ResourceUtil.getAnimId(this, "fitfun_null_anim");
        // The same animation ID is used for enter and exit, so the activity appears without the
        // default transition.
        overridePendingTransition(animID, animID);
        setContentView(ResourceUtil.getLayoutId(this,"fitfun_layout_load"));
        new LoadDexTask().execute();
    }
    
    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {

            	MultiDex.install(getApplication());
            	Logcat.showDebug("loadDex install finish");
            	FitfunMultidexManager.getInstance().installFinish(getApplication());

            } catch (Exception e) {
            	// A failed install is only logged; onPostExecute still runs and exits the process.
            	Logcat.showError("loadDex" + e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
        	Logcat.showDebug("loadDex get install finish");
        	finish();
        	// finish alone would leave the process alive, so System.exit(0) ends it once the
        	// install step is over.
        	System.exit(0);
        }

    }
    @Override
    public void onBackPressed() {
        // Back is ignored while the dex is loading
    }
}
