/*
 * Fills a full-screen window with one view that starts white and, on each tap, moves to the next
 * colour in a fixed cycle of six.
 */
package com.ixranix.flashlight.alert.Flash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixranix.Color.flashlight.alert.notification.R;

/**
 * Full-screen colour light; each tap shows the next colour.
 */
public class ColorScreen extends AppCompatActivity {

    static final int[] COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    /**
     * Not saved anywhere, so a recreated screen starts at white again.
     */
    private int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_color_screen);
        View screen = findViewById(R.id.color_screen);
        screen.setBackgroundColor(COLORS[colorIndex]);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modulo wraps the cycle: from index 5, magenta, (5 + 1) % 6 gives 0, which is
                // white.
                colorIndex = (colorIndex + 1) % COLORS.length;
                v.setBackgroundColor(COLORS[colorIndex]);
            }
        });
    }
}
