package com.lanmevia.chargestation;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmevia.chargestation.activity.assist.ActivityGuidePage;
import com.lanmevia.chargestation.activity.assist.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.backend.StandInBackend;

/**
 * The start command (README), not a test of a job: does the host's part. It starts the stand-in
 * backend, launches the manifest's launcher activity as a launcher would, follows the activities
 * the app starts to MainActivity, prints the texts on the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInBackend backend = AppRunner.startBackend();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
            // a first run shows the guide; its last page's button opens the main screen
            ActivityGuidePage guide = AppRunner.follow(welcome, ActivityGuidePage.class);
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            AppRunner.runFor(500);
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View button = pager.getChildAt(i).findViewById(R.id.experience);
                if (button != null) {
                    button.performClick();
                }
            }
            MainActivity main = AppRunner.follow(guide, MainActivity.class);
            AppRunner.runFor(3000);
            RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogroup_main_tab);
            RadioButton shown = (RadioButton) main.findViewById(tabs.getCheckedRadioButtonId());
            System.out.println("MainActivity, tab shown: " + shown.getText());
            for (String text : AppRunner.texts(main.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = AppRunner.screenshot(main, new File("target/start.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
