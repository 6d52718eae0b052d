package com.lanmevia.chargestation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.lanmevia.chargestation.activity.assist.ActivityGuidePage;
import com.lanmevia.chargestation.fragment.FragmentMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.StandInBackend;

/**
 * The start command (README), not a test of a job: does the host's part. It starts the stand-in
 * backend, launches the manifest's launcher activity as a launcher would, follows the activities
 * the app starts to MainActivity (through the guide, as on a first run), reports the camera
 * settled as the map engine would, prints the texts on the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInBackend backend = AppRunner.startBackend();
        try {
            ActivityGuidePage guide = AppRunner.follow(AppRunner.launch(), ActivityGuidePage.class);
            final MainActivity main = AppRunner.throughGuide(guide);
            AppRunner.waitUntil("the stations", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return main.findViewById(R.id.layout_progress).getVisibility() == View.GONE;
                }
            });
            FragmentMap map = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentMap) {
                    map = (FragmentMap) f;
                }
            }
            final List<String> markers = AppRunner.recordMarkers(map);
            map.onCameraChangeFinish(new CameraPosition(new LatLng(22.54, 114.05), FragmentMap.ZOOM_LIMIT, 0, 0));
            AppRunner.runFor(1000);
            Thread.sleep(500);
            AppRunner.runFor(100);
            RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup_main_tab);
            RadioButton shown = (RadioButton) main.findViewById(tabs.getCheckedRadioButtonId());
            System.out.println("MainActivity, tab shown: " + shown.getText());
            System.out.println("stations on the map: " + markers);
            for (String text : AppRunner.texts(main.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = AppRunner.screenshot(main, new File("target/start.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            AppRunner.newProcess();
            backend.stop();
        }
    }
}
